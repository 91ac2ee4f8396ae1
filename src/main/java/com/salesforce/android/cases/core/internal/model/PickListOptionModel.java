/*
 * An unchanging label and value pair for one pick-list choice, exposed as PickListOption.
 */
package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.internal.http.response.QuickActionResponse;
import com.salesforce.android.cases.core.model.PickListOption;

public class PickListOptionModel implements PickListOption {
    private final String label;
    private final String value;

    public PickListOptionModel(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Copies the label and value out of the wire option at once; a null option throws
     * NullPointerException.
     */
    public static PickListOptionModel fromOption(QuickActionResponse.PickListOption option) {
        return new PickListOptionModel(option.getLabel(), option.getValue());
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getValue() {
        return value;
    }
}
