package com.salesforce.android.cases.core.internal.http.util;

import java.util.Date;

public final class CaseConstants {
    private CaseConstants() {
    }

    /**
     * The last-read date of a case that was never opened.
     */
    public static final Date DEFAULT_CACHE_TIMESTAMP = new Date(0);
}
