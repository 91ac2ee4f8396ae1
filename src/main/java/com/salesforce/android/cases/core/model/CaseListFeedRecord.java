package com.salesforce.android.cases.core.model;

import java.util.Date;

/**
 * The latest feed element of a listed case; getName is the id of the user who created it.
 */
public interface CaseListFeedRecord {
    String getId();

    String getName();

    Date getCreatedDate();
}
