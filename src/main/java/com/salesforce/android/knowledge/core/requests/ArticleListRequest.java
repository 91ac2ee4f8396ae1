/*
 * Describes a request for one page of articles, in a data category or matching a query, and sends
 * it through a KnowledgeClient. Values are set on the Builder, which starts with a page size of 20
 * and page 1, and are copied into final fields by the request constructor. fetch builds the
 * request and passes it to client.listArticles, returning its Async result; caching settings come
 * from KnowledgeRequestBuilder through the super constructor.
 */
package com.salesforce.android.knowledge.core.requests;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * One page of the articles of a data category, or of a search.
 * The sort and search mode numbers are passed to the server as they are.
 */
public class ArticleListRequest extends KnowledgeRequest {
    @Nullable
    private final String categoryGroup;
    @Nullable
    private final String category;
    @Nullable
    private final String query;
    private final int sort;
    private final int searchMode;
    private final int pageSize;
    private final int page;

    /**
     * The super call reads the caching and cache-only settings from the same builder, so every
     * setting must be made before build.
     */
    ArticleListRequest(Builder builder) {
        super(builder);
        categoryGroup = builder.categoryGroup;
        category = builder.category;
        query = builder.query;
        sort = builder.sort;
        searchMode = builder.searchMode;
        pageSize = builder.pageSize;
        page = builder.page;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getCategoryGroup() {
        return categoryGroup;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getQuery() {
        return query;
    }

    public int getSort() {
        return sort;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {
        String categoryGroup;
        String category;
        String query;
        int sort;
        int searchMode;
        /**
         * Defaults used when the caller sets no paging: the first page of 20 articles.
         */
        int pageSize = 20;
        int page = 1;

        Builder() {
        }

        /**
         * Sets group and category together, so one call replaces both.
         */
        public Builder dataCategory(String group, String category) {
            this.categoryGroup = group;
            this.category = category;
            return this;
        }

        public Builder sort(int sort) {
            this.sort = sort;
            return this;
        }

        public Builder searchMode(int searchMode) {
            this.searchMode = searchMode;
            return this;
        }

        /**
         * Takes any CharSequence and stores its string form, so later edits to the caller's text
         * don't change the request; null clears the query.
         */
        public Builder query(CharSequence query) {
            this.query = query == null ? null : query.toString();
            return this;
        }

        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /** The page to fetch, from 1. */
        public Builder page(int page) {
            this.page = page;
            return this;
        }

        public ArticleListRequest build() {
            return new ArticleListRequest(this);
        }

        /**
         * Shortcut for build then client.listArticles; each call builds a new request from the
         * builder's current values.
         */
        public Async<ArticleList> fetch(KnowledgeClient client) {
            return client.listArticles(build());
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
