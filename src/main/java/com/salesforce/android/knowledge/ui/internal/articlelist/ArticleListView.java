package com.salesforce.android.knowledge.ui.internal.articlelist;

import android.graphics.drawable.Drawable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.internal.AbstractView;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Driven by the presenter: setArticles hands over the list shown, and refresh() redraws after the
 * presenter changes that list in place. Only one content state shows at a time, and an error view
 * is hidden by any state change.
 */
public interface ArticleListView extends AbstractView, ToolbarView {

    /**
     * 1 shows the article list, 2 and 3 show the other content views.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Content {
    }

    /**
     * Set the content state of this view.
     *
     * @param content The {@link Content} state to show.
     */
    void setContentState(@Content int content);

    /**
     * Notify the view that documents in the list may have changed.
     */
    void refresh();

    /**
     * Set the grouping icon. This may be null if the grouping's icon could not be resolved.
     *
     * @param icon The drawable to set the icon.
     */
    void setIcon(Drawable icon);

    /**
     * @param hasMore If the view should indicate if there are more items to load or not.
     */
    void setHasMore(boolean hasMore);

    /**
     * Sets the title over the image.
     *
     * @param title The title to set.
     */
    void setTitle(String title);

    /**
     * @param articles the list to display.
     */
    void setArticles(List<ArticleSummary> articles);
}
