/*
 * Builds fetch requests for a list view id. The forListView shortcut passes true to a and d and
 * explicitly false to f before building.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class ListViewDescribeRequest extends FetchSaveRequest {

    /**
     * Uses the same a and d settings as CreateCaseQuickActionRequest.forAction. Here f is passed
     * false, whereas CaseListRequest.forFilter passes true.
     */
    public static ListViewDescribeRequest forListView(String listViewId) {
        return new ListViewDescribeRequestBuilder(listViewId)
                .a(true)
                .d(true)
                .f(false)
                .build();
    }

    private final String listViewId;

    ListViewDescribeRequest(ListViewDescribeRequestBuilder builder) {
        super(builder);

        listViewId = builder.listViewId;
    }

    public String getListViewId() {
        return listViewId;
    }

    public static class ListViewDescribeRequestBuilder extends FetchSaveRequestBuilder<ListViewDescribeRequestBuilder> {
        /**
         * Not final, yet only the constructor writes it.
         */
        private String listViewId;

        public ListViewDescribeRequestBuilder(String listViewId) {
            this.listViewId = listViewId;
        }

        public ListViewDescribeRequest build() {
            return new ListViewDescribeRequest(this);
        }

        @Override
        protected ListViewDescribeRequestBuilder c() {
            return this;
        }

    }
}
