/*
 * Describes a request for one data category group by name. forGroup creates the Builder, build()
 * copies the name into the request, and fetch() passes the request to
 * KnowledgeClient.getDataCategoryGroup.
 */
package com.salesforce.android.knowledge.core.requests;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.DataCategoryGroup;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Fetch details of a given data category group
 */
public class DataCategoryGroupRequest extends KnowledgeRequest {
    private final String groupName;

    DataCategoryGroupRequest(Builder builder) {
        super(builder);
        this.groupName = builder.groupName;
    }

    public static Builder forGroup(String groupName) {
        return new Builder(groupName);
    }

    public String getGroupName() {
        return groupName;
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {
        final String groupName;

        /**
         * Package-private, so forGroup is the public way to get a builder.
         */
        Builder(String groupName) {
            this.groupName = groupName;
        }

        public DataCategoryGroupRequest build() {
            return new DataCategoryGroupRequest(this);
        }

        /**
         * Fetch the data category group using the given client
         */
        public Async<DataCategoryGroup> fetch(KnowledgeClient client) {
            // Each call builds a fresh request, so it reflects the builder's settings at that
            // moment.
            return client.getDataCategoryGroup(build());
        }

        /**
         * Returns this builder typed as itself so inherited setters can be chained.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
