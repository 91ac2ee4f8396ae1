package com.salesforce.android.knowledge.core.model;

import java.util.List;

/**
 * A group of data category trees.
 */
public interface DataCategoryGroup {
    List<DataCategoryTree> getCategories();

    String getLabel();

    String getName();
}
