package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CommunityIdRequest extends FetchSaveRequest {

    /**
     * No code here assigns communityId.
     */
    private String communityId;

    public String getCommunityId() {
        return communityId;
    }

    protected CommunityIdRequest() {
        super(null);
    }

    public static class CommunityIdRequestBuilder extends FetchSaveRequestBuilder<CommunityIdRequestBuilder> {
        @Override
        protected CommunityIdRequestBuilder c() {
            return this;
        }
    }
}
