/*
 * Turns a parsed ArticleDetailsResponse into the public ArticleDetails model. The listed-article
 * fields go to the ArticleSummaryModel constructor, while the body and author are kept here, with
 * the author converted through ChatterUserModel.fromUser.
 */
package com.salesforce.android.knowledge.core.internal.model;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.internal.http.response.ArticleDetailsResponse;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ChatterUser;

/**
 * POJO to express an article with its content.
 */
public class ArticleDetailsModel extends ArticleSummaryModel implements ArticleDetails {
    @Nullable
    private final String body;
    @Nullable
    private final ChatterUser author;

    private ArticleDetailsModel(ArticleDetailsResponse article) {
        super(article.getId(), article.getUrlName(), article.getTitle(), article.getSummary(), article.getLanguage(),
                article.getArticleType(), article.getViewCount(), article.getScore(), article.getLastModified());
        body = article.getBody();
        // The null check keeps fromUser from being called for a missing author; the model's author
        // is then null, which ArticleDetails allows.
        author = article.getAuthor() == null ? null : ChatterUserModel.fromUser(article.getAuthor());
    }

    /**
     * The only way to build the model, since the constructor is private.
     */
    public static ArticleDetailsModel fromResponse(ArticleDetailsResponse response) {
        return new ArticleDetailsModel(response);
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Nullable
    @Override
    public ChatterUser getAuthor() {
        return author;
    }
}
