package com.salesforce.android.service.common.ui.internal.messaging;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.service.common.ui.internal.android.LayoutInflaterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of feed items of any type. The ViewHolderFactory maps them to views; consecutive items
 * of one view type form a group, and only a group's last row shows its decoration.
 */
public class MessageFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ViewHolderFactory viewHolderFactory;
    private final LayoutInflaterFactory inflaterFactory;
    private final List<Object> items = new ArrayList<>();

    MessageFeedAdapter(Builder builder) {
        viewHolderFactory = builder.viewHolderFactory;
        inflaterFactory = builder.inflaterFactory;
    }

    /** Attaches this adapter to a list that stacks its rows from the top. */
    public void attachTo(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(this);
    }

    /** Removes every item. */
    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    /** Appends an item; the row before it may stop ending its group. */
    public void add(Object item) {
        items.add(item);
        int position = items.size() - 1;
        notifyItemInserted(position);
        if (position > 0) {
            notifyItemChanged(position - 1);
        }
    }

    /** The number of items. */
    public int size() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderFactory.getViewType(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(parent, viewType, inflaterFactory.create(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        viewHolderFactory.bindViewHolder(holder, viewType, items.get(position));
        if (holder instanceof GroupableView) {
            boolean endsGroup = position == items.size() - 1 || getItemViewType(position + 1) != viewType;
            if (endsGroup) {
                ((GroupableView) holder).showGroupDecoration();
            } else {
                ((GroupableView) holder).hideGroupDecoration();
            }
        }
    }

    public static class Builder {
        private ViewHolderFactory viewHolderFactory;
        private LayoutInflaterFactory inflaterFactory = new LayoutInflaterFactory();

        /** Sets the factory of the inflater handed to the view holder factory. */
        public Builder layoutInflaterFactory(LayoutInflaterFactory inflaterFactory) {
            this.inflaterFactory = inflaterFactory;
            return this;
        }

        /** Sets the view holder factory. */
        public Builder viewHolderFactory(ViewHolderFactory viewHolderFactory) {
            this.viewHolderFactory = viewHolderFactory;
            return this;
        }

        /** Builds the adapter. */
        public MessageFeedAdapter build() {
            if (viewHolderFactory == null) {
                throw new IllegalStateException("A ViewHolderFactory is required");
            }
            return new MessageFeedAdapter(this);
        }
    }
}
