package com.salesforce.android.knowledge.ui.internal;

import android.content.Context;

/**
 * A screen's view as its presenter sees it.
 */
public interface AbstractView {
    Context getContext();
}
