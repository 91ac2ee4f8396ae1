/*
 * Builds fetch requests for a record type. The forRecordType shortcut passes true to base options
 * a and d on a fresh builder before building.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class DefaultValuesRequest extends FetchSaveRequest {

    public static DefaultValuesRequest forRecordType(String recordType) {
        return new DefaultValuesRequestBuilder(recordType)
                .a(true)
                .d(true)
                .build();
    }

    /**
     * Not final, unlike the builder's copy, but nothing in this class writes it after
     * construction.
     */
    private String recordType;

    DefaultValuesRequest(DefaultValuesRequestBuilder builder) {
        super(builder);

        this.recordType = builder.recordType;
    }

    public String getRecordType() {
        return recordType;
    }

    public static class DefaultValuesRequestBuilder extends FetchSaveRequestBuilder<DefaultValuesRequestBuilder> {

        private final String recordType;

        /**
         * The record type is stored unchecked, so a null gives a request whose getRecordType
         * returns null.
         */
        public DefaultValuesRequestBuilder(String recordType) {
            this.recordType = recordType;
        }

        public DefaultValuesRequest build() {
            return new DefaultValuesRequest(this);
        }

        @Override
        protected DefaultValuesRequestBuilder c() {
            return this;
        }
    }
}
