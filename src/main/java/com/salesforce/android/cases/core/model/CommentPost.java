package com.salesforce.android.cases.core.model;

import java.util.Date;

/**
 * A comment as the server stored it.
 */
public interface CommentPost {
    String getId();

    String getText();

    Date getCreatedDate();
}
