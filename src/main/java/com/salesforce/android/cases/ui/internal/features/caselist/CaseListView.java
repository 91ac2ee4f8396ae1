/*
 * Displays a user's list of cases as an Android view and passes what the user does to a presenter,
 * which in turn drives the display through the contract methods. Construction inflates the layout,
 * looks up each child view and wires the add button, up navigation, pull-to-refresh, row taps,
 * swipes and scrolling. User actions reach the presenter only after setPresenter has run, since
 * the forwarding methods drop events while it is null. The adapter holds the displayed items. The
 * undo snackbar and a scroll budget together decide when a dismissal prompt goes away: after 200
 * pixels of scrolling or on refresh.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListViewModel;
import com.salesforce.android.cases.ui.internal.utils.VerticalDividerItemDecoration;
import com.salesforce.android.cases.ui.internal.utils.ViewUtils;
import com.salesforce.android.service.common.ui.views.SalesforceProgressSpinner;
import com.salesforce.android.service.common.ui.views.SalesforceTitleTextToolbar;

public class CaseListView extends CoordinatorLayout implements CaseListContract.View, SwipeRefreshLayout.OnRefreshListener {

    @VisibleForTesting
    SalesforceTitleTextToolbar titleToolbar;
    @VisibleForTesting
    SalesforceProgressSpinner progressSpinner;
    @VisibleForTesting
    SwipeRefreshLayout swipeRefresh;
    @VisibleForTesting
    RecyclerView recyclerView;
    @VisibleForTesting
    ViewGroup contentView;
    @VisibleForTesting
    ViewGroup emptyStateView;
    @VisibleForTesting
    ViewGroup errorView;
    @VisibleForTesting
    Snackbar offlineSnackbar;
    @VisibleForTesting
    Snackbar retrySnackbar;
    @VisibleForTesting
    Snackbar undoSnackbar;
    @VisibleForTesting
    FloatingActionButton addButton;
    @VisibleForTesting
    CaseListAdapter adapter;

    /**
     * Null until setPresenter is called; the forwarding methods below check it, so taps and swipes
     * made before wiring are ignored.
     */
    private CaseListContract.Presenter presenter;

    /**
     * Absolute pixels scrolled while the undo snackbar is up; it is reset to 0 when that snackbar
     * is shown or dismissed and read by onListScrolled.
     */
    private int dismissScrollDistance;

    public CaseListView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0, which is the form the layout inflater
        // uses when this view appears in XML.
        this(context, attrs, 0);
    }

    public CaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        context.getTheme().obtainStyledAttributes(attrs, new int[]{R.attr.a}, defStyleAttr, 0).recycle();

        // Passing this as the parent attaches the layout's children directly to this
        // CoordinatorLayout, so the findViewById calls below can find them.
        inflate(context, R.layout.cases_list, this);

        titleToolbar = findViewById(R.id.cases_toolbar);
        progressSpinner = findViewById(R.id.cases_progress);
        swipeRefresh = findViewById(R.id.cases_list_refresh);
        recyclerView = findViewById(R.id.cases_list_recycler);
        contentView = findViewById(R.id.cases_list_content);
        emptyStateView = findViewById(R.id.cases_empty);
        errorView = findViewById(R.id.cases_list_error);
        addButton = findViewById(R.id.cases_add_button);

        // Each child view is optional here: setup for a view is skipped when the layout lacks it,
        // and the same null checks guard setupRefresh and setupRecyclerView.
        if (addButton != null) {
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddCase();
                }
            });
        }

        if (titleToolbar != null) {
            titleToolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.cases_ic_navigate_up, null));
            titleToolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateUp();
                }
            });

            titleToolbar.setNavigationContentDescription(R.string.cases_navigate_up);
        }

        if (emptyStateView != null) {
            TextView emptyStateLabel = emptyStateView.findViewById(R.id.cases_empty_label);
            emptyStateLabel.setText(R.string.cases_no_cases);
        }

        // Runs after the lookups above because both helpers read the swipeRefresh and recyclerView
        // fields.
        setupRefresh();
        setupRecyclerView();
    }

    private void scrollToTop() {
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    private void setupRecyclerView() {
        if (recyclerView != null) {
            Resources r = getResources();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.cases_list_divider),
                    r.getDimensionPixelSize(R.dimen.cases_divider_inset),
                    0));
            // The anonymous subclass turns a row tap into openCase, which forwards it to the
            // presenter when one is set.
            adapter = new CaseListAdapter(getContext()) {

                @Override
                void onCaseClick(CaseListItemViewModel caseModel) {
                    openCase(caseModel);
                }
            };
            // Changes or insertions that start at position 0 scroll the list back to the top, so a
            // new or updated first case is visible rather than above the viewport.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    if (positionStart == 0) {
                        scrollToTop();
                    }
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (positionStart == 0) {
                        scrollToTop();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            // Attaches the swipe-to-dismiss handling defined in SwipeCallback; rows can be swiped
            // either way but not dragged.
            new ItemTouchHelper(new SwipeCallback()).attachToRecyclerView(recyclerView);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only the vertical delta matters; it feeds the scroll budget that closes the
                    // undo snackbar.
                    onListScrolled(dy);
                }
            });
        }
    }

    private void setupRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
        }
    }

    /**
     * Applies the shared background and text colours and also shows the snackbar, so callers must
     * not call show themselves.
     */
    private void styleSnackbar(Snackbar snackbar) {
        ViewUtils.setSnackbarColors(snackbar, ContextCompat.getColor(getContext(), R.color.cases_snackbar_background), ContextCompat.getColor(getContext(), R.color.cases_white));
        snackbar.show();
    }

    @Override
    public void hideAddButton() {
        // Unlike initViews, this does not check for null, so the layout must provide the add
        // button before the presenter calls it. The same holds for the other show and hide methods
        // that touch child views directly.
        addButton.hide();
    }

    @Override
    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    @Override
    public void showEmptyState() {
        ViewUtils.show(emptyStateView);
    }

    @Override
    public void showOfflineSnackbar() {
        // The snackbar stays up indefinitely until its retry action is tapped. The action forwards
        // to the presenter and then clears the field.
        offlineSnackbar = Snackbar.make(this, R.string.cases_offline, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(getContext(), R.color.cases_snackbar_action))
                .setAction(R.string.cases_retry, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOfflineActionClicked();
                        offlineSnackbar = null;
                    }
                });

        styleSnackbar(offlineSnackbar);
    }

    @Override
    public void showAddButton() {
        addButton.show();
    }

    @Override
    public void showErrorSnackbar() {
        // Kept only as a local, so it cannot be dismissed from elsewhere. Its reload action calls
        // the presenter directly, which relies on setPresenter having run.
        Snackbar errorSnackbar = Snackbar.make(this, R.string.cases_load_failed, Snackbar.LENGTH_INDEFINITE);
        errorSnackbar.setAction(R.string.cases_reload, new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });

        ViewUtils.setSnackbarBackgroundColor(errorSnackbar, ContextCompat.getColor(getContext(), R.color.cases_error_background));
        errorSnackbar.show();

    }

    @Override
    public void hideContent() {
        ViewUtils.hide(contentView);
    }

    @Override
    public void showDismissSnackbar(final CaseListItemViewModel model) {
        // Reassigning this replaces the reference to any earlier undo snackbar without dismissing
        // it. The callbacks reset the scroll budget to 0 for each snackbar. Clearing the field on
        // dismissal stops onListScrolled and onRefresh from acting on a closed snackbar; an earlier
        // snackbar's dismissal leaves the field to the one that replaced it.
        undoSnackbar = Snackbar.make(this, R.string.cases_hidden, Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        dismissScrollDistance = 0;
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        dismissScrollDistance = 0;
                        if (undoSnackbar == transientBottomBar) {
                            undoSnackbar = null;
                        }
                    }
                })
                .setActionTextColor(ContextCompat.getColor(getContext(), R.color.cases_snackbar_undo))
                .setAction(R.string.cases_undo, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The model captured when the snackbar was made is handed back, so undo
                        // restores the case that was swiped even if later swipes happened.
                        if (presenter != null) {
                            presenter.undoDismiss(model);
                        }
                    }
                });

        ViewUtils.setSnackbarTextColor(undoSnackbar, ContextCompat.getColor(getContext(), R.color.cases_snackbar_undo));
        undoSnackbar.show();
    }

    @Override
    public void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void removeCase(CaseListItemViewModel caseModel) {
        // Skips removal when the list holds no items; the adapter decides how a model that is not
        // shown is handled.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.removeItem(caseModel);
        }
    }

    @VisibleForTesting
    void openCase(CaseListItemViewModel caseModel) {
        if (presenter != null) {
            presenter.openCase(caseModel);
        }
    }

    @VisibleForTesting
    void dismissCase(CaseListItemViewModel caseItem) {
        if (presenter != null) {
            presenter.dismissCase(caseItem);
        }
    }

    @VisibleForTesting
    void onAddCase() {
        if (presenter != null) {
            presenter.addCase();
        }
    }

    @VisibleForTesting
    void onOfflineActionClicked() {
        if (presenter != null) {
            presenter.onOfflineSnackbarAction();
        }
    }

    @Override
    public void showProgress() {
        ViewUtils.show(progressSpinner);
    }

    // Dismisses the undo snackbar once the list has been scrolled far enough.
    @VisibleForTesting
    void onListScrolled(int dy) {
        // Direction is ignored, so scrolling down 120 and then up 90 adds up to 210, which reaches
        // 200 and closes the snackbar. Clearing the field stops further budget checks until the
        // next snackbar is shown.
        if (undoSnackbar != null) {
            dismissScrollDistance += Math.abs(dy);
            if (dismissScrollDistance >= 200) {
                undoSnackbar.dismiss();
                undoSnackbar = null;
            }
        }
    }

    @Override
    public void hideProgress() {
        ViewUtils.hide(progressSpinner);
    }

    @VisibleForTesting
    void onRetryClicked() {
        if (presenter != null) {
            presenter.onRetrySnackbarAction();
        }
    }

    @VisibleForTesting
    void onNavigateUp() {
        if (presenter != null) {
            presenter.navigateUp();
        }
    }

    @Override
    public void showRetrySnackbar() {
        // Kept in a field and cleared when its action is tapped, like the offline snackbar;
        // styleSnackbar shows it.
        retrySnackbar = Snackbar.make(this, R.string.cases_something_went_wrong, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(getContext(), R.color.cases_snackbar_action))
                .setAction(R.string.cases_retry, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRetryClicked();
                        retrySnackbar = null;
                    }
                });

        styleSnackbar(retrySnackbar);
    }

    @Override
    public void showError() {
        ViewUtils.show(errorView);
    }

    @Override
    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void updateCase(CaseListItemViewModel caseModel) {
        // Like removeCase, does nothing while the adapter is empty, so an update cannot add a
        // first row.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.updateItem(caseModel);
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.refresh();
        }

        // A refresh reloads the list, so a pending undo prompt is closed. Its onDismissed callback
        // then resets the scroll budget and clears the field.
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            undoSnackbar.dismiss();
        }
    }

    @Override
    public void showCases(CaseListViewModel model) {
        // The refresh container and the list are made visible before the items are set. The layout
        // request lets a list that was hidden pick up its new size.
        ViewUtils.show(swipeRefresh);
        ViewUtils.show(recyclerView);

        recyclerView.requestLayout();
        adapter.setItems(model.getItems());
    }

    @Override
    public void setPresenter(@NonNull CaseListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        titleToolbar.setTitleText(title);
    }

    @Override
    public void updateCaseAt(CaseListItemViewModel caseModel, int index) {
        // Unlike updateCase, this only checks that the adapter exists; whether the index is in
        // range is left to the adapter.
        if (adapter != null) {
            adapter.updateItemAt(caseModel, index);
        }
    }

    @Override
    public void showContent() {
        ViewUtils.show(swipeRefresh);
        ViewUtils.show(contentView);
    }

    /**
     * Draws a coloured strip and a delete icon behind a row while it is swiped, and turns a
     * completed swipe into a dismiss request.
     */
    private class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        private Drawable background;
        private Drawable deleteIcon;
        private int iconMargin;

        SwipeCallback() {
            // Drag directions are 0, so rows cannot be reordered; a swipe in either direction
            // dismisses.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.cases_swipe_background));
            deleteIcon = VectorDrawableCompat.create(getResources(), R.drawable.cases_ic_delete, getContext().getTheme());
            iconMargin = getResources().getDimensionPixelSize(R.dimen.cases_swipe_icon_margin);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Never allows a move, matching the disabled drag directions.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter may yield no item for the swiped position, for example when the holder
            // is no longer bound; in that case no dismissal is sent.
            CaseListItemViewModel caseItem = adapter.getItem(viewHolder.getAdapterPosition());
            if (caseItem != null) {
                dismissCase(caseItem);
            }
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // disable pull-to-refresh while a case item is being swiped
                swipeRefresh.setEnabled(!isCurrentlyActive);

                View itemView = viewHolder.itemView;
                // The fraction of the row width uncovered by the swipe: a row 600 px wide moved by
                // dX = -300 gives alpha 0.5. That value drives both the icon size and its opacity.
                float alpha = Math.abs(dX) / itemView.getWidth();

                int itemHeight = itemView.getBottom() - itemView.getTop();
                int right = itemView.getRight();
                int left = itemView.getLeft();
                int top = itemView.getTop();
                int bottom = itemView.getBottom();

                // the icon grows by up to half its size as the swipe progresses
                float scale = .5f * alpha;
                float iconWidth = deleteIcon.getIntrinsicWidth();
                // With a 24 px icon and alpha 0.5, scale is 0.25, so the icon is drawn at 30 px;
                // at a full swipe it reaches 36 px.
                int intrinsicWidth = (int) (iconWidth + iconWidth * scale);
                float iconHeight = deleteIcon.getIntrinsicHeight();
                int intrinsicHeight = (int) (iconHeight + scale * iconHeight);

                // Centres the scaled icon vertically within the row.
                int iconTop = top + (itemHeight - intrinsicHeight) / 2;
                int iconBottom = iconTop + intrinsicHeight;
                // Maps alpha to the 0–255 drawable range: 0.5 gives 127.
                int opacity = (int) (alpha * 255.0f);

                int backgroundLeft;
                int backgroundRight;
                int iconLeft;
                int iconRight;
                // A right swipe fills from the row's left edge to x = dX and puts the icon one
                // margin in from the left. A left swipe fills from right + dX to the right edge
                // and puts the icon one margin in from the right.
                if (dX > 0) { // swiping to the right
                    backgroundLeft = itemView.getLeft();
                    backgroundRight = (int) dX;
                    iconLeft = left + iconMargin;
                    iconRight = iconLeft + intrinsicWidth;
                } else {
                    backgroundLeft = (int) (itemView.getRight() + dX);
                    backgroundRight = itemView.getRight();
                    iconRight = right - iconMargin;
                    iconLeft = iconRight - intrinsicWidth;
                }
                background.setBounds(backgroundLeft, top, backgroundRight, bottom);
                background.draw(canvas);

                deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                deleteIcon.setAlpha(opacity);
                deleteIcon.draw(canvas);

                // The superclass moves the row by dX; the strip and icon were drawn first on the
                // same canvas.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }
}
