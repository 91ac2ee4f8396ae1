package com.salesforce.android.cases.core.model;

/**
 * The text of a case feed element.
 */
public interface Body {
    String getText();

    boolean isTruncated();
}
