/*
 * Search screen presenter contract: lifecycle, query changes, paging, and the article list
 * controller's callbacks.
 */
package com.salesforce.android.knowledge.ui.internal.search;

import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListController;
import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;

public interface SearchPresenter extends Presenter<SearchView>,
                                         ArticleListController.Provider {
    void onQueryChanged(CharSequence query);

    void loadMore();
}
