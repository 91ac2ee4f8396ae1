/*
 * Gson fills this error body from the keys errorCode and message; the code is matched against
 * fixed strings, one marking an invalid search and two an invalid filter.
 */
package com.salesforce.android.knowledge.core.internal.http.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    private static String invalidFilterLanguageCode = "INVALID_FILTER_LANGUAGE";
    private static String illegalQueryParameterValueCode = "ILLEGAL_QUERY_PARAMETER_VALUE";
    private static String invalidSearchCode = "INVALID_SEARCH";

    /**
     * Stays empty when the key is absent, so neither check matches.
     */
    @SerializedName("errorCode")
    private String mErrorCode = "";
    @SerializedName("message")
    private String mMessage = "";

    public boolean isInvalidSearch() {
        return invalidSearchCode.equals(mErrorCode);
    }

    public boolean isInvalidFilter() {
        return invalidFilterLanguageCode.equals(mErrorCode) || illegalQueryParameterValueCode.equals(mErrorCode);
    }
}
