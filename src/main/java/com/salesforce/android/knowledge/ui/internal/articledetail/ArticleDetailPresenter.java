package com.salesforce.android.knowledge.ui.internal.articledetail;

import android.net.Uri;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarPresenter;

/**
 * The presenter for a {@link ArticleDetailView}
 */
public interface ArticleDetailPresenter extends ToolbarPresenter<ArticleDetailView> {
    /**
     * Open a link
     *
     * @param uri the uri to open
     */
    void openLink(Uri uri);

    /**
     * Handler for the menu item selected in the toolbar
     */
    void handleMinimizeSelected();

    /**
     * Load the following article.
     *
     * @param article to view
     */
    void loadArticle(ArticleSummary article);
}
