/*
 * Wraps a field-name-to-value map as DefaultValues, returning the very map it was given, null
 * included.
 */
package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.model.DefaultValues;

import java.util.Map;

public class DefaultValuesModel implements DefaultValues {
    private final Map<String, String> values;

    public DefaultValuesModel(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public Map<String, String> getValues() {
        return values;
    }
}
