/*
 * Adapts a category screen's data to RecyclerView rows in a fixed order: the articles, one
 * optional more-articles row, one sub-category header when there are sub-categories, then the
 * sub-categories. Each setter stores its value and calls refresh. The position arithmetic in
 * getItemViewType and onBindViewHolder both depend on this same order.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.util.ListController;

import java.util.Collections;
import java.util.List;

/**
 * The rows of a category's screen: its first articles, "more articles" when there are more,
 * then a header and the sub-categories.
 */
public class CategoryDetailListController extends ListController<CategoryDetailViewHolder> {
    private static final int ARTICLE = 0;
    private static final int MORE_ARTICLES = 1;
    private static final int SUB_CATEGORIES = 2;
    private static final int CATEGORY = 3;

    private final CategoryDetailPresenter presenter;
    private List<ArticleSummary> articles = Collections.emptyList();
    private List<DataCategoryInfo> categories = Collections.emptyList();
    private boolean moreArticles;

    private CategoryDetailListController(CategoryDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public static CategoryDetailListController create(CategoryDetailPresenter presenter) {
        return new CategoryDetailListController(presenter);
    }

    public void setArticles(List<ArticleSummary> articles) {
        this.articles = articles;
        refresh();
    }

    public void setCategories(List<DataCategoryInfo> categories) {
        this.categories = categories;
        refresh();
    }

    public void setMoreArticlesAvailable(boolean moreArticles) {
        this.moreArticles = moreArticles;
        refresh();
    }

    /**
     * The more row exists only when more articles are available, and the header only when the
     * category list is non-empty, so each count is 0 or 1.
     */
    private int moreCount() {
        return moreArticles ? 1 : 0;
    }

    private int headerCount() {
        return categories.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 3 articles, more available and 2 sub-categories give 3 + 1 + 1 + 2 = 7 rows.
        return articles.size() + moreCount() + headerCount() + categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < articles.size()) {
            return ARTICLE;
        }
        position -= articles.size();
        if (position < moreCount()) {
            return MORE_ARTICLES;
        }
        // After the article rows are removed, the remaining offset is tested against the more row
        // and then the header. In the example above, position 4 becomes 1, then 0 after the more
        // row, so it is the header; positions 5 and 6 are sub-categories.
        return position - moreCount() < headerCount() ? SUB_CATEGORIES : CATEGORY;
    }

    @Override
    public CategoryDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ARTICLE:
                return CategoryDetailViewHolder.createArticleHolder(presenter, inflater, parent);
            case MORE_ARTICLES:
                return new CategoryDetailViewHolder.MoreArticles(presenter,
                        inflater.inflate(R.layout.kb_ui_more_articles, parent, false));
            case SUB_CATEGORIES:
                return new CategoryDetailViewHolder.SubCategories(presenter,
                        inflater.inflate(R.layout.kb_ui_sub_categories, parent, false));
            default:
                return CategoryDetailViewHolder.createCategoryHolder(presenter, inflater, parent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(CategoryDetailViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Only article and category rows carry data; the more row and the header take only the
        // presenter, which is passed to them at creation.
        if (type == ARTICLE) {
            holder.bind(articles.get(position));
        } else if (type == CATEGORY) {
            // The sub-category index subtracts every row before it: position 5 in the example
            // gives 5 - 3 - 1 - 1 = 0.
            holder.bind(categories.get(position - articles.size() - moreCount() - headerCount()));
        }
    }
}
