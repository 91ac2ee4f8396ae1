/*
 * Row holders for the category detail list, with one subclass for each kind of row: a category, a
 * sub-categories row with no item, a more-articles row and an article. bind stores the item and
 * then calls onBind, which subclasses override to fill the row. Click handlers pass the currently
 * bound item to the shared presenter. Factory methods here build only the article and category
 * holders.
 */
package com.salesforce.android.knowledge.ui.internal.categorydetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.views.ArticleItemView;

public abstract class CategoryDetailViewHolder<T> extends RecyclerView.ViewHolder {
    /**
     * Null until the first bind; afterwards it holds the row's latest item, because holders are
     * recycled.
     */
    @Nullable
    T item;

    private final CategoryDetailPresenter presenter;

    CategoryDetailViewHolder(CategoryDetailPresenter presenter, View view) {
        super(view);
        this.presenter = presenter;
    }

    /**
     * The cast expects the layout's root view to be an ArticleItemView; any other root type throws
     * ClassCastException.
     */
    static CategoryDetailViewHolder.Article createArticleHolder(CategoryDetailPresenter presenter, LayoutInflater inflater, ViewGroup parent) {
        ArticleItemView item = (ArticleItemView) inflater
                .inflate(R.layout.article_list_item, parent, false);
        return new Article(presenter, item);
    }

    static CategoryDetailViewHolder.Category createCategoryHolder(CategoryDetailPresenter presenter, LayoutInflater inflater, ViewGroup parent) {
        View item = inflater
                .inflate(R.layout.kb_ui_category_item, parent, false);
        return new Category(presenter, item);
    }

    @Nullable
    T getItem() {
        return item;
    }

    CategoryDetailPresenter getPresenter() {
        return presenter;
    }

    /**
     * The item must be stored before onBind runs, because onBind reads it through getItem.
     */
    void bind(@NonNull T item) {
        this.item = item;
        onBind();
    }

    /**
     * Does nothing by default; the SubCategories and MoreArticles holders keep this because their
     * item type is Void.
     */
    void onBind() {

    }

    static class Category extends CategoryDetailViewHolder<DataCategoryInfo> implements View.OnClickListener {

        public Category(CategoryDetailPresenter presenter, View item) {
            super(presenter, item);
            // The whole row is clickable, not only the label.
            item.setOnClickListener(this);
        }

        @Override
        void onBind() {
            // Not null here because bind has just stored it; the label view is looked up again on
            // each bind.
            DataCategoryInfo category = getItem();
            TextView title = itemView.findViewById(R.id.category_item_label);
            title.setText(category.getLabel());
        }

        @Override
        public void onClick(View view) {
            // Sends whichever category was bound last; on a recycled row, that is the current one.
            getPresenter().onCategoryClicked(getItem());
        }
    }

    static class SubCategories extends CategoryDetailViewHolder<Void> {
        public SubCategories(CategoryDetailPresenter presenter, View item) {
            super(presenter, item);
        }
    }

    static class MoreArticles extends CategoryDetailViewHolder<Void> implements View.OnClickListener {
        public MoreArticles(CategoryDetailPresenter presenter, View item) {
            super(presenter, item);
            // The whole row triggers a request for more articles; no item is involved.
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getPresenter().onMoreArticlesClicked();
        }
    }

    static class Article extends CategoryDetailViewHolder<ArticleSummary> implements View.OnClickListener {
        Article(CategoryDetailPresenter presenter, ArticleItemView item) {
            super(presenter, item);
            item.setOnClickListener(this);
        }

        @Override
        void onBind() {
            // The article icon is fetched again on each bind, so a recycled row shows the current
            // icon.
            ArticleSummary article = getItem();
            ((ArticleItemView) itemView).bind(article, getPresenter().getArticleIcon(article));
        }

        @Override
        public void onClick(View view) {
            // Sends the article bound last, which is null only if the row was clicked before any
            // bind.
            getPresenter().onArticleClicked(getItem());
        }
    }
}
