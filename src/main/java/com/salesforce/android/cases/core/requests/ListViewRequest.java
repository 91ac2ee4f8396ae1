/*
 * Builds fetch requests for a list view id. Its builder overrides b and e to return true, so both
 * always report true for this builder, whatever the base stores. forListView only passes false to
 * f and never calls a or d.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class ListViewRequest extends FetchSaveRequest {

    public static ListViewRequest forListView(String listViewId) {
        return new ListViewRequestBuilder(listViewId)
                .f(false)
                .build();
    }

    private String listViewId;

    ListViewRequest(ListViewRequestBuilder builder) {
        super(builder);

        listViewId = builder.listViewId;
    }

    public String getListViewId() {
        return listViewId;
    }

    public static class ListViewRequestBuilder extends FetchSaveRequestBuilder<ListViewRequestBuilder> {
        private final String listViewId;

        public ListViewRequestBuilder(String listViewId) {
            this.listViewId = listViewId;
        }

        public ListViewRequest build() {
            return new ListViewRequest(this);
        }

        @Override
        protected ListViewRequestBuilder c() {
            return this;
        }

        /**
         * This is fixed at true, the opposite of the fixed false in NoCacheRequestBuilder.
         */
        @Override
        public boolean b() {
            return true;
        }

        @Override
        public boolean e() {
            return true;
        }

    }
}
