package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.internal.http.response.DataCategoryGroupsResponse;
import com.salesforce.android.knowledge.core.model.DataCategoryGroup;
import com.salesforce.android.knowledge.core.model.DataCategoryGroupList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * POJO to express a listing of {@link DataCategoryGroup}
 */
public class DataCategoryGroupListModel implements DataCategoryGroupList {

    private final List<DataCategoryGroup> groups;

    /**
     * Internal constructor to initialize instance variables.
     *
     * @param groups instance variable.
     */
    DataCategoryGroupListModel(List<DataCategoryGroup> groups) {
        this.groups = groups;
    }

    /**
     * Create a {@link DataCategoryGroupList} providing the array of {@link DataCategoryGroup}.
     *
     * @param groups The {@link DataCategoryGroup}s to include in the list.
     * @return A new {@link DataCategoryGroupList}.
     */
    public static DataCategoryGroupList of(DataCategoryGroup... groups) {
        return new DataCategoryGroupListModel(Arrays.asList(groups));
    }

    /**
     * Create a {@link DataCategoryGroupList} from the given list of {@link DataCategoryGroup}.
     *
     * @param groups The {@link DataCategoryGroup}s to include in the list.
     * @return A new {@link DataCategoryGroupList}.
     */
    public static DataCategoryGroupList wrap(List<DataCategoryGroup> groups) {
        return new DataCategoryGroupListModel(groups);
    }

    /**
     * Groups keep the response order; each one is converted with its full category trees.
     */
    public static DataCategoryGroupList fromResponse(DataCategoryGroupsResponse response) {
        List<DataCategoryGroupsResponse.DataCategoryGroup> responseGroups = response.getGroups();
        List<DataCategoryGroup> groups = new ArrayList<>(responseGroups.size());
        for (DataCategoryGroupsResponse.DataCategoryGroup group : responseGroups) {
            groups.add(DataCategoryGroupModel.fromGroup(group));
        }

        return new DataCategoryGroupListModel(groups);
    }

    @Override
    public List<DataCategoryGroup> getGroups() {
        return groups;
    }
}
