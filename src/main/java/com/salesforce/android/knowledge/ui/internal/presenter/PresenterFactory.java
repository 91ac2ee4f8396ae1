/*
 * Builds the presenter for each knowledge screen around one client, so every presenter made by a
 * factory instance shares that client. Callers get a factory through newInstance and then ask it
 * for a presenter per screen. Each create method hands the client and any screen input to that
 * presenter's own static construction method. The home presenter also takes a context and root
 * category, list and category detail take a category, and article detail takes an article summary.
 */
package com.salesforce.android.knowledge.ui.internal.presenter;

import android.content.Context;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.internal.articledetail.ArticleDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.articledetail.ArticleDetailPresenterImpl;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListPresenter;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListPresenterImpl;
import com.salesforce.android.knowledge.ui.internal.categorydetail.CategoryDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.categorydetail.CategoryDetailPresenterImpl;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.home.HomePresenter;
import com.salesforce.android.knowledge.ui.internal.home.HomePresenterImpl;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.search.SearchPresenter;
import com.salesforce.android.knowledge.ui.internal.search.SearchPresenterImpl;

public class PresenterFactory {

    /**
     * The one client handed to every presenter this factory creates.
     */
    private final KnowledgeUIClientImpl client;

    /**
     * Private, so instances come only from newInstance.
     */
    private PresenterFactory(KnowledgeUIClientImpl client) {
        this.client = client;
    }

    public static PresenterFactory newInstance(KnowledgeUIClientImpl client) {
        return new PresenterFactory(client);
    }

    /**
     * Only the home presenter receives a context, through its builder's withContext step.
     */
    public HomePresenter createHomePresenter(Context context, String rootCategory) {
        return HomePresenterImpl
                .builder(client, rootCategory)
                .withContext(context)
                .build();
    }

    public CategoryDetailPresenter createCategoryDetailPresenter(DataCategoryInfo category) {
        return CategoryDetailPresenterImpl.create(client, category);
    }

    public SearchPresenter createSearchPresenter() {
        return SearchPresenterImpl.newInstance(client);
    }

    public ArticleListPresenter createArticleListPresenter(DataCategoryInfo category) {
        return ArticleListPresenterImpl.create(client, category);
    }

    /**
     * Built from a summary rather than a full article, with no builder options beyond the client
     * and article.
     */
    public ArticleDetailPresenter createArticleDetailPresenter(ArticleSummary article) {
        return ArticleDetailPresenterImpl
                .builder(client, article)
                .build();
    }

}
