package com.salesforce.android.knowledge.ui.internal.home;

import com.salesforce.android.knowledge.ui.internal.AbstractView;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;

import java.util.List;

/**
 * The home screen. Content states: 0 loading, 1 list, 2 error, 3 empty.
 */
public interface HomeView extends AbstractView {
    void setTitle(String title);

    void setCategories(List<DataCategoryInfo> categories);

    void setContentState(int state);
}
