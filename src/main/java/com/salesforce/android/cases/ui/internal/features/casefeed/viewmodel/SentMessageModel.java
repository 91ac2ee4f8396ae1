/*
 * Immutable feed row for the current user's message. Its date is the stored date, or the device
 * time for a just-posted comment without one.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel;

import java.util.Date;

/**
 * A feed message written by the current user.
 */
public class SentMessageModel {
    private final String body;
    private final Date date;

    public SentMessageModel(String body, Date date) {
        this.body = body;
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }
}
