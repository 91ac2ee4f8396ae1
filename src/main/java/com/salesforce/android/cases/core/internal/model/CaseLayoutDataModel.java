/*
 * Flattens a quick-action layout into one ordered list of case fields. fromResponse walks each row
 * left to right, skips null items and turns each remaining item into a CaseFieldModel. For
 * example, rows [[a, null], [b]] give the fields [a, b].
 */
package com.salesforce.android.cases.core.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.response.QuickActionResponse;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseLayoutData;

import java.util.ArrayList;
import java.util.List;

public class CaseLayoutDataModel implements CaseLayoutData {
    private String name;
    private String label;
    private List<CaseField> fields;

    public CaseLayoutDataModel(@Nullable String name, @Nullable String label, List<CaseField> fields) {
        this.name = name;
        this.label = label;
        this.fields = fields;
    }

    public static CaseLayoutDataModel fromResponse(QuickActionResponse response) {
        List<CaseField> fields = new ArrayList<>();
        for (List<QuickActionResponse.LayoutItem> layoutItem : response.getLayoutRows()) {
            for (QuickActionResponse.LayoutItem item : layoutItem) {
                if (item != null) {
                    fields.add(CaseFieldModel.fromLayoutItem(item));
                }
            }
        }
        return new CaseLayoutDataModel(response.getName(), response.getLabel(), fields);
    }

    @Override
    @Nullable
    public String getLabel() {
        return label;
    }

    @Override
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Returns the stored list directly. It is never null when built by fromResponse, but a list
     * passed to the constructor is returned exactly as given.
     */
    @Override
    @NonNull
    public List<? extends CaseField> getFields() {
        return fields;
    }
}
