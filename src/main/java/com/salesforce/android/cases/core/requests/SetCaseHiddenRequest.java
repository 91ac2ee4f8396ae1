/*
 * Carries a case id and a hidden flag as a SaveRequest, so the base constructor reads the
 * builder's d and e before the subclass fields are copied. forCase passes true to b and false to c
 * on a new builder, then builds.
 */
package com.salesforce.android.cases.core.requests;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.SaveRequestBuilder;

public class SetCaseHiddenRequest extends SaveRequest {

    private final String caseId;

    private final boolean hidden;

    /**
     * This constructor is public, unlike the package-private constructors of the fetch requests,
     * so code outside this package can build one directly from a builder.
     */
    public SetCaseHiddenRequest(SetCaseHiddenRequestBuilder builder) {
        super(builder);

        this.caseId = builder.caseId;
        this.hidden = builder.hidden;
    }

    public static SetCaseHiddenRequest forCase(@NonNull String caseId, boolean hidden) {
        return new SetCaseHiddenRequestBuilder(caseId, hidden)
                .b(true)
                .c(false)
                .build();
    }

    public String getCaseId() {
        return caseId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public static class SetCaseHiddenRequestBuilder extends SaveRequestBuilder<SetCaseHiddenRequestBuilder> {
        private final String caseId;
        private final boolean hidden;

        public SetCaseHiddenRequestBuilder(@NonNull String caseId, boolean hidden) {
            this.caseId = caseId;
            this.hidden = hidden;
        }

        public SetCaseHiddenRequest build() {
            return new SetCaseHiddenRequest(this);
        }

        /**
         * Returns the builder itself, which gives the generic SaveRequestBuilder its concrete
         * subtype.
         */
        @Override
        protected SetCaseHiddenRequestBuilder a() {
            return this;
        }
    }
}
