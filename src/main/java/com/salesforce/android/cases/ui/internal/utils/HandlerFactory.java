/*
 * Builds a new Handler that posts to the given Looper's thread.
 */
package com.salesforce.android.cases.ui.internal.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {
    public Handler createHandler(Looper looper) {
        return new Handler(looper);
    }
}
