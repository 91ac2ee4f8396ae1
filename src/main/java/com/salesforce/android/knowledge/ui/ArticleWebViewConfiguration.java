package com.salesforce.android.knowledge.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.ui.internal.CssProviderWrapper;
import com.salesforce.android.knowledge.ui.internal.JsProviderWrapper;
import com.salesforce.android.knowledge.ui.internal.articlewebview.WebResourcesErrorListenerWrapper;

/**
 * Configuration settings for the {@link ArticleWebView}.
 */
public class ArticleWebViewConfiguration {
    @NonNull
    final KnowledgeClient client;
    @NonNull
    final KnowledgeCssProvider cssProvider;
    @NonNull
    final KnowledgeJsProvider jsProvider;
    @NonNull
    final ArticleWebView.WebResourceErrorListener errorListener;

    /**
     * Reachable only through Builder.build(), which wraps the providers and the listener first.
     */
    ArticleWebViewConfiguration(Builder builder) {
        this.client = builder.client;
        this.cssProvider = builder.cssProvider;
        this.jsProvider = builder.jsProvider;
        this.errorListener = builder.errorListener;
    }

    /**
     * @return Optional CSS provider
     */
    @Nullable
    public KnowledgeCssProvider getCssProvider() {
        return cssProvider;
    }

    /**
     * @return Optional JavaScript provider
     */
    @Nullable
    public KnowledgeJsProvider getJsProvider() {
        return jsProvider;
    }

    /**
     * @return Client to use for fetching article details
     */
    @NonNull
    public KnowledgeClient getClient() {
        return client;
    }

    /**
     * @return WebResourceErrorListener to use for listening to WebResource Loading Error events.
     */
    @Nullable
    public ArticleWebView.WebResourceErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * The builder for the configuration.
     */
    public static class Builder {
        @NonNull
        KnowledgeCssProvider cssProvider;
        @NonNull
        KnowledgeJsProvider jsProvider;
        @NonNull
        ArticleWebView.WebResourceErrorListener errorListener;
        @NonNull
        KnowledgeClient client;

        /**
         * Constructor for the builder.
         *
         * @param client defines the client context to use for policy.
         */
        public Builder(@NonNull KnowledgeClient client) {
            // The client supplies the endpoint, the resource cache and the article fetches that
            // ArticleWebView uses.
            this.client = client;
        }

        /**
         * Build the configuration
         *
         * @return the configuration for this Article WebView.
         */
        public ArticleWebViewConfiguration build() {
            // Wrapping happens here, after all setters, so the last value set is the one wrapped.
            // Calling build() again wraps the already wrapped values, because these fields are
            // overwritten.
            cssProvider = CssProviderWrapper.wrap(cssProvider);
            jsProvider = JsProviderWrapper.wrap(jsProvider);
            // A new wrapper is always created, so getErrorListener on a built configuration never
            // returns null.
            errorListener = new WebResourcesErrorListenerWrapper(errorListener);
            return new ArticleWebViewConfiguration(this);
        }

        /**
         * Optional CSS Provider for Knowledge content.
         *
         * @param cssProvider provides our CSS
         * @return Reference to modify
         */
        public Builder setCssProvider(@Nullable KnowledgeCssProvider cssProvider) {
            // Null is accepted; the value is only wrapped when build() runs.
            this.cssProvider = cssProvider;
            return this;
        }

        /**
         * Optional listener for resources of the article that could not be loaded.
         *
         * @param errorListener told of each failed resource
         * @return Reference to modify
         */
        public Builder setErrorListener(@Nullable ArticleWebView.WebResourceErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Optional JavaScript Provider for Knowledge content.
         *
         * @param jsProvider provides our JS
         * @return Reference to modify
         */
        public Builder setJsProvider(@Nullable KnowledgeJsProvider jsProvider) {
            this.jsProvider = jsProvider;
            return this;
        }
    }
}
