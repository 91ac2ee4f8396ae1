/*
 * Lets a subclass supply list content without subclassing RecyclerView.Adapter. The nested Adapter
 * forwards view creation, binding, recycling, view types, item count and ids to its linked
 * controller. The controller exposes refresh and the stable-id switch back onto that same adapter.
 * Each controller builds or receives one adapter and registers itself on it during construction.
 */
package com.salesforce.android.knowledge.ui.internal.util;

import android.view.ViewGroup;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("WeakerAccess")
public abstract class ListController<T extends RecyclerView.ViewHolder> {
    private final Adapter<T> adapter;

    public static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        /**
         * This is set by the ListController constructor; every callback below dereferences it, so
         * it must be set before RecyclerView calls any of them.
         */
        private ListController<T> controller;

        Adapter() {
        }

        void setController(ListController<T> controller) {
            this.controller = controller;
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            return controller.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return controller.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(T holder, int position) {
            controller.onBindViewHolder(holder, position);
        }

        @Override
        public void onViewRecycled(T viewHolder) {
            controller.onViewRecycled(viewHolder);
        }

        @Override
        public int getItemCount() {
            return controller.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return controller.getItemId(position);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }
    }

    protected ListController() {
        // The default path builds a fresh Adapter; the other constructor lets a test pass one in.
        this(new Adapter<>());
    }

    @VisibleForTesting
    protected ListController(Adapter<T> adapter) {
        this.adapter = adapter;
        adapter.setController(this);
    }

    public Adapter<T> getAdapter() {
        return adapter;
    }

    /**
     * Notify the view adapter with the entire data set changing
     */
    public void refresh() {
        // notifyDataSetChanged makes RecyclerView treat every item as changed and rebind what is
        // visible.
        adapter.notifyDataSetChanged();
    }

    public void setHasStableIds(boolean stableIds) {
        adapter.setHasStableIds(stableIds);
    }

    public abstract int getItemCount();

    public long getItemId(int position) {
        // NO_ID by default; a subclass that turns on stable ids should override this to return a
        // unique id per position.
        return RecyclerView.NO_ID;
    }

    public int getItemViewType(int position) {
        // There is a single view type 0 unless overridden; the value returned here reaches
        // onCreateViewHolder as viewType.
        return 0;
    }

    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T viewHolder, int position);

    /**
     * An empty hook, called from Adapter.onViewRecycled for each recycled holder.
     */
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
    }
}
