/*
 * Creates fetch requests for a quick action id. They come directly from the builder or from
 * forAction, which passes true to the base options a and d before building.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CreateCaseQuickActionRequest extends FetchSaveRequest {

    /**
     * Differs from the list and list-view shortcuts in that f is never called here, so that option
     * keeps the base builder's own value.
     */
    public static CreateCaseQuickActionRequest forAction(String actionId) {
        return new CreateCaseQuickActionRequestBuilder(actionId)
                .a(true)
                .d(true)
                .build();
    }

    private final String actionId;

    CreateCaseQuickActionRequest(CreateCaseQuickActionRequestBuilder builder) {
        super(builder);
        this.actionId = builder.actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public static class CreateCaseQuickActionRequestBuilder extends FetchSaveRequestBuilder<CreateCaseQuickActionRequestBuilder> {
        private final String actionId;

        public CreateCaseQuickActionRequestBuilder(String actionId) {
            this.actionId = actionId;
        }

        public CreateCaseQuickActionRequest build() {
            return new CreateCaseQuickActionRequest(this);
        }

        @Override
        protected CreateCaseQuickActionRequestBuilder c() {
            return this;
        }
    }
}
