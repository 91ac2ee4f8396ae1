package com.salesforce.android.cases.core.model;

import java.util.Date;

/**
 * One post or comment of a case feed.
 */
public interface Element {
    String getId();

    String getType();

    Body getBody();

    Actor getActor();

    String getVisibility();

    String getElementUrl();

    String getUrl();

    Date getCreatedDate();

    Date getLastModifiedDate();
}
