/*
 * Describes the create-case form of a quick action as Gson reads it: a name, a label and a grid of
 * layout rows, where each row is a list of items and each item groups one or more fields under
 * shared required and read-only flags. CaseLayoutDataModel.fromResponse converts it into the
 * public layout data.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.List;

/**
 * The create-case form of a quick action, row by row.
 */
public class QuickActionResponse {
    private String name;
    private String label;
    /**
     * The outer list is the rows in order and each inner list the items of one row; for example
     * [[a, b], [c]] is two rows, the first holding two items.
     */
    private List<List<LayoutItem>> layoutRows;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<List<LayoutItem>> getLayoutRows() {
        return layoutRows;
    }

    public static class LayoutItem {
        private List<Field> fields;
        private boolean required;
        private boolean readOnly;

        public List<Field> getFields() {
            return fields;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isReadOnly() {
            return readOnly;
        }
    }

    public static class Field {
        private String name;
        private String label;
        private String type;
        /**
         * A primitive int, so a field with no length in the JSON reads 0.
         */
        private int length;
        private String value;
        private List<PickListOption> pickListOptions;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public int getLength() {
            return length;
        }

        public String getValue() {
            return value;
        }

        public List<PickListOption> getPickListOptions() {
            return pickListOptions;
        }
    }

    public static class PickListOption {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
