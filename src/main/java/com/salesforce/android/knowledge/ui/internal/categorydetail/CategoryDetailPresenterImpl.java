/*
 * Runs two independent requests when a view attaches: one for the category's sub-categories and
 * one for the first page of its articles. Each handler's onResult only stores data in the shared
 * lists and flag. onError and onComplete then call update, which pushes all the data to the view
 * and derives a single content state from both handlers. attach starts a request only when it is
 * neither complete nor running, and onDestroy cancels both.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.model.DataCategoryList;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoriesRequest;
import com.salesforce.android.knowledge.ui.internal.AbstractHandler;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.models.Models;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a category's sub-categories and its first articles.
 */
public class CategoryDetailPresenterImpl implements CategoryDetailPresenter {
    /**
     * Page size of the article request, which asks for page 1 only.
     */
    static final int FIRST_ARTICLES = 3;

    private final KnowledgeUIClientImpl client;
    private final DataCategoryInfo info;
    @Nullable
    private CategoryDetailView view;
    private final List<ArticleSummary> articles = new ArrayList<>();
    private final List<DataCategoryInfo> categories = new ArrayList<>();
    private boolean moreArticles;

    private final AbstractHandler<DataCategoryList> categoriesHandler = new AbstractHandler<DataCategoryList>() {
        @Override
        protected Async<DataCategoryList> createRequest() {
            // Reads only from the cache when the attached view reports no connection.
            return DataCategoriesRequest.forGroupAndCategory(client.getConfiguration().getCategoryGroup(), info.getName())
                    .cacheOnly(isOffline())
                    .fetch(client.getClient());
        }

        @Override
        public void onResult(Async<?> async, @NonNull DataCategoryList result) {
            categories.clear();
            // Sub-categories are drawn in the parent category's color.
            categories.addAll(Models.toInfoList(result.getCategories(), Models.solidColorSelector(info.getColor()),
                    client.getImageProvider()));
        }

        @Override
        public void onError(Async<?> async, @NonNull Throwable error) {
            update();
        }

        @Override
        public void onComplete(Async<?> async) {
            update();
        }
    };

    private final AbstractHandler<ArticleList> articlesHandler = new AbstractHandler<ArticleList>() {
        @Override
        protected Async<ArticleList> createRequest() {
            return ArticleListRequest.builder()
                    .cacheOnly(isOffline())
                    .dataCategory(client.getConfiguration().getCategoryGroup(), info.getName())
                    .sort(1)
                    .pageSize(FIRST_ARTICLES)
                    .page(1)
                    .fetch(client.getClient());
        }

        @Override
        public void onResult(Async<?> async, @NonNull ArticleList result) {
            articles.clear();
            articles.addAll(result.getArticles());
            // The more row is offered when the result says more articles exist, or may exist,
            // beyond this page.
            moreArticles = result.hasMore() || result.mayHaveMore();
        }

        @Override
        public void onError(Async<?> async, @NonNull Throwable error) {
            update();
        }

        @Override
        public void onComplete(Async<?> async) {
            update();
        }
    };

    private CategoryDetailPresenterImpl(KnowledgeUIClientImpl client, DataCategoryInfo info) {
        this.client = client;
        this.info = info;
    }

    public static CategoryDetailPresenterImpl create(KnowledgeUIClientImpl client, DataCategoryInfo info) {
        return new CategoryDetailPresenterImpl(client, info);
    }

    /**
     * With no view attached there is no context to check, so requests go to the network.
     */
    boolean isOffline() {
        return view != null && !client.isConnected(view.getContext());
    }

    void update() {
        if (view == null) {
            return;
        }
        view.showData(articles, categories, moreArticles);
        // Loading wins while either request runs, and any data shows the list. The error state
        // needs both requests to have failed, so one failed request and one empty result show the
        // empty state.
        if (categoriesHandler.isRunning() || articlesHandler.isRunning()) {
            view.setContentState(0);
        } else if (!articles.isEmpty() || !categories.isEmpty()) {
            view.setContentState(1);
        } else {
            view.setContentState(categoriesHandler.isFailed() && articlesHandler.isFailed() ? 2 : 3);
        }
    }

    @Override
    public void attach(@NonNull CategoryDetailView view) {
        this.view = view;
        view.setTitle(info.getLabel());
        Drawable icon = info.getIcon(view.getContext());
        if (icon != null) {
            view.setHeaderImage(icon);
        }
        view.setNavigationIconClose(client.getNavigator().shouldShowCloseIcon());
        // Guarding on running and complete keeps a re-attached view, such as after a configuration
        // change, from refetching data that is already loaded or in flight.
        if (!categoriesHandler.isComplete() && !categoriesHandler.isRunning()) {
            categoriesHandler.start();
        }
        if (!articlesHandler.isComplete() && !articlesHandler.isRunning()) {
            articlesHandler.start();
        }
        // update runs even when nothing new started, so a re-attached view gets the stored data at
        // once.
        update();
    }

    @Override
    public void detach(@NonNull CategoryDetailView view) {
        // Only the attached view is cleared, so a late detach from an older view cannot drop a
        // newer one.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        categoriesHandler.cancel();
        articlesHandler.cancel();
    }

    @Override
    public void onCategoryClicked(DataCategoryInfo category) {
        client.getNavigator().showCategoryDetail(category);
    }

    @Override
    public void onMoreArticlesClicked() {
        client.getNavigator().showArticleList(info);
    }

    @Override
    public void onArticleClicked(ArticleSummary articleSummary) {
        client.getNavigator().showArticleDetail(articleSummary);
    }

    @Nullable
    @Override
    public Drawable getArticleIcon(ArticleSummary articleSummary) {
        // Without a view there is no context for the image provider, so no icon is returned.
        return view != null ? client.getImageProvider().getArticleImage(view.getContext(), articleSummary) : null;
    }

    @Override
    public void onMenuItemSelected() {
        client.getNavigator().close();
    }

    @Override
    public void onNavigateUp() {
        client.getNavigator().goBack();
    }
}
