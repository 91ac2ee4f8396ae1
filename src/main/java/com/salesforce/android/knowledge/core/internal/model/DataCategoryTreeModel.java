/*
 * Builds a tree of category nodes from a parsed category response, recursing depth-first so each
 * node's summary stores its parent's name. Each child is linked upward by setParent, which removes
 * the node from any earlier parent's child set before adding it to the new one. Callers read
 * children through a read-only view of the live set.
 */
package com.salesforce.android.knowledge.core.internal.model;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.internal.http.response.DataCategoryGroupsResponse;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.core.model.DataCategoryTree;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * POJO to express a tree structure of {@link DataCategorySummary}.
 */
public class DataCategoryTreeModel implements DataCategoryTree {

    private final DataCategorySummaryModel summary;
    /**
     * Insertion-ordered, so children keep the order the response lists them in.
     */
    private final Set<DataCategoryTree> children = new LinkedHashSet<>();
    /**
     * Built once over the same set, so nodes added later by setParent appear in it, yet callers
     * cannot modify it.
     */
    private final Set<DataCategoryTree> childrenView = Collections.unmodifiableSet(children);
    @Nullable
    private DataCategoryTreeModel parent;

    /**
     * Constructor to initialize instance variables.
     *
     * @param summary {@link DataCategorySummary} instance expressed in this tree.
     */
    public DataCategoryTreeModel(DataCategorySummaryModel summary) {
        this.summary = summary;
    }

    public static DataCategoryTreeModel fromCategory(DataCategoryGroupsResponse.DataCategory category) {
        // Roots get a null parent name and no parent node.
        return DataCategoryTreeModel.build(category, null);
    }

    public static DataCategoryTreeModel build(DataCategoryGroupsResponse.DataCategory category, String parentName) {
        DataCategoryTreeModel tree = new DataCategoryTreeModel(DataCategorySummaryModel.fromCategory(category, parentName));
        for (DataCategoryGroupsResponse.DataCategory child : category.getChildren()) {
            DataCategoryTreeModel childTree = build(child, tree.getSummary().getName());
            childTree.setParent(tree);
        }

        return tree;
    }

    @Override
    public DataCategorySummary getSummary() {
        return summary;
    }

    @Override
    @Nullable
    public DataCategoryTree getParent() {
        return parent;
    }

    @Override
    public Set<DataCategoryTree> getChildren() {
        return childrenView;
    }

    public DataCategoryTreeModel setParent(DataCategoryTreeModel parentTree) {
        if (parent != null) {
            // Without this removal, a moved node would stay listed among its old parent's
            // children.
            parent.children.remove(this);
        }

        parentTree.children.add(this);
        parent = parentTree;
        return this;
    }

}
