package com.salesforce.android.cases.core.model;

/**
 * Which cases a list view shows.
 */
public interface ListViewDescribe {
    String getScope();

    String getFilterCondition();
}
