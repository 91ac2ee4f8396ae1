package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.internal.http.response.DataCategoryGroupsResponse;
import com.salesforce.android.knowledge.core.model.DataCategoryGroup;
import com.salesforce.android.knowledge.core.model.DataCategoryTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO to express a {@link DataCategoryGroup}.
 */
public class DataCategoryGroupModel implements DataCategoryGroup {

    private final String name;
    private final String label;
    /**
     * Not copied from the caller; changes to that list show through getCategories.
     */
    private final List<DataCategoryTree> categories;

    /**
     * Internal constructor to initialize instance variables.
     *
     * @param name       name the group.
     * @param label      label for publishing the group.
     * @param categories children for this tree.
     */
    /* package private */ DataCategoryGroupModel(String name, String label, List<DataCategoryTree> categories) {
        this.name = name;
        this.label = label;
        this.categories = categories;
    }

    /**
     * Create an instance of a data category group.
     *
     * @param name       name the group.
     * @param label      label for publishing the group.
     * @param categories children for this tree.
     */
    public static DataCategoryGroupModel create(String name, String label, List<DataCategoryTree> categories) {
        return new DataCategoryGroupModel(name, label, categories);
    }

    /**
     * Each top-level category is built as its own tree with no parent name.
     */
    public static DataCategoryGroupModel fromGroup(DataCategoryGroupsResponse.DataCategoryGroup dataCategoryGroup) {
        List<DataCategoryTree> categoryTrees = new ArrayList<>(dataCategoryGroup.getCategories().size());
        for (DataCategoryGroupsResponse.DataCategory category : dataCategoryGroup.getCategories()) {
            categoryTrees.add(DataCategoryTreeModel.fromCategory(category));
        }
        return create(dataCategoryGroup.getName(),
                dataCategoryGroup.getLabel(),
                categoryTrees);
    }

    @Override
    public List<DataCategoryTree> getCategories() {
        return Collections.unmodifiableList(categories);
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
