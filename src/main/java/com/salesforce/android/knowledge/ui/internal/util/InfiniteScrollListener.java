package com.salesforce.android.knowledge.ui.internal.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollListener extends ScrollPositionListener {
    private final LinearLayoutManager layoutManager;

    private int threshold;

    @Nullable
    private BehaviorListener listener;

    private boolean enabled = true;

    private InfiniteScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static InfiniteScrollListener create(LinearLayoutManager layoutManager) {
        return new InfiniteScrollListener(layoutManager);
    }

    /**
     * Uses dy when canScrollVertically() is true and dx otherwise; only positive movement counts.
     */
    private boolean isScrollingTowardsEnd(int dx, int dy) {
        return layoutManager.canScrollVertically() ? dy > 0 : dx > 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Called before the early return so the inherited scroll position keeps counting while
        // loading is disabled.
        super.onScrolled(recyclerView, dx, dy);
        if (listener == null || !enabled) {
            return;
        }

        boolean scrollingTowardsEnd = isScrollingTowardsEnd(dx, dy);
        // Example: 5 children plus 20 from findFirstVisibleItemPosition() give 25, and getItemCount() of 30 with a threshold of 4
        // gives 25, so nothing fires until loadedItems reaches 26.
        int loadedItems = recyclerView.getChildCount() + layoutManager.findFirstVisibleItemPosition();
        int hitBottom = layoutManager.getItemCount() - 1 - threshold;

        if (scrollingTowardsEnd
                && loadedItems > hitBottom) {
            listener.onLoadMore();
            // Don't keep getting called while we wait for loadMore to load.
            enabled = false;
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Pass true once a load finishes, or onLoadMore is never called again after the first trigger.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InfiniteScrollListener setBehaviorListener(@NonNull BehaviorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the number of items before the end that triggers a `onLoadMore` call
     *
     * @param threshold Number of items from the end of the list to trigger `onLoadMore`.
     * @return This object, for chaining.
     */
    public InfiniteScrollListener setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public interface BehaviorListener {
        /**
         * Listener through to load more items into the current list
         */
        void onLoadMore();
    }
}
