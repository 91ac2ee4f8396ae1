/*
 * Null-safe emptiness check for collections: a null reference and a collection with no elements
 * both count as empty.
 */
package com.salesforce.android.cases.ui.internal.utils;

import androidx.annotation.Nullable;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
        // Prevent construction of this utils class.
    }

    public static boolean isNullOrEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
