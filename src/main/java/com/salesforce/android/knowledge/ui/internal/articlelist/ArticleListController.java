/*
 * Adapts a list of article summaries for a RecyclerView and can add a loading row after the last
 * article. The owner supplies the list through setArticles and switches the loading row on or off
 * through setShowFooter. Item count, ids and view types all treat the position equal to the
 * article count as that row. onCreateViewHolder inflates a layout for each row type, and
 * onBindViewHolder fills article rows through the Provider given to the constructor, which also
 * receives clicks.
 */
package com.salesforce.android.knowledge.ui.internal.articlelist;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.util.ListController;
import com.salesforce.android.knowledge.ui.internal.views.ArticleItemView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

/**
 * {@link ListController} for a list of {@link ArticleSummary}s.
 */
public class ArticleListController extends ListController<RecyclerView.ViewHolder> {

    /**
     * 0 for an article item, 1 for the loading footer.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ItemType {
    }

    /**
     * Provide events to {@link ArticleListController}.
     */
    public interface Provider {

        /**
         * Callback when an {@link ArticleListController} item is clicked.
         *
         * @param articleSummary The {@link ArticleSummary} clicked on
         */
        void onArticleClicked(ArticleSummary articleSummary);

        /**
         * Get the {@link Drawable} for an article.
         *
         * @param articleSummary The {@link ArticleSummary} to calculate the icon for.
         * @return A {@link Drawable} or null.
         */
        @Nullable
        Drawable getArticleIcon(ArticleSummary articleSummary);
    }

    /**
     * Starts empty, so the count is 0, or 1 with the footer, before any list arrives; setArticles
     * keeps the caller's list object itself, not a copy, so later changes to it are read on the
     * next count or bind.
     */
    private List<ArticleSummary> articles = Collections.emptyList();
    /**
     * True while the loading row is counted; changed only through setShowFooter, so each change is
     * paired with an adapter notification.
     */
    private boolean showFooter;
    final Provider provider;

    public ArticleListController(Provider provider) {
        this.provider = provider;
        // Stable ids let the adapter match rows across refreshes by getItemId instead of by
        // position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return articles.size() + (showFooter ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // With 10 articles, position 10 is the footer; it gets the layout resource id as a
        // constant id, while articles use the hash of their own id.
        if (position == articles.size()) {
            // Must be the loading view.
            return R.layout.article_list_loading_item;
        } else {
            return articles.get(position).getId().hashCode();
        }
    }

    @Override
    public @ItemType
    int getItemViewType(int position) {
        // Same footer test as getItemId: the position one past the last article is type 1, and
        // every other position is type 0.
        if (position == articles.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        @ItemType int itemType = getItemViewType(position);

        // Only article rows need data; a footer holder of type 1 is left as inflated.
        switch (itemType) {
            case 0:
                final ArticleSummary article = articles.get(position);
                final ArticleItemView itemView = (ArticleItemView) holder.itemView;
                itemView.bind(article, provider.getArticleIcon(article));
                // The listener captures this position's article, and a recycled view gets a new
                // listener on each bind, so it always reports the article last bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onArticleClicked(article);
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @ItemType int viewType) {
        // Rows are inflated with attachToRoot false because RecyclerView adds them itself; an
        // unknown type ends in IllegalArgumentException.
        switch (viewType) {
            case 0:
                final View itemView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item, parent, false);
                return new ArticleListController.ViewHolder(itemView);
            case 1:
                final View loadingView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_loading_item, parent, false);
                return new ArticleListController.ViewHolder(loadingView);
            default:
                throw new IllegalArgumentException("Unknown item type");
        }
    }

    public void setArticles(List<ArticleSummary> articles) {
        this.articles = articles;
        refresh();
    }

    public void setShowFooter(boolean showFooter) {
        // The footer sits at index articles.size(), e.g. 10 with ten articles, so that index is
        // the one inserted or removed.
        final int currentCount = this.articles.size();

        // Only a real change notifies, and passing the current value does nothing; on insert the
        // flag is set before notifying, on removal it is cleared after.
        if (showFooter && !this.showFooter) {
            // Setting on, and not currently showing.
            this.showFooter = true;
            getAdapter().notifyItemInserted(currentCount);
        } else if (!showFooter && this.showFooter) {
            // Setting off, and currently showing.
            getAdapter().notifyItemRemoved(currentCount);
            this.showFooter = false;
        }
    }

    /**
     * One holder class serves both row types, which are told apart by view type, not by holder
     * class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
