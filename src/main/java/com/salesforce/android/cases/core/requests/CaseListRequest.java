/*
 * Builds fetch requests keyed by a filter id. They come either from the builder or from the
 * forFilter shortcut, which presets three base builder options before building.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CaseListRequest extends FetchSaveRequest {

    /**
     * Each call makes a new builder and request. The options a, d and f are all passed true, and
     * the filter id is not checked for null.
     */
    public static CaseListRequest forFilter(String filterId) {
        return new CaseListRequestBuilder(filterId)
                .a(true)
                .d(true)
                .f(true)
                .build();
    }

    private final String filterId;

    CaseListRequest(CaseListRequestBuilder builder) {
        super(builder);

        filterId = builder.filterId;
    }

    public String getFilterId() {
        return filterId;
    }

    public static class CaseListRequestBuilder extends FetchSaveRequestBuilder<CaseListRequestBuilder> {
        private String filterId;

        public CaseListRequestBuilder(String filterId) {
            this.filterId = filterId;
        }

        public CaseListRequest build() {
            return new CaseListRequest(this);
        }

        @Override
        protected CaseListRequestBuilder c() {
            return this;
        }

    }
}
