package com.salesforce.android.knowledge.ui.internal.articledetail;

import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.ui.KnowledgeUIClient;
import com.salesforce.android.knowledge.ui.internal.AbstractView;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarView;
import com.salesforce.android.service.common.utilities.control.Async;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface for describing an article detail view
 */
interface ArticleDetailView extends AbstractView, ToolbarView {

    /**
     * Set the type of content to show
     *
     * @param contentType of content to show
     */
    void setContentType(@Content int contentType);

    /**
     * Set the hero header image
     *
     * @param image the drawable to show
     */
    void setHeaderImage(@NonNull Drawable image);

    /**
     * Set the article title in the collapsing header
     *
     * @param title to set
     */
    void setArticleTitle(String title);

    /**
     * Set the article content in the web view
     *
     * @param client client containing all information required to load the content into the proper view
     * @param article with the proper content
     */
    Async<Void> loadArticleContent(KnowledgeUIClient client, ArticleDetails article);

    /**
     * Content types to show
     */
    @IntDef(value = {NONE, ARTICLE, OFFLINE, FAILED, NOT_SUPPORTED})
    @Retention(RetentionPolicy.CLASS)
    @interface Content {
    }
    /**
     * Values for the Content IntDef. CLASS retention keeps the annotation out of runtime
     * reflection, so only build-time checks enforce the range. A new value also needs an entry in
     * the IntDef list and a matching view in the binder, or setContentType hides every view.
     */
    int NONE = 0;
    int ARTICLE = 1;
    int OFFLINE = 2;
    int FAILED = 3;
    int NOT_SUPPORTED = 4;
}
