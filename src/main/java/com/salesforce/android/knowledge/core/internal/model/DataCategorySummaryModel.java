package com.salesforce.android.knowledge.core.internal.model;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.internal.http.response.DataCategoryGroupsResponse;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;

/**
 * POJO to express a category.
 */
public class DataCategorySummaryModel implements DataCategorySummary {

    private final String name;
    private final String label;
    /**
     * Counts direct children only, not all descendants.
     */
    private final int childCount;
    /**
     * Null for a top-level category in a group.
     */
    @Nullable
    private final String parentName;

    /**
     * Internal constructor to initialize instance variables.
     *
     * @param name       The name of the category.
     * @param label      The label of the category.
     * @param childCount The count of child data categories within this one.
     */
    /* package private */ DataCategorySummaryModel(String name, String label, int childCount, @Nullable String parentName) {
        this.name = name;
        this.label = label;
        this.childCount = childCount;
        this.parentName = parentName;
    }

    /**
     * Used to create a instance of {@link DataCategorySummaryModel}.
     *
     * @param name       The name of the category.
     * @param label      The label of the category.
     * @param childCount The count of child data categories within this one.
     * @return {@link DataCategorySummaryModel}
     */
    public static DataCategorySummaryModel create(String name, String label, int childCount, String parentName) {
        return new DataCategorySummaryModel(name, label, childCount, parentName);
    }

    /**
     * childCount is set once from the response and does not follow later changes to a tree built
     * from it.
     */
    public static DataCategorySummaryModel fromCategory(DataCategoryGroupsResponse.DataCategory category, String parentName) {
        return create(category.getName(),
                category.getLabel(),
                category.getChildren().size(),
                parentName);
    }

    @Nullable
    public String getParentName() {
        return parentName;
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return label;
    }

}
