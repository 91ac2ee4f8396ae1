/*
 * Keeps a running vertical scroll offset by summing each dy that RecyclerView reports. Callers can
 * save and restore that sum through a Bundle under a fixed key.
 */
package com.salesforce.android.knowledge.ui.internal.util;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollPositionListener extends RecyclerView.OnScrollListener {

    private int scrollY = 0;

    public ScrollPositionListener() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The sum counts from where tracking began and is never read back from the RecyclerView
        // itself.
        scrollY += dy;
    }

    public int getScrollY() {
        return scrollY;
    }

    @CallSuper
    public void saveState(@NonNull Bundle outState) {
        outState.putInt("scroll_position_y_state", scrollY);
    }

    @CallSuper
    public void restoreState(@NonNull Bundle savedState) {
        // A missing key yields 0.
        scrollY = savedState.getInt("scroll_position_y_state");
    }
}
