package com.salesforce.android.cases.core.model;

/**
 * A named case list view.
 */
public interface ListView {
    String getId();

    String getName();

    String getLabel();
}
