package com.salesforce.android.knowledge.ui.internal.home;

import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;

/**
 * The presenter of the home screen: the top categories and the way into search.
 */
public interface HomePresenter extends Presenter<HomeView> {
    void onCategoryClicked(DataCategoryInfo category);

    void onSearchClicked();

    void onCloseClicked();
}
