/*
 * Packs a comment body, case id and parent id into a request. Its builder extends
 * NoCacheRequestBuilder rather than FetchSaveRequestBuilder directly, so the builder's b and e
 * always return false. The request copies the three strings after the base constructor has read
 * the builder.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CommentPostRequest extends FetchSaveRequest {

    private final String caseId;

    private final String parentId;

    private final String body;

    CommentPostRequest(CommentPostRequestBuilder builder) {
        super(builder);

        caseId = builder.caseId;
        parentId = builder.parentId;
        body = builder.body;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getBody() {
        return body;
    }

    public static class CommentPostRequestBuilder extends NoCacheRequestBuilder<CommentPostRequestBuilder> {
        private final String body;

        private final String caseId;

        private final String parentId;

        /**
         * The order is body, case id, parent id. All three are strings, so swapped arguments still
         * compile.
         */
        public CommentPostRequestBuilder(String body, String caseId, String parentId) {
            this.body = body;
            this.caseId = caseId;
            this.parentId = parentId;
        }

        public CommentPostRequest build() {
            return new CommentPostRequest(this);
        }

        @Override
        protected CommentPostRequestBuilder c() {
            return this;
        }
    }
}
