/*
 * Describes a request for a data category within a named group. The Builder holds both names,
 * build() copies them into the request, and fetch() hands the built request to
 * KnowledgeClient.listDataCategories and returns its Async.
 */
package com.salesforce.android.knowledge.core.requests;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.DataCategoryList;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Fetch details of a given data category
 */
public class DataCategoriesRequest extends KnowledgeRequest {
    private final String categoryName;
    private final String groupName;

    DataCategoriesRequest(Builder builder) {
        super(builder);
        this.categoryName = builder.categoryName;
        this.groupName = builder.groupName;
    }

    /**
     * The group comes first, then the category; both are Strings, so swapped arguments still
     * compile but address the wrong category.
     */
    public static Builder forGroupAndCategory(String groupName, String categoryName) {
        return new Builder(groupName,categoryName);
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {
        final String groupName;
        final String categoryName;

        /**
         * Package-private, so callers outside the package get a builder only through
         * forGroupAndCategory.
         */
        Builder(String groupName, String categoryName) {
            this.groupName = groupName;
            this.categoryName = categoryName;
        }

        public DataCategoriesRequest build() {
            return new DataCategoriesRequest(this);
        }

        /**
         * Fetch the data categories using the given client
         */
        public Async<DataCategoryList> fetch(KnowledgeClient client) {
            // Each call builds a fresh request, so it carries the builder's settings at that
            // moment.
            return client.listDataCategories(build());
        }

        /**
         * Gives the inherited builder setters the concrete Builder type to return.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
