/*
 * Row holder for messages the user sent: it binds the body and the time in the device's time
 * format, and for grouping it only shows or hides the time label.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.SentMessageModel;
import com.salesforce.android.service.common.ui.internal.messaging.GroupableView;

class SentMessageViewHolder extends RecyclerView.ViewHolder implements GroupableView {
    private TextView bodyText;
    private TextView timeText;

    SentMessageViewHolder(View view) {
        super(view);

        bodyText = view.findViewById(R.id.cases_sent_body);
        timeText = view.findViewById(R.id.cases_sent_time);
    }

    public void bind(SentMessageModel model) {
        bodyText.setText(model.getBody());

        // A null date clears the time view, so a recycled row keeps no earlier time.
        if (model.getDate() != null) {
            // The time of day follows the device's 12- or 24-hour setting.
            timeText.setText(android.text.format.DateFormat.getTimeFormat(itemView.getContext()).format(model.getDate()));
        } else {
            timeText.setText(null);
        }
    }

    @Override
    public void showGroupDecoration() {
        timeText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGroupDecoration() {
        // GONE takes the time label out of the layout, so a grouped message row becomes shorter
        // instead of leaving a blank gap.
        timeText.setVisibility(View.GONE);
    }
}
