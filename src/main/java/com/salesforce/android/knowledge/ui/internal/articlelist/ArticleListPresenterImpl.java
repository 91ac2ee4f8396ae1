package com.salesforce.android.knowledge.ui.internal.articlelist;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;
import com.salesforce.android.knowledge.ui.KnowledgeUIAnalyticsEmit;
import com.salesforce.android.knowledge.ui.internal.AbstractHandler;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one data category's articles page by page and merges each page into a single list, which
 * the view is given by reference.
 */
public class ArticleListPresenterImpl implements ArticleListPresenter {

    final KnowledgeUIClientImpl client;
    final DataCategoryInfo info;

    @Nullable
    ArticleListView view;

    /**
     * The same list instance goes to the view in attach, so mergeArticles and onDestroy change
     * what the view shows in place, and the view needs refresh() afterwards.
     */
    List<ArticleSummary> articles = new ArrayList<>();
    /**
     * Last requested page; the initial handler loads page 1, and loadNextPage moves this to 2, 3
     * and so on.
     */
    int page = 1;

    /**
     * Did we try to load a request but there is a load in progress?
     */
    boolean pendingLoad;

    /**
     * Do we have more data to load?
     */
    boolean hasMore;


    /**
     * Page 1 handler, started from attach rather than from the constructor.
     */
    private ArticleListHandler handler = new ArticleListHandler(1);

    private ArticleListPresenterImpl(KnowledgeUIClientImpl client,
                                     DataCategoryInfo info) {
        this.client = client;
        this.info = info;
    }

    /**
     * Create an ArticleList presenter.
     *
     * @param client The Knowledge UI Services client.
     * @param info   The datacategory to group articles by.
     */
    public static ArticleListPresenterImpl create(KnowledgeUIClientImpl client, DataCategoryInfo info) {
        return new ArticleListPresenterImpl(client, info);
    }

    @Override
    public void onArticleClicked(ArticleSummary articleSummary) {
        client.getNavigator().showArticleDetail(articleSummary);
    }

    @Override
    public void loadNextPage() {
        // Only one request runs at a time; a call during a request only sets pendingLoad, and
        // onComplete replays it once.
        if (!handler.isRunning()) {
            // Increment the page.
            KnowledgeUIAnalyticsEmit.emitArticleListLoadMore(info.getLabel(), info.getName());
            // Pre-increment, so the new handler asks for the page after the last one requested.
            handler = new ArticleListHandler(++page);
            handler.start();
        } else {
            // If the current request hasn't finished - just remember to load again once it does
            // finish.
            this.pendingLoad = true;
        }
    }

    @Override
    @Nullable
    public Drawable getArticleIcon(ArticleSummary articleSummary) {
        // The icon needs a Context, so with no view attached the article shows no icon.
        if (this.view != null) {
            return client.getImageProvider().getArticleImage(this.view.getContext(), articleSummary);
        } else {
            return null;
        }
    }

    @Override
    public void onMenuItemSelected() {
        client.getNavigator().close();
    }

    @Override
    public void onCreate() {
        KnowledgeUIAnalyticsEmit.emitArticleListViewed(info.getLabel(), info.getName());
    }

    @Override
    public void onDestroy() {
        // Cancels the request, empties the shared list and redraws, so an attached view is left
        // with no article rows.
        handler.cancel();
        this.articles.clear();
        if (this.view != null) {
            this.view.refresh();
        }

    }

    @Override
    public void onNavigateUp() {
        client.getNavigator().goBack();
    }

    /**
     * Merge or append the articles.
     *
     * @param newArticles The articles to merge into the current list.
     */
    void mergeArticles(List<ArticleSummary> newArticles) {
        for (ArticleSummary article : newArticles) {
            // Matches by ArticleSummary equality: a match is replaced at its old index and keeps
            // its place, new ones are appended in arrival order.
            if (articles.contains(article)) {
                // Replace the existing article.
                int index = articles.indexOf(article);
                articles.set(index, article);
            } else {
                articles.add(article);
            }
        }
    }

    @Override
    public void attach(@NonNull ArticleListView view) {
        this.view = view;

        // Grab the config state
        this.view.setIcon(info.getIcon(view.getContext()));
        this.view.setTitle(info.getLabel());
        this.view.setArticles(articles);
        this.view.setHasMore(hasMore);
        this.view.setNavigationIconClose(client.getNavigator().shouldShowCloseIcon());
        // Saved state is pushed first, so the view shows the articles already held before the
        // request starts.
        handler.start();
    }

    @Override
    public void detach(@NonNull ArticleListView view) {
        // Ignores a detach from a view other than the current one, so a newer attached view is
        // kept.
        if (view == this.view) {
            this.view = null;
        }
    }

    /**
     * Does nothing while detached. Loading wins over an empty list, so 2 is set while a request
     * runs, 3 when none runs and nothing loaded, 1 otherwise.
     */
    void updateState() {
        if (view == null) {
            return;
        }

        final boolean isLoading = handler.isRunning();
        final boolean noArticles = articles.isEmpty();

        if (isLoading) {
            this.view.setContentState(2);
        } else if (noArticles) {
            this.view.setContentState(3);
        } else {
            this.view.setContentState(1);
        }
    }

    private class ArticleListHandler extends AbstractHandler<ArticleList> {
        private final int page;

        ArticleListHandler(int page) {
            this.page = page;
        }

        private void logAnalytics() {
            // Page 1 counts as the first load, every later page as a page load.
            if (page == 1) {
                KnowledgeUIAnalyticsEmit.emitArticleListLoaded(ArticleListPresenterImpl.this.info.getLabel(),
                        ArticleListPresenterImpl.this.info.getName());
            } else {
                KnowledgeUIAnalyticsEmit.emitArticleListPageLoaded(ArticleListPresenterImpl.this.info.getLabel(),
                        ArticleListPresenterImpl.this.info.getName());
            }
        }

        @Override
        protected Async<ArticleList> createRequest() {
            // HTTP fetching is turned off only when a view is attached and reports no connection;
            // with no view it stays on.
            ArticleListRequest.Builder builder = ArticleListRequest.builder();
            // Offline mode check here
            final boolean httpFetchDisabled =
                    view != null && !client.isConnected(view.getContext());

            // Ten articles per page, sorted by option 1.
            return builder.cacheOnly(httpFetchDisabled)
                    .dataCategory(client.getConfiguration().getCategoryGroup(), info.getName())
                    .sort(1)
                    .pageSize(10)
                    .page(page)
                    .fetch(client.getClient());
        }

        @Override
        public void onComplete(Async<?> caller) {
            logAnalytics();
            // A loadNextPage that arrived during this request is run once now.
            if (pendingLoad) {
                pendingLoad = false;
                loadNextPage();
            }
            updateState();
        }

        @Override
        public void onError(Async<?> caller, @NonNull Throwable error) {
            updateState();
        }

        @Override
        public void onResult(Async<?> caller, @NonNull ArticleList result) {
            // hasMore is true when the result says so, otherwise only when connected and the
            // result may have more; an empty page always gives false.
            mergeArticles(result.getArticles());
            // More pages are only expected when this page returned articles.
            hasMore = (!result.hasMore() ? view != null
                    && client.isConnected(view.getContext())
                    && result.mayHaveMore() : true) && !result.getArticles().isEmpty();
            // A detached view is skipped; attach pushes hasMore and the articles when a view
            // attaches again.
            if (view != null) {
                view.setHasMore(hasMore);
                view.refresh();
            }
            updateState();
        }
    }
}
