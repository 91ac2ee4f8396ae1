/*
 * A class with only a private constructor, so nothing can instantiate it.
 */
package com.salesforce.android.cases.core.internal.http.util;

public class HttpUrlUtils {
    private HttpUrlUtils() {
    }
}
