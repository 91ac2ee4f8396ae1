/*
 * Wraps an optional image provider so callers always hold a non-null KnowledgeImageProvider. Both
 * image methods forward to the wrapped provider with the same arguments, or return null when none
 * was given. Callers must still handle a null drawable either way, since the wrapped provider may
 * return null as well.
 */
package com.salesforce.android.knowledge.ui.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.ui.KnowledgeImageProvider;

/**
 * An image provider that stands for an optional one: no images when there is none.
 */
public class ImageProviderWrapper implements KnowledgeImageProvider {
    @Nullable
    private final KnowledgeImageProvider provider;

    private ImageProviderWrapper(@Nullable KnowledgeImageProvider provider) {
        this.provider = provider;
    }

    /**
     * Creates a new wrapper on each call; wrapping null is allowed and yields a provider that
     * returns no images.
     */
    public static KnowledgeImageProvider wrap(@Nullable KnowledgeImageProvider provider) {
        return new ImageProviderWrapper(provider);
    }

    @Nullable
    @Override
    public Drawable getArticleImage(Context context, ArticleSummary articleSummary) {
        return provider == null ? null : provider.getArticleImage(context, articleSummary);
    }

    @Nullable
    @Override
    public Drawable getCategoryImage(Context context, DataCategorySummary dataCategorySummary) {
        return provider == null ? null : provider.getCategoryImage(context, dataCategorySummary);
    }
}
