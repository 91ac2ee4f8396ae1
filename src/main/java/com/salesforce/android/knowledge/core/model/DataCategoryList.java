package com.salesforce.android.knowledge.core.model;

import java.util.List;

/**
 * The sub-categories of a data category.
 */
public interface DataCategoryList {
    List<DataCategorySummary> getCategories();
}
