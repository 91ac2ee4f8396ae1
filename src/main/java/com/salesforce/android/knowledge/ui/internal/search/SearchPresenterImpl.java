/*
 * Drives the search screen. Each query change cancels the running request, clears results and
 * starts a page-one search, while loadMore fetches the next page or defers itself with
 * pendingRefresh while a request is in flight. The inner SearchHandler runs one request per page
 * and writes back into the shared article list, hasMoreResults flag and view state. Query and
 * results outlive any view, so attach replays them into whichever view arrives, and every view
 * access checks for a detached view. updateView maps the request status and list contents to one
 * SearchView content state.
 */
package com.salesforce.android.knowledge.ui.internal.search;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.salesforce.android.knowledge.core.internal.http.response.ErrorResponse;
import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;
import com.salesforce.android.knowledge.ui.KnowledgeUIAnalyticsEmit;
import com.salesforce.android.knowledge.ui.internal.AbstractHandler;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.service.common.http.ResponseException;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenterImpl implements SearchPresenter {
    static final ServiceLogger logger = ServiceLogging.getLogger(SearchPresenter.class);

    /**
     * Set when loadMore arrives during a running request; onComplete clears it and issues that one
     * deferred loadMore.
     */
    protected boolean pendingRefresh;
    /**
     * Drives both the list footer and infinite scroll; recomputed on each result and replayed on
     * attach.
     */
    protected boolean hasMoreResults;

    @Nullable protected SearchView view;
    final KnowledgeUIClientImpl client;
    /**
     * Parses error bodies of failed searches; the date pattern ends in a literal Z rather than a
     * zone offset.
     */
    final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .create();

    /**
     * Results for the current query across all loaded pages.
     */
    List<ArticleSummary> articles = new ArrayList<>();
    /**
     * Last page requested; loadMore increments it before starting, so the first call after a
     * page-one search asks for page 2.
     */
    private int page = 1;
    /**
     * Makes the search-shown analytics event fire on the first attach only.
     */
    protected boolean firstAttach = true;

    CharSequence query = "";
    /**
     * Placeholder so cancel and status checks have a handler before any query; this instance
     * itself is never started.
     */
    private SearchHandler handler = new SearchHandler("", 1);

    SearchPresenterImpl(KnowledgeUIClientImpl client) {
        this.client = client;
    }

    public static SearchPresenter newInstance(KnowledgeUIClientImpl client) {
        return new SearchPresenterImpl(client);
    }

    @Override
    public void onArticleClicked(ArticleSummary article) {
        if (view != null) {
            client.getNavigator().showArticleDetail(article);
        }
    }

    @Override
    public void loadMore() {
        // Only one request runs at a time; the page counter advances only when a request actually
        // starts, and a call during a run is folded into pendingRefresh.
        if (!handler.isRunning()) {
            (handler = new SearchHandler(query, ++page)).start();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public Drawable getArticleIcon(ArticleSummary article) {
        // Needs the view's context, so it yields null while detached.
        return view != null ? client.getImageProvider().getArticleImage(view.getContext(), article) : null;
    }

    @Override
    public void onCreate() {
        KnowledgeUIAnalyticsEmit.emitSearchCreated();
    }

    @Override
    public void onDestroy() {
        // Stops the in-flight request and drops all results.
        handler.cancel();
        articles.clear();
        if (view != null) {
            view.clearArticles();
        }
    }

    @Override
    public void attach(@NonNull SearchView view) {
        this.view = view;
        this.view.setArticles(articles);
        this.view.setHasMore(hasMoreResults);
        // If the text watcher fires on this setText, onQueryChanged sees the same text and returns
        // early.
        this.view.setQuery(query);
        if (firstAttach) {
            KnowledgeUIAnalyticsEmit.emitSearchShown();
            firstAttach = false;
        }
        updateView();
    }

    @Override
    public void detach(@NonNull SearchView view) {
        // A detach from a view that is no longer current is ignored, so releasing a stale view
        // cannot drop a newer one.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onQueryChanged(CharSequence query) {
        // Ignored while detached and when the text is unchanged.
        if (view == null || query.toString().equals(this.query.toString())) {
            return;
        }

        handler.cancel();
        // Stored as a String so later edits to the caller's CharSequence cannot change it.
        this.query = query.toString();

        // Empty query clears without any request; page is left as is, since the next non-empty
        // query resets it.
        if (query.length() == 0) {
            KnowledgeUIAnalyticsEmit.emitSearchCleared();
            clearResults();
        } else if (query.length() >= 1) {
            KnowledgeUIAnalyticsEmit.emitSearchQuery(query);
            clearResults();
            page = 1;
            handler = new SearchHandler(this.query, page);
            handler.start();
            // With query "a" and the request still running, showLoading is false because length
            // must exceed 1, so the empty state shows until results arrive.
            updateView();
        }
    }

    /**
     * Merges a page into the list: an article already present (by equals) is replaced at its
     * position, new ones are appended. Existing [A, B] plus incoming [B', C] with B' equal to B
     * gives [A, B', C].
     */
    void addArticles(List<ArticleSummary> articles) {
        for (ArticleSummary article : articles) {
            if (this.articles.contains(article)) {
                int index = this.articles.indexOf(article);
                this.articles.remove(index);
                this.articles.add(index, article);
            } else {
                this.articles.add(article);
            }
        }
    }

    /**
     * Leaves the handler and hasMoreResults untouched; callers cancel first when they need to.
     */
    void clearResults() {
        articles.clear();
        if (view != null) {
            view.clearArticles();
            view.setState(SearchView.Content.STATE_EMPTY);
        }
    }

    /**
     * Order sets priority: a failed request wins over loading, loading over no-results, and the
     * empty state is the fallback.
     */
    void updateView() {
        if (view == null) {
            return;
        }

        boolean isEmpty = articles.isEmpty();
        boolean isComplete = handler.isComplete();
        // Query "ab" with the request running and no articles shows loading; once complete with
        // none it shows no-results.
        boolean showLoading = query.length() > 1 && !isComplete && isEmpty;

        if (handler.isFailed()) { // Failed request
            view.setState(SearchView.Content.STATE_ERROR);
        } else if (showLoading) {
            view.setState(SearchView.Content.STATE_LOADING);
        } else if (isEmpty && isComplete) {
            view.setState(SearchView.Content.STATE_NO_RESULTS);
        } else if (!isEmpty) {
            view.setState(SearchView.Content.STATE_RESULTS);
        } else {
            view.setState(SearchView.Content.STATE_EMPTY);
        }
    }

    /**
     * Runs one request for the query and page fixed at construction, writing results into the
     * enclosing presenter.
     */
    private class SearchHandler extends AbstractHandler<ArticleList> {

        /**
         * Typed as CharSequence but holds a String copy.
         */
        private final CharSequence query;
        private final String tag = "INVALID_SEARCH";
        private final int page;

        SearchHandler(CharSequence query, int page) {
            this.query = query.toString();
            this.page = page;
        }

        /**
         * Requests 20 articles per page; cacheOnly applies only when a view is attached and
         * reports no connection, so a detached presenter always asks the network.
         */
        @Override
        protected Async<ArticleList> createRequest() {
            // Offline when there is a view but no connection
            return ArticleListRequest.builder()
                    .cacheOnly(view != null && !client.isConnected(view.getContext()))
                    .pageSize(20)
                    .searchMode(2)
                    .query(query)
                    .page(page)
                    .fetch(client.getClient());
        }

        @Override
        public void onResult(Async<?> async, @NonNull ArticleList result) {
            addArticles(result.getArticles());

            // True when the server reports more or the device is connected, but false for any
            // empty page. A page of 5 articles while connected with hasMore false still yields
            // true, so scrolling asks for the next page; an empty page then ends paging.
            hasMoreResults = (result.hasMore() || (view != null && client.isConnected(view.getContext()))) && !result.getArticles().isEmpty();
            if (view != null) {
                view.setHasMore(hasMoreResults);
                // On the binder clearArticles only refreshes the list controller, so here it
                // redraws the merged list rather than emptying it.
                view.clearArticles();
            }

            KnowledgeUIAnalyticsEmit.emitSearchResultsLoaded();
            updateView();
        }

        @Override
        public void onError(Async<?> async, @NonNull Throwable throwable) {
            // A body whose first error reports an invalid search clears results and skips
            // updateView, leaving the empty state; an unparsable body is logged and falls through
            // to updateView.
            if (throwable instanceof ResponseException) {
                String body = ((ResponseException) throwable).getResponseBody();
                try {
                    ErrorResponse[] errors = gson.fromJson(body, ErrorResponse[].class);
                    if (errors != null && errors.length >= 1 && errors[0].isInvalidSearch()) {
                        clearResults();
                        return;
                    }
                } catch (JsonSyntaxException e) {
                    logger.warn("Unexpected invalid search result returned", e);
                }
            }

            updateView();
        }

        @Override
        public void onComplete(Async<?> async) {
            // Issues the loadMore that was deferred while this request ran.
            if (pendingRefresh) {
                pendingRefresh = false;
                loadMore();
            }

            updateView();
        }
    }
}
