/*
 * Holds one page of listed articles and an optional paging block as parsed from the server,
 * exposed through getters only. The list getter turns a missing list into an empty one, so callers
 * can iterate without a null check.
 */
package com.salesforce.android.knowledge.core.internal.http.response;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A page of articles as the server sends it.
 */
public class ArticlesResponse {
    /**
     * May be null when the response has no articles field; read it through getArticles, which
     * returns an empty list in that case.
     */
    private List<Article> articles;
    /**
     * Null when the server sends no paging block, so callers must check it before reading the
     * total.
     */
    @Nullable
    private Meta meta;

    public List<Article> getArticles() {
        return articles == null ? Collections.<Article>emptyList() : articles;
    }

    @Nullable
    public Meta getMeta() {
        return meta;
    }

    /**
     * The paging block: how many articles match in all.
     */
    public static class Meta {
        /**
         * The count of matching articles across all pages, not the size of this page; it stays 0
         * when never set.
         */
        int total;

        public int getTotal() {
            return total;
        }
    }

    /**
     * One article of the page.
     */
    public static class Article {
        String id;
        String urlName;
        String title;
        String summary;
        String language;
        String articleType;
        int viewCount;
        double score;
        Date lastModified;

        public String getId() {
            return id;
        }

        public String getUrlName() {
            return urlName;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getLanguage() {
            return language;
        }

        public String getArticleType() {
            return articleType;
        }

        public int getViewCount() {
            return viewCount;
        }

        public double getScore() {
            return score;
        }

        public Date getLastModified() {
            return lastModified;
        }
    }
}
