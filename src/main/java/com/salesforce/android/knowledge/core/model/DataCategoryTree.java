package com.salesforce.android.knowledge.core.model;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * A data category with its parent and children.
 */
public interface DataCategoryTree {
    DataCategorySummary getSummary();

    @Nullable
    DataCategoryTree getParent();

    Set<DataCategoryTree> getChildren();
}
