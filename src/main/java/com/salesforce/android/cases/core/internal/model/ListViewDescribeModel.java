/*
 * Read by Gson straight from the list-view describe answer and returned as the ListViewDescribe
 * itself; scope and filterCondition come from JSON keys of the same names.
 */
package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.model.ListViewDescribe;

public class ListViewDescribeModel implements ListViewDescribe {
    private String scope;
    private String filterCondition;

    public ListViewDescribeModel(String scope, String filterCondition) {
        this.scope = scope;
        this.filterCondition = filterCondition;
    }

    @Override
    public String getScope() {
        return scope;
    }

    @Override
    public String getFilterCondition() {
        return filterCondition;
    }
}
