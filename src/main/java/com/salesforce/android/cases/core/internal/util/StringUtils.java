package com.salesforce.android.cases.core.internal.util;

import androidx.annotation.Nullable;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(@Nullable String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * A field value without surrounding blanks; null when nothing is left.
     */
    @Nullable
    public static String normalize(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }
}
