/*
 * Immutable feed row for another author's message. It holds the text, the name
 * CaseFeedPresenterImpl builds (full name, else username, else empty for no actor) and the
 * creation date, which may be null.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed.viewmodel;

import java.util.Date;

/**
 * A feed message written by someone other than the current user.
 */
public class ReceivedMessageModel {
    private final String body;
    private final String senderName;
    private final Date date;

    public ReceivedMessageModel(String body, String senderName, Date date) {
        this.body = body;
        this.senderName = senderName;
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public String getSenderName() {
        return senderName;
    }

    public Date getDate() {
        return date;
    }
}
