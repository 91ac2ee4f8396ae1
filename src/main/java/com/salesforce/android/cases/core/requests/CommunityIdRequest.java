/*
 * Wraps a single community identifier in a fetch request built from a builder that takes the
 * identifier at construction.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CommunityIdRequest extends FetchSaveRequest {

    /**
     * The community's name or site URL, as given to the builder.
     */
    private String communityId;

    public String getCommunityId() {
        return communityId;
    }

    /**
     * Passes a null builder to the base and leaves communityId unset. Instances made this way
     * return null from getCommunityId. Only subclasses and code in this package can call it.
     */
    protected CommunityIdRequest() {
        super(null);
    }

    CommunityIdRequest(CommunityIdRequestBuilder builder) {
        super(builder);
        communityId = builder.communityId;
    }

    public static class CommunityIdRequestBuilder extends FetchSaveRequestBuilder<CommunityIdRequestBuilder> {
        private final String communityId;

        public CommunityIdRequestBuilder(String communityId) {
            this.communityId = communityId;
        }

        public CommunityIdRequest build() {
            return new CommunityIdRequest(this);
        }

        @Override
        protected CommunityIdRequestBuilder c() {
            return this;
        }
    }
}
