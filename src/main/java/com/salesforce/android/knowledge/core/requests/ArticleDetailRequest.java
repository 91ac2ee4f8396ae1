/*
 * Describes a request for one article's details. A Builder captures the article id, the inherited
 * KnowledgeRequestBuilder settings and an offline flag. build() copies them into the request, and
 * fetch() passes that request to KnowledgeClient.getArticleDetails.
 */
package com.salesforce.android.knowledge.core.requests;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Fetch details of a given article
 */
public class ArticleDetailRequest extends KnowledgeRequest {
    final String articleId;
    final boolean offlineMode;

    ArticleDetailRequest(Builder builder) {
        super(builder);
        articleId = builder.articleId;
        offlineMode = builder.offlineMode;
    }

    /**
     * Only the summary's id is kept; a null summary throws NullPointerException here.
     */
    public static Builder fromSummary(ArticleSummary summary) {
        return new Builder(summary.getId());
    }

    public static Builder forArticleId(String articleId) {
        return new Builder(articleId);
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public String getArticleId() {
        return articleId;
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {
        final String articleId;
        /**
         * Starts true and is copied into each request built from this builder.
         */
        boolean offlineMode = true;

        Builder(String articleId) {
            this.articleId = articleId;
        }

        /**
         * Build the request
         */
        public ArticleDetailRequest build() {
            return new ArticleDetailRequest(this);
        }

        /**
         * Builds a new request on every call, so settings changed between calls apply to the next
         * fetch.
         */
        public Async<ArticleDetails> fetch(KnowledgeClient client) {
            return client.getArticleDetails(build());
        }

        /**
         * Returning the concrete Builder lets inherited setters such as cacheOnly chain straight
         * into fetch().
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
