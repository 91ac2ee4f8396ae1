/*
 * Builds the view binder that matches a presenter's concrete type, so the navigator can show
 * whichever scene is on top of the stack.
 */
package com.salesforce.android.knowledge.ui.internal.navigation;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.salesforce.android.knowledge.ui.internal.ViewBinder;
import com.salesforce.android.knowledge.ui.internal.articledetail.ArticleDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.articledetail.ArticleDetailViewBinder;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListPresenter;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListViewBinder;
import com.salesforce.android.knowledge.ui.internal.categorydetail.CategoryDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.categorydetail.CategoryDetailViewBinder;
import com.salesforce.android.knowledge.ui.internal.home.HomePresenter;
import com.salesforce.android.knowledge.ui.internal.home.HomeViewBinder;
import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;
import com.salesforce.android.knowledge.ui.internal.search.SearchPresenter;
import com.salesforce.android.knowledge.ui.internal.search.SearchViewBinder;

public class ViewBinderFactory {
    public ViewBinder createBinder(Context context, Presenter<?> presenter) {
        // Chooses by instanceof in a fixed order. Any presenter type not listed here, including
        // null, ends in IllegalArgumentException, so each new scene type needs its own branch.
        if (presenter instanceof HomePresenter) {
            // Home, article list and search binders receive the context; the article detail and
            // category detail binders do not.
            return HomeViewBinder.create(context, (HomePresenter) presenter);
        } else if (presenter instanceof ArticleDetailPresenter) {
            return ArticleDetailViewBinder.create((ArticleDetailPresenter) presenter);
        } else if (presenter instanceof ArticleListPresenter) {
            return ArticleListViewBinder.create(context, (ArticleListPresenter) presenter);
        } else if (presenter instanceof CategoryDetailPresenter) {
            return CategoryDetailViewBinder.create((CategoryDetailPresenter) presenter);
        } else if (presenter instanceof SearchPresenter) {
            // Only the search binder also gets the system input method manager, which is looked up
            // from the given context.
            return SearchViewBinder.create(context,
                    (SearchPresenter) presenter,
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        } else {
            throw new IllegalArgumentException("Unknown Presenter type");
        }
    }
}
