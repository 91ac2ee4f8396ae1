/*
 * Carries a case id from a builder into a fetch request. The builder takes the id at construction
 * and passes itself to the FetchSaveRequest base constructor. The request then copies the id out
 * of it, and nothing reassigns it afterwards.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CaseDetailRequest extends FetchSaveRequest {

    private final String caseId;

    CaseDetailRequest(CaseDetailRequestBuilder builder) {
        super(builder);

        caseId = builder.caseId;
    }

    public String getCaseId() {
        return caseId;
    }

    public static class CaseDetailRequestBuilder extends FetchSaveRequestBuilder<CaseDetailRequestBuilder> {
        private final String caseId;

        public CaseDetailRequestBuilder(String caseId) {
            this.caseId = caseId;
        }

        public CaseDetailRequest build() {
            return new CaseDetailRequest(this);
        }

        /**
         * Returns the builder itself, which gives the generic base builder its concrete subtype.
         */
        @Override
        protected CaseDetailRequestBuilder c() {
            return this;
        }
    }
}
