package com.salesforce.android.knowledge.core.model;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * An article with its content.
 */
public interface ArticleDetails extends ArticleSummary {
    String getUrlName();

    @Nullable
    String getLanguage();

    @Nullable
    Date getLastModified();

    /** The HTML body, or null for an article type with no body to show. */
    @Nullable
    String getBody();

    @Nullable
    ChatterUser getAuthor();
}
