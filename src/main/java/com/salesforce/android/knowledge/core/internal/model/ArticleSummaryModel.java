package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.internal.http.response.ArticlesResponse;
import com.salesforce.android.knowledge.core.model.ArticleSummary;

import java.util.Date;

/**
 * POJO to express an article.
 */
public class ArticleSummaryModel implements ArticleSummary {

    /**
     * Package-visible and not final, so code in this package can change a summary after it is
     * built.
     */
    Date lastModified;
    String language;
    String urlName;
    String id;
    String summary;
    String title;
    String articleType;
    int viewCount;
    double score;

    /**
     * Internal constructor to initialize instance variables.
     *
     * @param id          uniquely identifies this article.
     * @param urlName     url name of the article.
     * @param summary     the summary of the article.
     * @param articleType the type of the article.
     * @param viewCount   the view count of the article.
     * @param score       the score of the article.
     */
    ArticleSummaryModel(String id,
                        String urlName,
                        String title,
                        String summary,
                        String language,
                        String articleType,
                        int viewCount,
                        double score,
                        Date lastModified) {
        this.id = id;
        this.urlName = urlName;
        this.title = title;
        this.summary = summary;
        this.language = language;
        this.articleType = articleType;
        this.viewCount = viewCount;
        this.score = score;
        this.lastModified = lastModified;
    }

    /**
     * Create an instance of an article summary.
     *
     * @param id          uniquely identifies this article.
     * @param urlName     url name of the article.
     * @param summary     the summary of the article.
     * @param articleType the type of the article.
     * @param viewCount   the view count of the article.
     * @param score       the score of the article.
     */
    public static ArticleSummaryModel create(
            String id,
            String urlName,
            String title,
            String summary,
            String language,
            String articleType,
            int viewCount,
            double score,
            Date lastModified) {
        return new ArticleSummaryModel(id, urlName, title, summary, language, articleType, viewCount, score, lastModified);
    }

    /* package private */ static ArticleSummaryModel fromArticle(ArticlesResponse.Article article) {
        return create(
                article.getId(),
                article.getUrlName(),
                article.getTitle(),
                article.getSummary(),
                article.getLanguage(),
                article.getArticleType(),
                article.getViewCount(),
                article.getScore(),
                article.getLastModified()
        );
    }

    /**
     * Quick way to look up an article's URL Name
     *
     * @return URL name of an article.
     */
    public String getUrlName() {
        return urlName;
    }

    /**
     * Quick way to look up an article's last-modified date
     *
     * @return {@link Date} the article was last modified on
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * Quick way to look up an article's language
     *
     * @return Article's language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Two summaries are equal when their ids match, whatever their other fields or implementing
     * class. The other side's id must not be null, since equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArticleSummary) {
            return (((ArticleSummary) obj).getId().equals(this.id));
        } else {
            return false;
        }
    }

    /**
     * Built from the id alone, so summaries that are equal hash alike.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Quick way to look up an article's type
     *
     * @return Article type
     */
    public String getArticleType() {
        return articleType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Quick way to look up an article's view count
     *
     * @return View count
     */
    public int getViewCount() {
        return viewCount;
    }

    /**
     * Quick way to look up an article's score
     *
     * @return Score
     */
    public double getScore() {
        return score;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Only the title is shown, so summaries that share a title print the same.
     */
    @Override
    public String toString() {
        return "ArticleSummary[" + title + "]";
    }
}
