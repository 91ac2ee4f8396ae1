package com.salesforce.android.cases.core.model;

import java.util.Map;

/**
 * A case to create: field values by field name, such as the values of a filled create-case form.
 */
public class CreateCaseRecord {
    private final Map<String, String> fields;

    public CreateCaseRecord(Map<String, String> fields) {
        this.fields = fields;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
