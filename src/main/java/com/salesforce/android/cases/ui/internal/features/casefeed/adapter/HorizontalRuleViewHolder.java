/*
 * Row holder for a divider item in the feed: it looks up the rule's text view once at creation and
 * sets that view's text from a HorizontalRuleModel on each bind.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel.HorizontalRuleModel;

class HorizontalRuleViewHolder extends RecyclerView.ViewHolder {
    private TextView ruleText;

    HorizontalRuleViewHolder(View itemView) {
        super(itemView);

        this.ruleText = itemView.findViewById(R.id.cases_rule_text);
    }

    public void bind(HorizontalRuleModel model) {
        ruleText.setText(model.getText());
    }
}
