/*
 * Contract the search presenter drives: list contents, the has-more flag, the query text, and one
 * of five content states whose accepted int values are the Content constants.
 */
package com.salesforce.android.knowledge.ui.internal.search;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.internal.AbstractView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

interface SearchView extends AbstractView {
    /**
     * CLASS retention keeps the annotation in class files but not at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface Content {
        int STATE_EMPTY = 0;
        int STATE_NO_RESULTS = 1;
        int STATE_RESULTS = 2;
        int STATE_ERROR = 3;
        int STATE_LOADING = 4;
    }

    void setArticles(List<ArticleSummary> articles);

    void clearArticles();

    void setHasMore(boolean hasMore);

    void setState(@Content int state);

    void setQuery(CharSequence query);
}
