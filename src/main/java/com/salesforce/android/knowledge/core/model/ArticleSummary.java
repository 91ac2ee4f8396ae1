package com.salesforce.android.knowledge.core.model;

/**
 * An article as a list shows it.
 */
public interface ArticleSummary {
    String getId();

    String getTitle();

    String getSummary();
}
