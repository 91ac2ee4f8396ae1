package com.salesforce.android.knowledge.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;

/**
 * Supplies list images for articles and data categories. Each call receives the current Context
 * and one list entry.
 */
public interface KnowledgeImageProvider {
    /**
     * Provides a {@link Drawable} which should be displayed when showing a given {@link ArticleSummary} in a list.
     *
     * @param context The current context.
     * @param articleSummary A summary of the required article.
     * @return the drawable object for this {@link ArticleSummary}.
     */
    Drawable getArticleImage(Context context, ArticleSummary articleSummary);

    /**
     * Provides a {@link Drawable} which should be displayed when showing a given {@link DataCategorySummary} in a list.
     *
     * @param context The current context.
     * @param dataCategorySummary A summary of the required data category.
     * @return the drawable object for this {@link DataCategorySummary}.
     */
    Drawable getCategoryImage(Context context, DataCategorySummary dataCategorySummary);
}
