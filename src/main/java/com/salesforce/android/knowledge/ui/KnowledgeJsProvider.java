package com.salesforce.android.knowledge.ui;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;

/**
 * A provider of custom JS to be added to the Knowledge article content.
 */
public interface KnowledgeJsProvider {
    /**
     * Define the custom JS string for a given article.
     *
     * @param article to be scripted
     * @return JS string for the article
     */
    @Nullable
    String getJsForArticle(ArticleSummary article);
}
