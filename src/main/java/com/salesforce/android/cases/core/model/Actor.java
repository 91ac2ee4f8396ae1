package com.salesforce.android.cases.core.model;

/**
 * The author of a case feed element.
 */
public interface Actor {
    String getId();

    String getUsername();

    String getSubtitle();

    String getFirstName();

    String getLastName();

    String getTitle();

    String getType();

    Photo getPhoto();

    boolean isSystem();

    boolean isDeleted();
}
