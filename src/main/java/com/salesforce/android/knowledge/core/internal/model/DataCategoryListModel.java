package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.model.DataCategoryList;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO to express a listing of {@link DataCategorySummary}.
 */
public class DataCategoryListModel implements DataCategoryList {

    private final List<DataCategorySummary> categories;

    /**
     * Internal constructor to initialize instance variables.
     *
     * @param categories instances to include in the return.
     */
    /* package private */ DataCategoryListModel(List<DataCategorySummaryModel> categories) {
        // Copying also widens the element type to DataCategorySummary.
        List<DataCategorySummary> list = new ArrayList<>(categories.size());
        list.addAll(categories);
        this.categories = Collections.unmodifiableList(list);
    }

    /**
     * Used to create a instance of {@link DataCategoryListModel}.
     *
     * @param categories to include in response
     * @return {@link DataCategoryListModel}
     */
    public static DataCategoryListModel create(List<DataCategorySummaryModel> categories) {
        return new DataCategoryListModel(categories);
    }


    @Override
    public List<DataCategorySummary> getCategories() {
        return categories;
    }

}
