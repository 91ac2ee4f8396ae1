package com.salesforce.android.service.common.ui.internal.messaging;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decides the view type of each feed item, creates its holder and binds it.
 */
public interface ViewHolderFactory {

    /** The view type of an item. */
    int getViewType(Object item);

    /** A new holder for a view type. */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater);

    /** Binds an item to a holder of its view type. */
    void bindViewHolder(RecyclerView.ViewHolder holder, int viewType, Object item);
}
