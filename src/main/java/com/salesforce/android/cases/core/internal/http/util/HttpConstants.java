/*
 * Holds the shared OkHttp media type for UTF-8 JSON, in a class that cannot be instantiated.
 */
package com.salesforce.android.cases.core.internal.http.util;

import okhttp3.MediaType;

public final class HttpConstants {

    private HttpConstants() {
    }

    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
}
