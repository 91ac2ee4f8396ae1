/*
 * Gson reads an array of these from the list-view listing, and the repository returns them
 * directly as ListView items, with no conversion.
 */
package com.salesforce.android.cases.core.internal.http.response;

import com.salesforce.android.cases.core.model.ListView;

/**
 * A case list view as the server lists it.
 */
public class ListViewResponse implements ListView {
    private String id;
    private String name;
    private String label;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
