package com.salesforce.android.knowledge.ui;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;

/**
 * A provider of custom CSS to be added to the Knowledge article content.
 */
public interface KnowledgeCssProvider {
    /**
     * Define the custom CSS string for a given article.
     *
     * @param article to be styled
     * @return CSS string for the styles
     */
    @Nullable
    String getCssForArticle(ArticleSummary article);
}
