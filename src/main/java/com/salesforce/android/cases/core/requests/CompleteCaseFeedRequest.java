/*
 * Holds a case id, community id and parent id for a fetch request, all taken from a builder. The
 * builder's constructor marks each argument @NonNull. That annotation is only a static hint, and
 * nothing here checks the values at run time, so a null still reaches the getters.
 */
package com.salesforce.android.cases.core.requests;

import androidx.annotation.NonNull;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CompleteCaseFeedRequest extends FetchSaveRequest {

    private final String caseId;
    private final String communityId;
    private final String parentId;

    CompleteCaseFeedRequest(@NonNull CompleteCaseFeedRequestBuilder builder) {
        super(builder);

        this.caseId = builder.caseId;
        this.communityId = builder.communityId;
        this.parentId = builder.parentId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public static class CompleteCaseFeedRequestBuilder extends FetchSaveRequestBuilder<CompleteCaseFeedRequestBuilder> {
        private final String caseId;
        private final String communityId;
        private final String parentId;

        /**
         * The order is case id, community id, parent id. All are strings, so a swapped pair still
         * compiles.
         */
        public CompleteCaseFeedRequestBuilder(@NonNull String caseId, @NonNull String communityId, @NonNull String parentId) {
            this.caseId = caseId;
            this.communityId = communityId;
            this.parentId = parentId;
        }

        public CompleteCaseFeedRequest build() {
            return new CompleteCaseFeedRequest(this);
        }

        @Override
        protected CompleteCaseFeedRequestBuilder c() {
            return this;
        }
    }
}
