/*
 * Wraps an optional CSS provider so callers always hold a non-null KnowledgeCssProvider. wrap
 * creates a new wrapper on each call, and getCssForArticle forwards to the wrapped provider or
 * returns null when there is none.
 */
package com.salesforce.android.knowledge.ui.internal;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.KnowledgeCssProvider;

/**
 * A CSS provider that stands for an optional one: no CSS when there is none.
 */
public class CssProviderWrapper implements KnowledgeCssProvider {
    @Nullable
    private final KnowledgeCssProvider provider;

    private CssProviderWrapper(@Nullable KnowledgeCssProvider provider) {
        this.provider = provider;
    }

    public static KnowledgeCssProvider wrap(@Nullable KnowledgeCssProvider provider) {
        return new CssProviderWrapper(provider);
    }

    @Nullable
    @Override
    public String getCssForArticle(ArticleSummary article) {
        return provider == null ? null : provider.getCssForArticle(article);
    }
}
