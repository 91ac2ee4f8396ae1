/*
 * Holds a case id and a community id for a fetch request, both copied from a builder that takes
 * them in its constructor. The builder is handed to the FetchSaveRequest base constructor before
 * the two ids are read from it, so the base settings and the ids come from the same builder.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CaseFeedRequest extends FetchSaveRequest {

    private final String caseId;

    private final String communityId;

    CaseFeedRequest(CaseFeedRequestBuilder builder) {
        super(builder);

        this.caseId = builder.caseId;
        this.communityId = builder.communityId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getCaseId() {
        return caseId;
    }

    public static class CaseFeedRequestBuilder extends FetchSaveRequestBuilder<CaseFeedRequestBuilder> {
        private String caseId;
        private String communityId;
        /**
         * Neither id is checked here, so null values pass straight through to the getters.
         */
        public CaseFeedRequestBuilder(String caseId, String communityId) {
            this.caseId = caseId;
            this.communityId = communityId;
        }

        public CaseFeedRequest build() {
            return new CaseFeedRequest(this);
        }

        @Override
        protected CaseFeedRequestBuilder c() {
            return this;
        }
    }
}
