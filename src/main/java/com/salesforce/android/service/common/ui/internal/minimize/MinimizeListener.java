package com.salesforce.android.service.common.ui.internal.minimize;

import android.content.Context;
import android.view.ViewGroup;

import com.salesforce.android.service.common.utilities.spatial.Coordinate;

/**
 * Told what happens to a {@link Minimizer}'s view.
 */
public interface MinimizeListener {
    void onMinimize();

    void onMaximize(Context context);

    void onClose();

    void onMinimizedViewMoved(Coordinate coordinate);

    /** Fills the container that the minimized view is drawn in. */
    void onCreateMinimizedView(ViewGroup container, Context context);
}
