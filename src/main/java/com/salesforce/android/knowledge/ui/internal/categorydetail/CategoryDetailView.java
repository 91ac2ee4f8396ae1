/*
 * Displays a category screen for its presenter: a title and header image, a list built from
 * articles, sub-categories and the more flag, and one of four content states.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.internal.AbstractView;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A category's screen.
 */
public interface CategoryDetailView extends AbstractView, ToolbarView {
    /**
     * 0 loading, 1 list, 2 error, 3 empty.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface Content {
    }

    /**
     * Takes a Content value; the presenter passes 1 only when it has articles or sub-categories.
     */
    void setContentState(@Content int state);

    void setHeaderImage(@NonNull Drawable image);

    void setTitle(String title);

    void showData(List<ArticleSummary> articles, List<DataCategoryInfo> categories, boolean canRequestMoreArticles);
}
