package com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel;

/**
 * A rule across the feed with a label, such as the day the messages below it were written.
 */
public class HorizontalRuleModel {
    private final String text;

    public HorizontalRuleModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
