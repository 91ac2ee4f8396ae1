package com.salesforce.android.cases.core.model;

import java.util.List;

/**
 * The feed of a case, newest element first.
 */
public interface CaseFeed {
    String getId();

    String getName();

    String getUrl();

    List<? extends Element> getElements();
}
