/*
 * Renders the article detail screen and sends user actions to its presenter. createView inflates
 * the layout, binds the child views and then attaches the presenter. releaseView detaches the
 * presenter and releases the web view. Between those two calls the presenter drives the screen
 * through setContentType, setHeaderImage, setArticleTitle and loadArticleContent. setContentType
 * makes one of five panes visible and collapses the app bar unless the article pane is shown. Link
 * taps in the web view, article selection and the minimize menu item are forwarded to the
 * presenter, and an error switches to the failed pane.
 */
package com.salesforce.android.knowledge.ui.internal.articledetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.ArticleWebView;
import com.salesforce.android.knowledge.ui.ArticleWebViewConfiguration;
import com.salesforce.android.knowledge.ui.KnowledgeUIClient;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.toolbar.ToolbarViewBinder;
import com.salesforce.android.knowledge.ui.internal.views.TintedCollapsingToolbarLayout;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

 /**
 * The implementation of a {@link ArticleDetailView} that shows an article in a WebView
 */
public class ArticleDetailViewBinder extends ToolbarViewBinder implements ArticleDetailView, ArticleWebView.OnLinkSelectedListener {

    protected static final ServiceLogger logger = ServiceLogging.getLogger(ArticleDetailViewBinder.class);

    /**
     * Kept with its specific type, alongside the copy given to the superclass, so calls like
     * openLink, loadArticle and handleMinimizeSelected are available.
     */
    private final ArticleDetailPresenter presenter;

    // UI elements to bind to
    private View rootView;
    /**
     * All view fields stay null until bindViews runs from createView, so no setter may be called
     * before the view is created.
     */
    private AppBarLayout appBarLayout;
    protected TintedCollapsingToolbarLayout collapsingToolbar;
    private ImageView headerImage;
    private View headerBackground;
    private ArticleWebView webView;
    private View emptyView;
    private View offlineView;
    private View failedView;
    private View unsupportedView;

    /**
     * Private, so instances come from create.
     */
    private ArticleDetailViewBinder(ArticleDetailPresenter presenter) {
        super(presenter);
        this.presenter = presenter;
    }

    /**
     * Create a ArticleDetailViewBinder
     *
     * @param presenter backing this view
     * @return a new instance of {@link ArticleDetailViewBinder}
     */
    public static ArticleDetailViewBinder create(ArticleDetailPresenter presenter) {
        return new ArticleDetailViewBinder(presenter);
    }

    void bindViews(View view) {
        // Bind View Elements
        appBarLayout = view.findViewById(R.id.article_detail_app_bar);
        collapsingToolbar = view.findViewById(R.id.article_detail_collapsing_toolbar);
        headerBackground = view.findViewById(R.id.article_detail_header_background);
        headerImage = view.findViewById(R.id.article_detail_header_image);
        emptyView = view.findViewById(R.id.article_detail_loading);
        offlineView = view.findViewById(R.id.article_detail_offline);
        failedView = view.findViewById(R.id.article_detail_error);
        unsupportedView = view.findViewById(R.id.article_detail_not_supported);

        webView = view.findViewById(R.id.article_detail_web_view);
        // Registers this binder so that links tapped in the article reach onLinkSelected and then
        // the presenter.
        webView.setOnLinkSelectedListener(this);

        // Request another layout pass of the collapsing toolbar once it is attached
        collapsingToolbar.post(new Runnable() {
            @Override
            public void run() {
                collapsingToolbar.requestLayout();
            }
        });
    }

    @Override
    public void setContentType(@Content int contentType) {
        // Each pane is tested against the constant on its own, so exactly one pane is visible for
        // a known constant. For example, OFFLINE shows only offlineView and hides the web view,
        // loading, failed and unsupported panes.
        webView.setVisibility(contentType == ARTICLE ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(contentType == NONE ? View.VISIBLE : View.GONE);
        offlineView.setVisibility(contentType == OFFLINE ? View.VISIBLE : View.GONE);
        failedView.setVisibility(contentType == FAILED ? View.VISIBLE : View.GONE);
        unsupportedView.setVisibility(contentType == NOT_SUPPORTED ? View.VISIBLE : View.GONE);

        // Collapse the AppBarLayout when the web view is not shown
        if (webView.getVisibility() != View.VISIBLE) {
            appBarLayout.setExpanded(false);
        }
    }

    @Override
    public void setHeaderImage(@NonNull Drawable image) {
        headerImage.setImageDrawable(image);
        headerBackground.setBackgroundResource(R.drawable.article_header_background);
        // Expands the app bar so the header image becomes visible, undoing a collapse made by
        // setContentType.
        appBarLayout.setExpanded(true);
    }

    @Override
    public void onLinkSelected(Uri link) {
        presenter.openLink(link);
    }

    @Override
    public Context getContext() {
        // Depends on rootView, so it is only valid after createView has run.
        return rootView.getContext();
    }

    @Override
    public void setArticleTitle(String title) {
        collapsingToolbar.setTitle(title);
    }

    @Override
    public void onError(Throwable error) {
        // Only the message is logged; any error ends with the failed pane shown.
        logger.warn("Could not open selected link {}", error.getMessage());
        setContentType(FAILED);
    }

    @Override
    public Async<Void> loadArticleContent(KnowledgeUIClient client, ArticleDetails article) {
        // A fresh configuration is built on every call from the client's CSS and JS providers. The
        // web view's Async is returned unchanged, so the caller sees load completion or failure.
        ArticleWebViewConfiguration configuration = new ArticleWebViewConfiguration.Builder(client.getClient())
                .setCssProvider(client.getCssProvider())
                .setJsProvider(client.getJsProvider())
                .build();
        return webView.loadArticle(article, configuration);
    }

    @Override
    public void onArticleSelected(ArticleSummary article) {
        presenter.loadArticle(article);
    }

     @Override
     public Toolbar getToolbar() {
         // Looked up from rootView on each call, so it requires createView to have run.
         return rootView.findViewById(R.id.article_detail_toolbar);
     }

     @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
        // The superclass menu items are inflated first, and the minimize item is added after them.
        super.createMenu(menu, inflater);
        inflater.inflate(R.menu.kb_ui_menu_minimize, menu);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
         this.rootView = inflater.inflate(R.layout.kb_ui_article_detail, container, false);
         // The views are bound before the presenter is attached, so the presenter can call setters
         // such as setContentType during attach.
         bindViews(rootView);
         presenter.attach(this);
        return rootView;
    }

    @Override
    public void releaseView() {
        // The presenter is detached before the web view is released, so the presenter does not
        // drive a web view that has already been released.
        presenter.detach(this);
        webView.release();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The minimize item is consumed here; any other id goes to the superclass, which decides
        // the result.
        if (id == R.id.minimize_menu_item) {
            presenter.handleMinimizeSelected();
            return true;
        }
        return super.onMenuItemSelected(item);
    }
}
