package com.salesforce.android.knowledge.core.internal.model;

import com.salesforce.android.knowledge.core.internal.http.response.ArticlesResponse;
import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO to express a listing of articles.
 */
public class ArticleListModel implements ArticleList {

    /**
     * Read-only copy, so later changes to the list passed in do not show here.
     */
    private final List<ArticleSummary> articles;
    private final int pageSize;
    private final boolean hasMore;
    private final Meta meta;

    /**
     * Internal constructor using a provided {@link ArticleListRequest}.
     *
     * @param request originating {@link ArticleListRequest}.
     * @param articles the articles that were returned.
     */
    private ArticleListModel(ArticleListRequest request,
                             List<ArticleSummaryModel> articles,
                             boolean hasMore, Meta meta) {
        // Copying also widens the element type from ArticleSummaryModel to ArticleSummary.
        List<ArticleSummary> list = new ArrayList<>(articles.size());
        list.addAll(articles);
        this.articles = Collections.unmodifiableList(list);
        // Only the page size is kept from the request.
        this.pageSize = request.getPageSize();
        this.hasMore = hasMore;
        this.meta = meta;
    }

    /**
     * Create an instance of an ArticleListModel.
     *
     * @param request originating {@link ArticleListRequest}.
     * @param articles the articles to include.
     * @return a new {@link ArticleListModel}.
     */
    public static ArticleListModel create(ArticleListRequest request, List<ArticleSummaryModel> articles, boolean hasMore, Meta meta) {
        return new ArticleListModel(request, articles, hasMore, meta);
    }


    /**
     * Articles keep the response order. Meta presence only records whether the response carried a
     * meta block; of its contents only the total is read, to tell whether a later page exists.
     */
    public static ArticleListModel fromResponse(ArticleListRequest request, ArticlesResponse articlesResponse) {
        List<ArticlesResponse.Article> responseArticles = articlesResponse.getArticles();
        List<ArticleSummaryModel> summaries = new ArrayList<>(responseArticles.size());
        for (ArticlesResponse.Article article : responseArticles) {
            summaries.add(ArticleSummaryModel.fromArticle(article));
        }
        ArticlesResponse.Meta responseMeta = articlesResponse.getMeta();
        boolean hasMore = responseMeta != null && request.getPage() * request.getPageSize() < responseMeta.getTotal();
        boolean metaPresent = responseMeta != null;
        return ArticleListModel.create(request, summaries, hasMore, new Meta(metaPresent));
    }

    @Override
    public List<ArticleSummary> getArticles() {
        return articles;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public boolean mayHaveMore() {
        return articles.size() >= pageSize;
    }

    /**
     * Throws if the list was created with a null Meta.
     */
    @Override
    public boolean isMetaPresent() {
        return meta.isPresent();
    }

    /**
     * Holds only whether meta was present.
     */
    static public class Meta {
        private final boolean present;

        public Meta(boolean present) {
            this.present = present;
        }

        public boolean isPresent() {
            return present;
        }
    }

}
