/*
 * Holds the category groups as parsed from the server, each with a tree of categories nested
 * through children lists. Every list getter returns an empty list in place of a missing one, so a
 * walk down the tree needs no null checks, and a leaf is a category whose getChildren is empty.
 */
package com.salesforce.android.knowledge.core.internal.http.response;

import java.util.Collections;
import java.util.List;

/**
 * Data category groups with their category trees as the server sends them.
 */
public class DataCategoryGroupsResponse {
    private List<DataCategoryGroup> groups;

    public List<DataCategoryGroup> getGroups() {
        return groups == null ? Collections.<DataCategoryGroup>emptyList() : groups;
    }

    /**
     * A group and its top categories.
     */
    public static class DataCategoryGroup {
        String name;
        String label;
        List<DataCategory> categories;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public List<DataCategory> getCategories() {
            return categories == null ? Collections.<DataCategory>emptyList() : categories;
        }
    }

    /**
     * A category and its children.
     */
    public static class DataCategory {
        String name;
        String label;
        /**
         * Same type as the node, so the tree can be any depth; null for a leaf in the raw data.
         */
        List<DataCategory> children;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public List<DataCategory> getChildren() {
            return children == null ? Collections.<DataCategory>emptyList() : children;
        }
    }
}
