package com.salesforce.android.cases.ui.internal.features.caselist.viewmodel;

import java.util.Date;

/**
 * One row of the case list: a case's subject, its last activity and whether it is unread.
 */
public class CaseListItemViewModel {
    private final String id;
    private final String subject;
    private final Date lastModifiedDate;
    private final boolean unread;

    public CaseListItemViewModel(String id, String subject, Date lastModifiedDate, boolean unread) {
        this.id = id;
        this.subject = subject;
        this.lastModifiedDate = lastModifiedDate;
        this.unread = unread;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public boolean isUnread() {
        return unread;
    }
}
