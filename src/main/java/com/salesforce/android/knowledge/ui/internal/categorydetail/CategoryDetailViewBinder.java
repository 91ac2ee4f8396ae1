/*
 * Builds and drives the category detail screen. createView inflates the layout, binds the child
 * views, connects the list to the list controller's adapter and the scroll listener, and then
 * attaches the presenter. The presenter pushes content back through showData, setContentState,
 * setTitle and setHeaderImage. releaseView removes the list's scroll listeners and detaches the
 * presenter. Saved state pairs the layout manager's own state with the scroll listener's offset,
 * so both the list position and the collapsed app bar can be restored. saveState and restoreState
 * use fields that only bindViews sets, so they need createView to have run first.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarViewBinder;
import com.salesforce.android.knowledge.ui.internal.util.DividerDecoration;
import com.salesforce.android.knowledge.ui.internal.util.ScrollPositionListener;
import com.salesforce.android.knowledge.ui.internal.views.TintedCollapsingToolbarLayout;

import java.util.List;

/**
 * Binds the UI of the category detail view: a header with a collapsing toolbar containing the
 * title, followed by a list of sub categories and articles.
 */
public class CategoryDetailViewBinder extends ToolbarViewBinder implements CategoryDetailView {

    private final CategoryDetailPresenter presenter;
    /**
     * Owns the list adapter; showData forwards the presenter's lists here rather than touching the
     * RecyclerView directly.
     */
    private final CategoryDetailListController listController;
    /**
     * Tracks how far the list has scrolled; the offset is saved and restored with the bundle, and
     * restoreState uses it to decide whether the app bar should start collapsed.
     */
    private final ScrollPositionListener scrollListener;

    /**
     * Set by bindViews; setTitle writes the screen title into this layout.
     */
    protected TintedCollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private ImageView headerImage;
    /**
     * Set in createView. getContext and getToolbar read it, so both need createView to have run
     * first.
     */
    private View rootView;

    private View loadingView;
    private View errorView;
    private View emptyView;

    /**
     * Private; create supplies the list controller and scroll listener so that both share the same
     * presenter.
     */
    private CategoryDetailViewBinder(CategoryDetailPresenter presenter, CategoryDetailListController listController, ScrollPositionListener scrollListener) {
        super(presenter);
        this.presenter = presenter;
        this.listController = listController;
        this.scrollListener = scrollListener;
    }

    /**
     * Creates a new view binder object for the given presenter
     * @param presenter model for view logic
     * @return view binder for the view.
     */
    public static CategoryDetailViewBinder create(CategoryDetailPresenter presenter) {
        // The list controller is built from the same presenter, so row clicks and view callbacks
        // reach one object.
        return new CategoryDetailViewBinder(presenter,
                CategoryDetailListController.create(presenter),
                new ScrollPositionListener());
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        super.saveState(outState);
        // store the current position of the recycler view
        outState.putParcelable("layout_manager_state", recyclerView.getLayoutManager().onSaveInstanceState());
        // store the current scroll position
        scrollListener.saveState(outState);
    }

    @Override
    public void restoreState(@NonNull final Bundle savedState) {
        super.restoreState(savedState);
        // An empty bundle holds none of the keys below, so only the parent's restore runs.
        if (savedState.isEmpty()) {
            return;
        }

        // Read before the scroll listener restores, and then captured by the posted runnable
        // below.
        final Parcelable layoutManager = savedState.getParcelable("layout_manager_state");
        // restore the recycler view scroll position
        scrollListener.restoreState(savedState);
        // A positive offset means the list had been scrolled. The second false skips the
        // animation, so the screen reappears already collapsed instead of animating shut.
        if (scrollListener.getScrollY() > 0) {
            // restore the collapsed toolbar if scrolling has been done before
            appBarLayout.setExpanded(false, false);
        }
        // The saved layout state is applied in a posted runnable, so it runs after the current
        // main-thread work rather than immediately.
        final RecyclerView list = recyclerView;
        list.post(new Runnable() {
            @Override
            public void run() {
                list.getLayoutManager().onRestoreInstanceState(layoutManager);
            }
        });
    }

    /**
     * Must run before any other method that uses the view fields; createView calls it right after
     * inflation.
     */
    void bindViews(View view) {
        appBarLayout = view.findViewById(R.id.category_detail_app_bar);
        collapsingToolbar = view.findViewById(R.id.category_detail_collapsing_toolbar);
        headerImage = view.findViewById(R.id.category_detail_header_image);
        recyclerView = view.findViewById(R.id.category_detail_recycler);
        loadingView = view.findViewById(R.id.category_detail_loading);
        errorView = view.findViewById(R.id.category_detail_error);
        emptyView = view.findViewById(R.id.category_detail_empty);

        Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.category_detail_divider);
        DividerDecoration decor = new DividerDecoration(divider);

        recyclerView.addItemDecoration(decor);
        // A layout manager is required here: saveState and the restore runnable call
        // getLayoutManager on this list.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(listController.getAdapter());
        // Registered here and removed in releaseView, which clears every scroll listener on the
        // list.
        recyclerView.addOnScrollListener(scrollListener);

        // Lay out the header again once it is attached
        collapsingToolbar.post(new Runnable() {
            @Override
            public void run() {
                collapsingToolbar.requestLayout();
            }
        });
    }

    @Override
    public void setContentState(@Content int state) {
        // State codes used here are 0 loading, 1 list, 2 error and 3 empty. For example, state 2
        // shows the error view, hides loading and empty with GONE, and leaves the list INVISIBLE.
        // A value outside 0 to 3 hides all four views.
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        // The list is made invisible rather than gone.
        recyclerView.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);

        // Any state other than 1 leaves the list invisible, so the app bar collapses with
        // animation. For example, state 0 (loading) collapses it.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            // if content is not visible collapse the app bar
            appBarLayout.setExpanded(false);
        }
    }

    @Override
    public void setHeaderImage(@NonNull Drawable image) {
        headerImage.setImageDrawable(image);
    }

    @Override
    public void setTitle(String title) {
        collapsingToolbar.setTitle(title);
    }

    @Override
    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * Articles, categories and the more-articles flag are passed to the controller in that order.
     */
    @Override
    public void showData(List<ArticleSummary> articles, List<DataCategoryInfo> categories, boolean canRequestMoreArticles) {
        listController.setArticles(articles);
        listController.setCategories(categories);
        listController.setMoreArticlesAvailable(canRequestMoreArticles);
    }

    @Override
    public Toolbar getToolbar() {
        // Looked up by id on each call from the inflated root.
        return rootView.findViewById(R.id.category_detail_toolbar);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the caller adds the returned view to the container.
        View view = inflater.inflate(R.layout.kb_ui_category_detail, container, false);
        rootView = view;
        bindViews(view);
        // The presenter is attached only after bindViews, so its callbacks find every view field
        // already set.
        presenter.attach(this);
        return view;
    }

    @Override
    public void releaseView() {
        // Clears all scroll listeners on the list, not only the one added in bindViews, before
        // detaching the presenter.
        recyclerView.clearOnScrollListeners();
        presenter.detach(this);
    }
}
