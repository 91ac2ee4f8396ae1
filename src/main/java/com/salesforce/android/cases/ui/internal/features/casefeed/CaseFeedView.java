/*
 * Hosts the case feed screen: it inflates the feed layout into itself, wires the toolbar,
 * swipe-to-refresh, message list and comment box, and serves as the view side of the feed
 * contract. User actions flow out to the presenter: refresh swipes, back navigation, the send
 * button, the keyboard's send action and the snackbar's retry. The presenter flows back in through
 * the show, hide, message and input methods. setPresenter has to be called before setCaseId, which
 * throws otherwise, and before any user action needs the presenter. Messages pass through a
 * MessageFeedAdapter built with MessageViewFactory, and whether send is enabled follows whether
 * the field holds text.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.salesforce.android.cases.R;
import com.salesforce.android.cases.core.internal.util.StringUtils;
import com.salesforce.android.cases.ui.internal.features.casefeed.adapter.MessageViewFactory;
import com.salesforce.android.cases.ui.internal.utils.ViewUtils;
import com.salesforce.android.service.common.ui.internal.android.LayoutInflaterFactory;
import com.salesforce.android.service.common.ui.internal.messaging.MessageFeedAdapter;
import com.salesforce.android.service.common.ui.internal.text.SalesforceTextWatcher;
import com.salesforce.android.service.common.ui.views.SalesforceProgressSpinner;
import com.salesforce.android.service.common.ui.views.SalesforceTitleTextToolbar;

import java.util.List;

public class CaseFeedView extends CoordinatorLayout implements CaseFeedContract.View, SalesforceTextWatcher.OnAfterTextChangedListener {

    /**
     * Null until setPresenter is called; submitQuery drops input while it is still null.
     */
    @VisibleForTesting CaseFeedContract.Presenter presenter;

    @VisibleForTesting SalesforceProgressSpinner progressSpinner;

    @VisibleForTesting View feedContainer;
    @VisibleForTesting ViewGroup emptyContainer;
    @VisibleForTesting ViewGroup inputContainer;

    @VisibleForTesting SalesforceTitleTextToolbar toolbar;
    @VisibleForTesting SwipeRefreshLayout refreshLayout;
    @VisibleForTesting EditText inputField;
    @VisibleForTesting View sendButton;

    @VisibleForTesting MessageFeedAdapter feedAdapter;
    @VisibleForTesting RecyclerView recyclerView;

    /**
     * Registered with this view as its listener, so each edit of the comment field ends up in
     * afterTextChanged.
     */
    @VisibleForTesting SalesforceTextWatcher textWatcher;

    public CaseFeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All wiring runs here at construction, so the child views and listeners exist before a
     * presenter starts calling in.
     */
    public CaseFeedView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(@NonNull final Context context) {
        // Attaching to this layout makes the inflated views its children, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.cases_feed, this, true);

        toolbar = findViewById(R.id.cases_toolbar);
        feedContainer = findViewById(R.id.cases_feed_content);
        recyclerView = findViewById(R.id.cases_feed_recycler);
        progressSpinner = findViewById(R.id.cases_progress);
        emptyContainer = findViewById(R.id.cases_empty);
        inputContainer = findViewById(R.id.cases_feed_input);
        inputField = findViewById(R.id.cases_comment_input);
        sendButton = findViewById(R.id.cases_send_button);

        textWatcher = new SalesforceTextWatcher();
        textWatcher.addListener(this);

        // Each wiring block is guarded, so a layout that lacks one of these views just skips that
        // part of the setup.
        if (inputField != null) {
            // SRC_IN keeps the shape of the background drawable but paints it entirely in the
            // input tint color.
            inputField.getBackground().setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.cases_input_tint), PorterDuff.Mode.SRC_IN);

            // Captured after tinting, so losing focus brings back the tinted background and not
            // the plain one.
            final Drawable originalBackground = inputField.getBackground();

            // Together with the unlimited line count, long comments wrap onto new lines instead of
            // scrolling sideways.
            inputField.setHorizontallyScrolling(false);
            inputField.setMaxLines(Integer.MAX_VALUE);
            inputField.addTextChangedListener(textWatcher);
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // The keyboard's send key acts like the send button only while that button is
                    // enabled, which means the field holds text. Returning false in other cases
                    // leaves the action to the system.
                    if (id == EditorInfo.IME_ACTION_SEND && sendButton.isEnabled()) {
                        submitInput();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // While focused, the field drops its tinted background for a transparent one;
                    // on blur the saved drawable is put back.
                    if (hasFocus) {
                        inputField.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    } else {
                        inputField.setBackground(originalBackground);
                    }
                }
            });
        }


        refreshLayout = findViewById(R.id.cases_feed_refresh);

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    presenter.refresh();
                }
            });
        }

        if (toolbar != null) {
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.cases_ic_back, null));
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavigationClick();
                }
            });

            toolbar.setNavigationContentDescription(R.string.cases_feed_navigation);
        }

        // Each feed item becomes a row through MessageViewFactory; the adapter is built even when
        // the layout has no recycler to attach it to.
        feedAdapter = new MessageFeedAdapter.Builder()
            .viewHolderFactory(new MessageViewFactory())
            .layoutInflaterFactory(new LayoutInflaterFactory())
            .build();

        if (recyclerView != null) {
            feedAdapter.attachTo(recyclerView);
        }

        if (sendButton != null) {
            // Starts disabled because the field starts empty; afterTextChanged switches it after
            // that.
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitInput();
                }
            });
        }
    }

    /**
     * The send button, the keyboard send action and the snackbar retry all share this path, so a
     * retry sends whatever the field holds when it is tapped.
     */
    private void submitInput() {
        String text = inputField.getText().toString();
        submitQuery(text);
    }

    @Override
    public void showFeed() {
        ViewUtils.show(feedContainer);
    }

    @Override
    public void hideFeed() {
        ViewUtils.hide(feedContainer);
    }

    @Override
    public void hideInput() {
        ViewUtils.hide(inputContainer);
    }

    @Override
    public void disableSend() {
        sendButton.setEnabled(false);
    }

    @Override
    public void setMessages(List<Object> messages) {
        // Replaces the whole feed: it clears first, then adds the items in order. Each add scrolls
        // to the end, so the list settles on the last item, and an empty list just leaves the feed
        // cleared.
        feedAdapter.clear();

        for (Object message : messages) {
            addMessage(message);
        }
    }

    @Override
    public void addMessage(Object message) {
        feedAdapter.add(message);
        // Scrolls to the last index, for example position 4 once the fifth message is added.
        recyclerView.getLayoutManager().scrollToPosition(feedAdapter.size() - 1);
    }

    public void handleNavigationClick() {
        presenter.onNavigationClicked();
    }

    @Override
    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * An empty query or a missing presenter is dropped silently: nothing is sent and no error is
     * shown.
     */
    void submitQuery(String query) {
        if (presenter != null && StringUtils.isNotEmpty(query)) {
            presenter.sendMessage(query);
        }
    }

    @Override
    public void clearInput() {
        inputField.setText("");
    }

    @Override
    public void showProgress() {
        ViewUtils.show(progressSpinner);
    }

    @Override
    public void hideProgress() {
        ViewUtils.hide(progressSpinner);
    }

    @Override
    public void showEmpty() {
        ViewUtils.show(emptyContainer);
    }

    @Override
    public void showInput() {
        ViewUtils.show(inputContainer);
    }

    @Override
    public void hideKeyboard() {
        ViewUtils.hideKeyboard(this);
    }

    @Nullable
    @Override
    public Context getApplicationContext() {
        // Gives the application context of the context this view was created with, not the view's
        // own context.
        return getContext().getApplicationContext();
    }

    @Override
    public void showErrorSnackbar() {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced, and retry
        // resubmits the field's current text.
        Snackbar snackbar = Snackbar
            .make(this, R.string.cases_comment_not_sent, Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(ContextCompat.getColor(getContext(), R.color.cases_snackbar_action))
            .setAction(R.string.cases_retry, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitInput();
                }
            });

        // Apply the feed's snackbar colors
        ViewUtils.setSnackbarColors(snackbar, ContextCompat.getColor(getContext(), R.color.cases_snackbar_background), ContextCompat.getColor(getContext(), R.color.cases_white));

        snackbar.show();
    }

    @Override
    public void enableSend() {
        sendButton.setEnabled(true);
    }

    @Override
    public void setCaseId(String caseId) {
        // Throws IllegalStateException when either value is missing, so setPresenter must run
        // first.
        if (presenter == null || caseId == null) {
            throw new IllegalStateException("CaseFeedContract.Presenter and caseId cannot be null.");
        }

        presenter.setCaseId(caseId);
    }

    @Override
    public void setPresenter(@NonNull CaseFeedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitleText(title);
    }

    @Override
    public void enableInput() {
        inputField.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing "a" gives length 1 and enables send; deleting back to length 0 disables it again.
        boolean hasText = editable.length() > 0;
        sendButton.setEnabled(hasText);
    }

    @Override
    public void hideEmpty() {
        ViewUtils.hide(emptyContainer);
    }
}
