package com.salesforce.android.knowledge.core.model;

import java.util.List;

/**
 * One page of articles.
 */
public interface ArticleList {
    List<ArticleSummary> getArticles();

    boolean hasMore();

    /** Whether the page may be followed by another: it was full. */
    boolean mayHaveMore();

    boolean isMetaPresent();
}
