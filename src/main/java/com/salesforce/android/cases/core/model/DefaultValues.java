package com.salesforce.android.cases.core.model;

import java.util.Map;

/**
 * Default field values by field name.
 */
public interface DefaultValues {
    Map<String, String> getValues();
}
