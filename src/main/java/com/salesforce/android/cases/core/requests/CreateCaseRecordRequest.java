/*
 * Pairs a case id with a CreateCaseRecord model in a request. Its builder extends
 * NoCacheRequestBuilder, so the builder's b and e overrides return false and are final. The
 * builder class is named NewCaseRecordRequestBuilder, while the request it produces is
 * CreateCaseRecordRequest.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.model.CreateCaseRecord;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CreateCaseRecordRequest extends FetchSaveRequest {

    private final String caseId;

    /**
     * This is the same object the caller gave the builder. Later changes to that object show
     * through getCaseRecord.
     */
    private final CreateCaseRecord caseRecord;

    CreateCaseRecordRequest(NewCaseRecordRequestBuilder builder) {
        super(builder);

        caseId = builder.caseId;
        caseRecord = builder.caseRecord;
    }

    public CreateCaseRecord getCaseRecord() {
        return caseRecord;
    }

    public String getCaseId() {
        return caseId;
    }

    public static class NewCaseRecordRequestBuilder extends NoCacheRequestBuilder<NewCaseRecordRequestBuilder> {

        private final String caseId;

        private final CreateCaseRecord caseRecord;

        public NewCaseRecordRequestBuilder(String caseId, CreateCaseRecord caseRecord) {
            this.caseId = caseId;
            this.caseRecord = caseRecord;
        }

        public CreateCaseRecordRequest build() {
            return new CreateCaseRecordRequest(this);
        }

        @Override
        protected NewCaseRecordRequestBuilder c() {
            return this;
        }
    }
}
