package com.salesforce.android.cases.core.model;

import java.util.Date;

/**
 * One row of a case list. isSelected tells that the case has unread feed activity.
 */
public interface CaseListRecord {
    String getId();

    String getSubject();

    String getOrigin();

    Date getLastModifiedDate();

    Date getClosedDate();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isHidden();

    void setHidden(boolean hidden);

    CaseListFeedRecord getFeedRecord();
}
