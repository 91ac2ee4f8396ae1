/*
 * Maps feed items to row types for the MessageFeedAdapter, then builds and binds the holder that
 * matches each type. getViewType picks a code from the item's model class, and createViewHolder
 * inflates that code's layout and holder. bindViewHolder then casts the holder and the item back
 * to the pair chosen for that code. So the three codes must stay in step across all three methods,
 * or a cast will fail.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.HorizontalRuleModel;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.ReceivedMessageModel;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.SentMessageModel;
import com.salesforce.android.service.common.ui.internal.messaging.ViewHolderFactory;

public class MessageViewFactory implements ViewHolderFactory {
    /**
     * These codes are the only link between getViewType and the other two methods, so each must be
     * distinct.
     */
    private final int receivedViewType = 1;
    private final int sentViewType = 2;
    private final int ruleViewType = 3;

    @Override
    public int getViewType(Object data) {
        if (data instanceof ReceivedMessageModel) {
            return receivedViewType;
        } else if (data instanceof SentMessageModel) {
            return sentViewType;
        } else if (data instanceof HorizontalRuleModel) {
            return ruleViewType;
        } else {
            // Any other item type throws here; a null item also ends up in this branch and fails
            // on data.getClass() with a NullPointerException.
            throw new IllegalStateException("Unknown message item type: " + data.getClass().getCanonicalName());
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
        View itemView;

        if (viewType == receivedViewType) {
            // The parent is passed only for layout parameters; the RecyclerView attaches the row
            // itself, hence false.
            itemView = inflater.inflate(R.layout.cases_feed_received, parent, false);
            return new ReceivedMessageViewHolder(itemView);
        } else if (viewType == sentViewType) {
            itemView = inflater.inflate(R.layout.cases_feed_sent, parent, false);
            return new SentMessageViewHolder(itemView);
        } else if (viewType == ruleViewType) {
            itemView = inflater.inflate(R.layout.cases_feed_rule, parent, false);
            return new HorizontalRuleViewHolder(itemView);
        } else {
            throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int type, Object data) {
        // An unknown type binds nothing and does not throw, unlike the other two methods.
        if (type == receivedViewType) {
            ((ReceivedMessageViewHolder) holder).bind((ReceivedMessageModel) data);
        } else if (type == sentViewType) {
            ((SentMessageViewHolder) holder).bind((SentMessageModel) data);
        } else if (type == ruleViewType){
            ((HorizontalRuleViewHolder) holder).bind((HorizontalRuleModel) data);
        }
    }
}
