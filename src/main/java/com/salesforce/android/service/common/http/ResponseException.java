package com.salesforce.android.service.common.http;

/**
 * A server answer that was not a success, with its status code and body.
 */
public class ResponseException extends Exception {
    private final int code;
    private final String responseBody;

    public ResponseException(int code, String responseBody) {
        super("HTTP " + code);
        this.code = code;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
