package com.salesforce.android.knowledge.ui.internal.articlelist;

import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarPresenter;

/**
 * Presenter for the {@link ArticleListView}.
 */
public interface ArticleListPresenter extends ToolbarPresenter<ArticleListView>, ArticleListController.Provider {

    /**
     * Triggers a load of the next page of articles.
     */
    void loadNextPage();
}
