/*
 * Represents one field of a case form, built from a quick-action layout item by fromLayoutItem.
 * The name, label, type, length and options are fixed at construction. The value and the hidden
 * flag can be changed afterwards through setValue and setHidden.
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.response.QuickActionResponse;
import com.salesforce.android.cases.core.internal.util.StringUtils;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseFieldType;
import com.salesforce.android.cases.core.model.PickListOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaseFieldModel implements CaseField {
    private String name;
    private String label;
    private boolean required;
    private boolean readOnly;
    private boolean hidden;
    private CaseFieldType fieldType;
    private int length;
    private String value;
    private List<PickListOption> options;

    public CaseFieldModel(@NonNull String name,
                          @Nullable String label,
                          boolean required,
                          boolean readOnly,
                          boolean hidden,
                          @NonNull CaseFieldType fieldType,
                          int length,
                          String value,
                          List<PickListOption> options) {
        this.name = name;
        this.label = label;
        this.required = required;
        this.readOnly = readOnly;
        this.hidden = hidden;
        this.fieldType = fieldType;
        this.length = length;
        this.value = value;
        this.options = options;
    }

    /**
     * Uses only the first field of the item, so the item must hold at least one field or get(0)
     * throws IndexOutOfBoundsException. Pick-list options are copied only when the type parses to
     * PICK_LIST, and other types get an empty, non-null list. hidden always starts false, and the
     * value passes through StringUtils.normalize before storage.
     */
    public static CaseFieldModel fromLayoutItem(QuickActionResponse.LayoutItem item) {
        QuickActionResponse.Field field = item.getFields().get(0);
        CaseFieldType fieldType = CaseFieldType.fromString(field.getType());
        List<PickListOption> pickListOptions = new ArrayList<>();
        if (fieldType == CaseFieldType.PICK_LIST && field.getPickListOptions().size() > 0) {
            for (QuickActionResponse.PickListOption pickListOption : field.getPickListOptions()) {
                pickListOptions.add(PickListOptionModel.fromOption(pickListOption));
            }
        }
        return new CaseFieldModel(field.getName(), field.getLabel(), item.isRequired(), item.isReadOnly(), false, fieldType, field.getLength(), StringUtils.normalize(field.getValue()), pickListOptions);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Replaces the value with no check against length or read-only state, so callers must enforce
     * those rules themselves.
     */
    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns an empty list when options is null, which only the public constructor can cause.
     * Otherwise it returns the stored list itself, not a copy.
     */
    @Override
    @NonNull
    public List<? extends PickListOption> getPickListOptions() {
        return options == null ? Collections.emptyList() : options;
    }

    @Override
    @Nullable
    public String getLabel() {
        return label;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public CaseFieldType getType() {
        return fieldType;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
}
