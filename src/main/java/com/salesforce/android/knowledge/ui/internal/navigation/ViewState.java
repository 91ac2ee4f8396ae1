/*
 * Pairs a view binder with its navigation entry's bundle. saveState writes the binder's state into
 * that bundle, and restoreState reads it back.
 */
package com.salesforce.android.knowledge.ui.internal.navigation;

import android.os.Bundle;

import com.salesforce.android.knowledge.ui.internal.ViewBinder;

public class ViewState {

    private final ViewBinder binder;
    private final Bundle state;

    ViewState(final ViewBinder binder, final Bundle state) {
        this.binder = binder;
        this.state = state;
    }

    public ViewBinder getBinder() {
        return binder;
    }

    public void restoreState() {
        binder.restoreState(state);
    }

    public void saveState() {
        binder.saveState(state);
    }
}
