/*
 * Receives the clicks of a category screen. The shown implementation opens a sub-category's own
 * screen on onCategoryClicked and the full article list for this category on
 * onMoreArticlesClicked.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListController;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarPresenter;

/**
 * The presenter of a category's screen: its sub-categories and first articles.
 */
public interface CategoryDetailPresenter extends ToolbarPresenter<CategoryDetailView>, ArticleListController.Provider {
    void onCategoryClicked(DataCategoryInfo category);

    void onMoreArticlesClicked();
}
