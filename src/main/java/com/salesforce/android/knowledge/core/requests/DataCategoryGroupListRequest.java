/*
 * Describes the request for the list of data category groups; it carries no fields of its own,
 * only the settings inherited from KnowledgeRequestBuilder.
 */
package com.salesforce.android.knowledge.core.requests;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.DataCategoryGroupList;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Request for the list of data category groups
 */
public class DataCategoryGroupListRequest extends KnowledgeRequest {

    DataCategoryGroupListRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {

        public Builder() {
        }

        public DataCategoryGroupListRequest build() {
            return new DataCategoryGroupListRequest(this);
        }

        public Async<DataCategoryGroupList> fetch(KnowledgeClient client) {
            // Builds a new request on each call and returns the client's Async for the group list.
            return client.getDataCategoryGroupList(build());
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
