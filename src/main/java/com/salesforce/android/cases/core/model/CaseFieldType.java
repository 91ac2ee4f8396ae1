package com.salesforce.android.cases.core.model;

/**
 * The kind of a form field, named as the server names it.
 */
public enum CaseFieldType {
    TEXT("string"),
    TEXT_AREA("textarea"),
    PICK_LIST("picklist"),
    EMAIL("email"),
    PHONE("phone"),
    BOOLEAN("boolean"),
    NUMBER("double"),
    DATE("date"),
    UNKNOWN("unknown");

    private final String value;

    CaseFieldType(String value) {
        this.value = value;
    }

    /**
     * The type the server calls value; UNKNOWN for any other name.
     */
    public static CaseFieldType fromString(String value) {
        for (CaseFieldType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
