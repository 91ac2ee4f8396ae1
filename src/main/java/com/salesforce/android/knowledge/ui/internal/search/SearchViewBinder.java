/*
 * Binds the search layout to a SearchPresenter. Creating the view attaches it to the presenter,
 * text edits go to onQueryChanged, and scrolling near the list end calls loadMore; the presenter
 * pushes articles, footer flag, query and content state back through the SearchView methods.
 * createView must run first, since the state, visibility, save and context methods all use views
 * it binds. releaseView removes scroll listeners and detaches, and scroll position survives
 * recreation through the layout manager state plus the scroll listener's own saved state.
 */
package com.salesforce.android.knowledge.ui.internal.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.ViewBinder;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListController;
import com.salesforce.android.knowledge.ui.internal.util.DividerDecoration;
import com.salesforce.android.knowledge.ui.internal.util.InfiniteScrollListener;
import com.salesforce.android.service.common.ui.internal.text.SalesforceTextWatcher;

import java.util.List;

public class SearchViewBinder extends ViewBinder implements SearchView,
                                                            SalesforceTextWatcher.OnAfterTextChangedListener {
    /**
     * Both drives this view and backs the list controller's callbacks.
     */
    final SearchPresenter presenter;
    // Dependencies
    private final ArticleListController controller;
    /**
     * Used only to raise the keyboard on a fresh creation.
     */
    private final InputMethodManager inputMethodManager;
    // Members
    private final SalesforceTextWatcher textWatcher = new SalesforceTextWatcher();

    private View rootView;
    private InfiniteScrollListener scrollListener;
    // Views
    private EditText searchField;
    private View emptyView;
    private View errorView;
    private View loadingView;
    private View noResultsView;
    protected RecyclerView recyclerView;

    private SearchViewBinder(SearchPresenter presenter,
                             ArticleListController controller,
                             InputMethodManager inputMethodManager,
                             InfiniteScrollListener scrollListener) {
        this.presenter = presenter;
        this.controller = controller;
        this.inputMethodManager = inputMethodManager;
        this.scrollListener = scrollListener;

        this.textWatcher.addListener(this);
    }

    public static SearchViewBinder create(Context context,
                                          SearchPresenter presenter,
                                          InputMethodManager inputMethodManager) {
        // The scroll listener owns the LinearLayoutManager, and bindViews installs that same
        // manager on the RecyclerView, so saved state and scroll tracking refer to one layout.
        return new SearchViewBinder(presenter, new ArticleListController(presenter), inputMethodManager, InfiniteScrollListener.create(new LinearLayoutManager(context)));
    }

    @Override
    public void saveState(@NonNull Bundle savedInstanceState) {
        super.saveState(savedInstanceState);

        // Requires createView to have run; the key must match the one read in
        // restoreState.
        savedInstanceState.putParcelable("layout_manager_state", recyclerView.getLayoutManager().onSaveInstanceState());
        scrollListener.saveState(savedInstanceState);
    }

    @Override
    public void restoreState(@NonNull final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Nothing is restored from an empty bundle.
        if (!savedInstanceState.isEmpty()) {
            final Parcelable layoutManagerState = savedInstanceState.getParcelable("layout_manager_state");
            scrollListener.restoreState(savedInstanceState);

            // Restore the layout manager state once the recycler view has processed pending work
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
                }
            });
        }
    }

    // region Interface Life Cycle

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before attaching, because attach immediately calls setArticles,
        // setHasMore, setQuery and setState.
        rootView = inflater.inflate(R.layout.search_view, container, false);
        bindViews(rootView);

        presenter.attach(this);

        // A null bundle means a fresh screen, so focus and keyboard are requested only then, not
        // on recreation.
        if (savedInstanceState == null) {
            searchField.requestFocus();
            inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }

        return rootView;
    }

    @Override
    public void releaseView() {
        // Removing the infinite scroll listener stops loadMore calls from a released view.
        recyclerView.clearOnScrollListeners();

        // The presenter keeps its query and results; only its view reference is dropped.
        presenter.detach(this);
    }

    // endregion

    // region bindViews

    void bindViews(View view) {
        // Header/toolbar
        searchField = view.findViewById(R.id.search_query);

        // Content
        emptyView = view.findViewById(R.id.search_empty);
        noResultsView = view.findViewById(R.id.search_no_results);
        errorView = view.findViewById(R.id.search_error);
        loadingView = view.findViewById(R.id.search_loading);

        recyclerView = view.findViewById(R.id.search_results);


        // Load-more requests go through presenter.loadMore, which defers them if a search is
        // already running.
        scrollListener.setThreshold(2).setBehaviorListener(new InfiniteScrollListener.BehaviorListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.list_divider);

        recyclerView.addItemDecoration(new DividerDecoration(divider));
        recyclerView.setLayoutManager(scrollListener.getLayoutManager());
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addOnScrollListener(scrollListener);

        // Header
        searchField.addTextChangedListener(textWatcher);
    }

    // endregion


    // region AfterTextChangedListener

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit is forwarded; the presenter drops unchanged text and ignores edits while
        // detached.
        presenter.onQueryChanged(s);
    }

    // endregion

    // region SearchView Interface

    @Override
    public void setState(@Content int state) {
        // The list is INVISIBLE rather than GONE outside the results state, so it stays laid out.
        // Each panel matches one state, so every other state shows exactly one panel and the
        // results state shows none.
        recyclerView.setVisibility(state == Content.STATE_RESULTS ? View.VISIBLE : View.INVISIBLE);

        emptyView.setVisibility(state == Content.STATE_EMPTY ? View.VISIBLE : View.GONE);
        noResultsView.setVisibility(state == Content.STATE_NO_RESULTS ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == Content.STATE_ERROR ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == Content.STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearArticles() {
        controller.refresh();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Footer and infinite scroll switch together, so scrolling never triggers loading when no
        // more results are expected.
        controller.setShowFooter(hasMore);
        scrollListener.setEnabled(hasMore);
    }

    @Override
    public Context getContext() {
        // Valid only after createView has set rootView.
        return rootView.getContext();
    }

    @Override
    public void setArticles(List<ArticleSummary> articles) {
        controller.setArticles(articles);
    }

    @Override
    public void setQuery(CharSequence query) {
        // Called from attach; the resulting text change reaches onQueryChanged, which returns
        // early because the text matches.
        searchField.setText(query);
    }

    // endregion
}
