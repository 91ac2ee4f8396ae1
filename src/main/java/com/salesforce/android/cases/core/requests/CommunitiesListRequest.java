/*
 * Defines a fetch request with no fields of its own; all it carries comes from the base builder.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request for all the communities associated with a cases core.
 */
public class CommunitiesListRequest extends FetchSaveRequest {

    /**
     * Accepts any FetchSaveRequestBuilder, not only the nested builder, because it only forwards
     * the builder to the base constructor.
     */
    CommunitiesListRequest(FetchSaveRequestBuilder builder) {
        super(builder);
    }

    public static class CommunitiesListRequestBuilder extends FetchSaveRequestBuilder<CommunitiesListRequestBuilder> {

        public CommunitiesListRequest build() {
            return new CommunitiesListRequest(this);
        }

        @Override
        protected CommunitiesListRequestBuilder c() {
            return this;
        }
    }
}
