package com.salesforce.android.cases.core.model;

import java.util.List;

/**
 * The create-case form of a quick action.
 */
public interface CaseLayoutData {
    String getName();

    String getLabel();

    List<? extends CaseField> getFields();
}
