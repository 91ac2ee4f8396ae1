/*
 * Row holder for messages from the other party: it binds the body, the sender name and a time in
 * the device's time format. It supports grouping by toggling the avatar. Showing the decoration
 * makes both the avatar and its placeholder visible.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.ReceivedMessageModel;
import com.salesforce.android.service.common.ui.internal.messaging.GroupableView;

class ReceivedMessageViewHolder extends RecyclerView.ViewHolder implements GroupableView {
    private View avatarPlaceholder;
    private View avatarContainer;
    private TextView bodyText;
    private TextView nameText;
    private TextView timeText;

    ReceivedMessageViewHolder(View view) {
        super(view);

        bodyText = view.findViewById(R.id.cases_received_body);
        nameText = view.findViewById(R.id.cases_received_name);
        timeText = view.findViewById(R.id.cases_received_time);
        avatarPlaceholder = view.findViewById(R.id.cases_received_avatar_placeholder);
        avatarContainer = view.findViewById(R.id.cases_received_avatar);
    }

    public void bind(ReceivedMessageModel model) {
        bodyText.setText(model.getBody());
        nameText.setText(model.getSenderName());

        // A null date clears the time view, so a recycled row keeps no earlier time.
        if (model.getDate() != null) {
            // getTimeFormat follows the device's 12- or 24-hour setting, so only the time of day
            // is shown, not the date.
            timeText.setText(android.text.format.DateFormat.getTimeFormat(itemView.getContext()).format(model.getDate()));
        } else {
            timeText.setText(null);
        }
    }

    @Override
    public void showGroupDecoration() {
        avatarContainer.setVisibility(View.VISIBLE);
        avatarPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGroupDecoration() {
        // The avatar leaves the layout, but the placeholder stays as INVISIBLE and keeps its
        // space, so grouped rows keep the same alignment.
        avatarContainer.setVisibility(View.GONE);
        avatarPlaceholder.setVisibility(View.INVISIBLE);
    }
}
