package com.salesforce.android.cases.core.model;

/**
 * The server's answer to a created case.
 */
public interface CreateCaseRecordResult {
    String getId();

    boolean isSuccess();
}
