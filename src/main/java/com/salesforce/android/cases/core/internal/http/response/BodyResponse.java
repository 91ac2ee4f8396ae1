package com.salesforce.android.cases.core.internal.http.response;

/**
 * The text of a feed element.
 */
public class BodyResponse {
    private String text;
    private boolean truncated;

    public String getText() {
        return text;
    }

    public boolean isTruncated() {
        return truncated;
    }
}
