/*
 * Carries a case id and a last-read Date as a SaveRequest. forCase passes true to b and false to c
 * on a new builder, the same as SetCaseHiddenRequest.forCase, then builds.
 */
package com.salesforce.android.cases.core.requests;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.SaveRequestBuilder;

import java.util.Date;

public class SetCaseLastReadDateRequest extends SaveRequest {

    private final String caseId;

    /**
     * Holds the caller's own Date object. Because Date is mutable, changing it after build also
     * changes what getLastReadDate returns.
     */
    private final Date lastReadDate;

    public SetCaseLastReadDateRequest(SetCaseLastReadDateRequestBuilder builder) {
        super(builder);

        this.caseId = builder.caseId;
        this.lastReadDate = builder.lastReadDate;
    }

    public static SetCaseLastReadDateRequest forCase(@NonNull String caseId, @NonNull Date lastReadDate) {
        return new SetCaseLastReadDateRequestBuilder(caseId, lastReadDate)
                .b(true)
                .c(false)
                .build();
    }

    public String getCaseId() {
        return caseId;
    }

    public Date getLastReadDate() {
        return lastReadDate;
    }

    public static class SetCaseLastReadDateRequestBuilder extends SaveRequestBuilder<SetCaseLastReadDateRequestBuilder> {
        private final String caseId;
        private final Date lastReadDate;

        public SetCaseLastReadDateRequestBuilder(@NonNull String caseId, @NonNull Date lastReadDate) {
            this.caseId = caseId;
            this.lastReadDate = lastReadDate;
        }

        public SetCaseLastReadDateRequest build() {
            return new SetCaseLastReadDateRequest(this);
        }

        /**
         * Returns the builder itself, which gives the generic base its concrete subtype.
         */
        @Override
        protected SetCaseLastReadDateRequestBuilder a() {
            return this;
        }
    }
}
