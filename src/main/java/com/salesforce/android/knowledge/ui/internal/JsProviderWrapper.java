/*
 * Wraps an optional JS provider so callers always hold a non-null KnowledgeJsProvider.
 * getJsForArticle forwards to the wrapped provider, or returns null when wrap was given null;
 * either way, a null result means no script for that article.
 */
package com.salesforce.android.knowledge.ui.internal;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.KnowledgeJsProvider;

/**
 * A JS provider that stands for an optional one: no JS when there is none.
 */
public class JsProviderWrapper implements KnowledgeJsProvider {
    @Nullable
    private final KnowledgeJsProvider provider;

    private JsProviderWrapper(@Nullable KnowledgeJsProvider provider) {
        this.provider = provider;
    }

    public static KnowledgeJsProvider wrap(@Nullable KnowledgeJsProvider provider) {
        return new JsProviderWrapper(provider);
    }

    @Nullable
    @Override
    public String getJsForArticle(ArticleSummary article) {
        return provider == null ? null : provider.getJsForArticle(article);
    }
}
