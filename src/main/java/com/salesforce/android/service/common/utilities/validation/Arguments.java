/*
 * Returns the value unchanged when it is not null, and otherwise throws NullPointerException with
 * the given message or a default one.
 */
package com.salesforce.android.service.common.utilities.validation;

/**
 * Argument checks.
 */
public final class Arguments {
    private Arguments() {
    }

    public static <T> T checkNotNull(T value) {
        return checkNotNull(value, "Argument must not be null");
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
