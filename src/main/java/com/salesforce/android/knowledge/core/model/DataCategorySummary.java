/*
 * Describes one data category by its name, its label and how many children it has.
 */
package com.salesforce.android.knowledge.core.model;

/**
 * A data category.
 */
public interface DataCategorySummary {
    String getName();

    String getLabel();

    int getChildCount();
}
