package com.salesforce.android.knowledge.core.model;

import java.util.List;

/**
 * The data category groups.
 */
public interface DataCategoryGroupList {
    List<DataCategoryGroup> getGroups();
}
