package com.salesforce.android.knowledge.core.requests;

/**
 * Request for the list of data category groups
 */
public class DataCategoryGroupListRequest extends KnowledgeRequest {

    protected DataCategoryGroupListRequest() {
        super(null);
    }

    public static class Builder extends KnowledgeRequestBuilder<Builder> {

        /**
         * Package-private: only code in this package can start this builder.
         */
        Builder() {
        }
        @Override
        protected Builder self() {
            return this;
        }
    }
}
