/*
 * Read by Gson from the case-creation answer and returned unchanged as the public
 * CreateCaseRecordResult; success reads false if the key is missing.
 */
package com.salesforce.android.cases.core.internal.http.response;

import com.salesforce.android.cases.core.model.CreateCaseRecordResult;

/**
 * The server's answer to a created case.
 */
public class CreateCaseRecordResultResponse implements CreateCaseRecordResult {
    private String id;
    private boolean success;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
