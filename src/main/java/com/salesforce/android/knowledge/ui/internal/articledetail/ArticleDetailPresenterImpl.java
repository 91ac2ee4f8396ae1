/*
 * Drives the article detail screen for one article summary. On attach it shows the summary's title
 * and header image, starts the detail request if needed and renders the current state. The inner
 * handler fetches ArticleDetails through the client, stores the result in details and calls update
 * on completion or error, and update maps details and the handler's flags to a content type on
 * whichever view is attached. Views may come and go while the request keeps running, until
 * onDestroy cancels it.
 */
package com.salesforce.android.knowledge.ui.internal.articledetail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.requests.ArticleDetailRequest;
import com.salesforce.android.knowledge.ui.internal.AbstractHandler;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.minimize.MinimizeContext;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Loads an article and shows it: the article, "offline" when it isn't cached and there is no
 * connection, "failed", or "not supported" for an article with no body. The toolbar's share item
 * shares the article's link; its minimize item minimizes the article.
 */
public class ArticleDetailPresenterImpl implements ArticleDetailPresenter {
    private final KnowledgeUIClientImpl client;
    private final ArticleSummary summary;
    /**
     * Null between detach and the next attach; every use checks it, so a result that arrives with
     * no view is kept in details and shown on the next attach.
     */
    @Nullable
    private ArticleDetailView view;
    @Nullable
    private ArticleDetails details;
    /**
     * Set on attach from the image provider; it stays null before the first attach or when the
     * provider has none, and is passed as it is when minimizing.
     */
    @Nullable
    private Drawable headerImage;

    private final AbstractHandler<ArticleDetails> handler = new AbstractHandler<ArticleDetails>() {
        @Override
        protected Async<ArticleDetails> createRequest() {
            // Reads from the cache alone only when a view is attached and the client reports no
            // connection; with no view attached the request is not cache-only.
            return ArticleDetailRequest.fromSummary(summary)
                    .cacheOnly(view != null && !client.isConnected(view.getContext()))
                    .fetch(client.getClient());
        }

        @Override
        public void onResult(Async<?> async, @NonNull ArticleDetails result) {
            // Only stored here; the view is updated once onComplete or onError runs.
            details = result;
        }

        @Override
        public void onError(Async<?> async, @NonNull Throwable error) {
            update();
        }

        @Override
        public void onComplete(Async<?> async) {
            update();
        }
    };

    ArticleDetailPresenterImpl(Builder builder) {
        client = builder.client;
        summary = builder.summary;
    }

    public static Builder builder(KnowledgeUIClientImpl client, ArticleSummary summary) {
        return new Builder(client, summary);
    }

    /**
     * Loaded details are checked first, then failed, then complete; for example a request that
     * completed without a result shows OFFLINE, while one still running shows NONE.
     */
    void update() {
        if (view == null) {
            return;
        }
        if (details != null) {
            view.setArticleTitle(details.getTitle());
            if (details.getBody() == null) {
                view.setContentType(ArticleDetailView.NOT_SUPPORTED);
            } else {
                view.setContentType(ArticleDetailView.ARTICLE);
                view.loadArticleContent(client, details);
            }
        } else if (handler.isFailed()) {
            view.setContentType(ArticleDetailView.FAILED);
        } else if (handler.isComplete()) {
            view.setContentType(ArticleDetailView.OFFLINE);
        } else {
            view.setContentType(ArticleDetailView.NONE);
        }
    }

    @Override
    public void attach(@NonNull ArticleDetailView view) {
        this.view = view;
        view.setArticleTitle(summary.getTitle());
        view.setNavigationIconClose(client.getNavigator().shouldShowCloseIcon());
        headerImage = client.getImageProvider().getArticleImage(view.getContext(), summary);
        if (headerImage != null) {
            view.setHeaderImage(headerImage);
        }
        // Starts only when no run has completed and none is running, so reattaching a view doesn't
        // fetch again, while a failed run, which leaves both flags false, is tried again.
        if (!handler.isComplete() && !handler.isRunning()) {
            handler.start();
        }
        update();
    }

    @Override
    public void detach(@NonNull ArticleDetailView view) {
        // A detach for a view other than the current one is ignored, so a stale detach after a
        // newer attach keeps the newer view.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        handler.cancel();
    }

    @Override
    public void openLink(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void handleMinimizeSelected() {
        client.getMinimizeControl().minimize(MinimizeContext.create(headerImage, summary));
    }

    @Override
    public void loadArticle(ArticleSummary article) {
        client.getNavigator().showArticleDetail(article);
    }

    @Override
    public void onMenuItemSelected() {
        // The shared text is the client's endpoint joined with /articles/ and the summary id, so
        // endpoint E and id A give E/articles/A; the title serves as both the subject and the
        // chooser title.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, summary.getTitle())
                .putExtra(Intent.EXTRA_TEXT, client.getClient().getEndpoint() + "/articles/" + summary.getId());
        startActivity(Intent.createChooser(share, summary.getTitle()));
    }

    /**
     * Without an attached view there is no context to start from, so the intent is dropped.
     */
    private void startActivity(Intent intent) {
        if (view != null) {
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onNavigateUp() {
        client.getNavigator().goBack();
    }

    /**
     * Builds an article detail presenter.
     */
    public static class Builder {
        final KnowledgeUIClientImpl client;
        final ArticleSummary summary;

        Builder(KnowledgeUIClientImpl client, ArticleSummary summary) {
            this.client = client;
            this.summary = summary;
        }

        public ArticleDetailPresenterImpl build() {
            return new ArticleDetailPresenterImpl(this);
        }
    }
}
