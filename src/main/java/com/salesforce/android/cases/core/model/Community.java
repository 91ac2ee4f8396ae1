package com.salesforce.android.cases.core.model;

/**
 * A community the user belongs to.
 */
public interface Community {
    String getId();

    String getName();

    String getSiteUrl();

    String getFeedId();
}
