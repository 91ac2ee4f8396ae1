/*
 * Builds the article list screen on top of the toolbar binder. createView inflates the layout,
 * binds its views and then attaches the presenter, which pushes the title, icon, articles and
 * more-flag through the setters here. The RecyclerView takes its adapter from an
 * ArticleListController whose Provider is the presenter. It shares one LinearLayoutManager with an
 * InfiniteScrollListener that calls presenter.loadNextPage. setHasMore keeps the loading footer
 * and the listener's enabled state in step, and setContentState picks which of the list, loading
 * and empty views shows. restoreState uses appBar and recyclerView, so bindViews must run before
 * it.
 */
package com.salesforce.android.knowledge.ui.internal.articlelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarViewBinder;
import com.salesforce.android.knowledge.ui.internal.util.DividerDecoration;
import com.salesforce.android.knowledge.ui.internal.util.InfiniteScrollListener;
import com.salesforce.android.knowledge.ui.internal.views.TintedCollapsingToolbarLayout;

import java.util.List;

/**
 * View Binder for a {@link ArticleListView}.
 */
public class ArticleListViewBinder extends ToolbarViewBinder implements ArticleListView {
    final ArticleListPresenter presenter;
    final ArticleListController controller;
    /**
     * Holds the same layout manager the RecyclerView is given in bindViews, so scrolling and
     * load-more refer to one layout.
     */
    private final InfiniteScrollListener scrollListener;

    protected TintedCollapsingToolbarLayout collapsingToolbar;
    protected RecyclerView recyclerView;

    private ImageView headerImage;
    private View rootView;

    private View errorView;
    private View loadingView;
    private View emptyView;
    private AppBarLayout appBar;

    private ArticleListViewBinder(ArticleListPresenter presenter,
                                  ArticleListController controller,
                                  InfiniteScrollListener scrollListener) {
        super(presenter);
        this.presenter = presenter;
        this.controller = controller;
        this.scrollListener = scrollListener;
    }

    /**
     * Creates the view binder.
     */
    public static ArticleListViewBinder create(Context context,
                                               ArticleListPresenter presenter) {
        // The presenter serves as both this view's presenter and the controller's Provider, so
        // clicks and icon lookups from rows reach it.
        return new ArticleListViewBinder(presenter,
                new ArticleListController(presenter),
                InfiniteScrollListener.create(new LinearLayoutManager(context)));
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        // The key "layout_manager_state" must match the one read in restoreState.
        super.saveState(outState);
        // Save recycler view state
        outState.putParcelable("layout_manager_state", recyclerView.getLayoutManager().onSaveInstanceState());
        // Save scroll state
        scrollListener.saveState(outState);
    }

    @Override
    public void restoreState(@NonNull Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // An empty bundle means nothing was saved, so only the superclass restore runs.
        if (savedInstanceState.isEmpty()) {
            return;
        }

        // Grab state
        final Parcelable state =
                savedInstanceState.getParcelable("layout_manager_state");
        scrollListener.restoreState(savedInstanceState);

        // The bar collapses without animation, so a list restored in a scrolled position does not
        // show the bar collapsing.
        if (scrollListener.getScrollY() > 0) {
            // If they was scrolled, lets collapse the app bar.
            appBar.setExpanded(false, false);
        }

        // The saved layout manager state is applied from a runnable posted to the view's queue,
        // not immediately.
        recyclerView
                .post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getLayoutManager().onRestoreInstanceState(state);
                    }
                });
    }

    void bindViews(View view) {
        recyclerView = view.findViewById(R.id.article_list_recycler);
        loadingView = view.findViewById(R.id.article_list_loading);

        headerImage = view.findViewById(R.id.article_list_header_image);
        appBar = view.findViewById(R.id.article_list_app_bar);
        collapsingToolbar = view.findViewById(R.id.article_list_collapsing_toolbar);

        emptyView = view.findViewById(R.id.article_list_empty);
        errorView = view.findViewById(R.id.article_list_error);

        // Load-more events go straight to presenter.loadNextPage, which runs one request at a time
        // and remembers at most one extra load while a request runs.
        scrollListener
                .setThreshold(2)
                .setBehaviorListener(new InfiniteScrollListener.BehaviorListener() {
                    @Override
                    public void onLoadMore() {
                        presenter.loadNextPage();
                    }
                });

        RecyclerView.ItemDecoration decoration =
                new DividerDecoration(ContextCompat.getDrawable(view.getContext(), R.drawable.article_list_divider));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(scrollListener.getLayoutManager());
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addOnScrollListener(scrollListener);

        // Hide all content until the first state is set.
        recyclerView.setVisibility(View.INVISIBLE);
        // errorView is not set here; the first setContentState call hides it if it is visible.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // The extra layout request runs from the view's queue, so it comes after createView has
        // also attached the presenter and the title and icon are set.
        collapsingToolbar.post(new Runnable() {
            @Override
            public void run() {
                collapsingToolbar.requestLayout();
            }
        });
    }

    @Override
    public void setContentState(@Content int content) {
        // States 1, 2 and 3 each show one view. The list turns INVISIBLE and keeps its layout,
        // while the loading and empty views turn GONE. Any other value hides all three.
        recyclerView.setVisibility(content == 1 ? View.VISIBLE : View.INVISIBLE);
        loadingView.setVisibility(content == 2 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(content == 3 ? View.VISIBLE : View.GONE);

        // Any state change hides the error.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }

        // The loading and empty states collapse the app bar with animation; state 1 leaves it as
        // the user left it.
        if (content == 2 || content == 3) {
            appBar.setExpanded(false);
        }
    }

    @Override
    public void refresh() {
        controller.refresh();
    }

    @Override
    public void setIcon(Drawable icon) {
        headerImage.setImageDrawable(icon);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // The footer row and the load-more trigger switch together, so a list with no more pages
        // shows no loading row and asks for no further page.
        controller.setShowFooter(hasMore);
        scrollListener.setEnabled(hasMore);
    }

    @Override
    public void setTitle(String title) {
        collapsingToolbar.setTitle(title);
    }

    @Override
    public Context getContext() {
        // Valid only after createView has set rootView.
        return rootView.getContext();
    }

    @Override
    public void setArticles(List<ArticleSummary> articles) {
        controller.setArticles(articles);
    }

    @Override
    public Toolbar getToolbar() {
        return rootView.findViewById(R.id.article_list_toolbar);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle saved) {
        // Views are bound before attach because the presenter's attach calls setIcon, setTitle,
        // setArticles and setHasMore right away.
        rootView = inflater.inflate(R.layout.article_list, parent, false);
        bindViews(rootView);

        presenter.attach(this);
        return rootView;
    }

    @Override
    public void releaseView() {
        // Scroll listeners are removed before detaching, so no load-more event reaches the
        // presenter after this view has left it.
        recyclerView.clearOnScrollListeners();
        presenter.detach(this);
    }
}
