/*
 * Its map, stored and returned as the same object, is wrapped unchanged in a DefaultValuesModel by
 * HttpRemoteRepository.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Map;

/**
 * Default field values; DefaultValuesResponseAdapter fills them.
 */
public class DefaultValuesResponse {
    private Map<String, String> values;

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
