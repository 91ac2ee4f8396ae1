/*
 * One field of the create-case form; only its value and hidden flag can be changed, and its other
 * properties are read only.
 */
package com.salesforce.android.cases.core.model;

import java.util.List;

/**
 * One field of the create-case form.
 */
public interface CaseField {
    String getName();

    String getLabel();

    boolean isRequired();

    boolean isReadOnly();

    boolean isHidden();

    void setHidden(boolean hidden);

    CaseFieldType getType();

    int getLength();

    String getValue();

    void setValue(String value);

    List<? extends PickListOption> getPickListOptions();
}
