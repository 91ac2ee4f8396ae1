/*
 * Displays a knowledge article as HTML and routes what happens in the page back to the host.
 * loadArticle stores the article and configuration, installs an ArticleDetailWebClient whose
 * callbacks land in ArticleWebViewResultsListener, and loads the rendered HTML. It returns an
 * Async that the content-ready callback completes or that detaching cancels. A clicked link opens
 * a browser, fetches the linked article through the client, or goes to the OnLinkSelectedListener.
 * onTouchEvent splits vertical drags between the page and a nested scrolling parent.
 */
package com.salesforce.android.knowledge.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.requests.ArticleDetailRequest;
import com.salesforce.android.knowledge.ui.internal.articlewebview.ArticleDetailRenderer;
import com.salesforce.android.knowledge.ui.internal.articlewebview.ArticleDetailWebClient;
import com.salesforce.android.knowledge.ui.internal.util.Connectivity;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An HTML WebView used for displaying Service Cloud Knowledge articles.
 */
public class ArticleWebView extends WebView {

    protected ArticleWebViewConfiguration articleConfiguration;
    private ArticleDetails articleDetails;
    /**
     * Replaced by each loadArticle call; it is set back to null once completed or when the view
     * detaches.
     */
    BasicAsync<Void> pendingLoad;
    WebResourceErrorListener resourceErrorListener;
    /**
     * Read by the emit methods and by link handling; while it is null, clicked links open in an
     * external activity instead.
     */
    @Nullable
    protected OnLinkSelectedListener linkListener;

    /**
     * {@inheritDoc}
     */
    public ArticleWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public ArticleWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this the nested scroll calls in onTouchEvent have no effect, since View
        // dispatches them only while nested scrolling is enabled.
        setNestedScrollingEnabled(true);
    }

    // Nested scrolling support so the WebView cooperates with a nested scrolling parent.
    private int nestedScrollOffset;
    private int lastTouchY;
    /**
     * Reused for every dispatch. Index 1 holds the vertical value: scrollConsumed holds what the
     * parent consumed, and scrollOffset holds how far this view moved in its window.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    private boolean dispatchPreScroll(int dy) {
        return dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset);
    }

    private boolean dispatchScroll(int dy) {
        return dispatchNestedScroll(0, scrollOffset[1], 0, dy, scrollOffset);
    }

    // Code to dispose more than just the view.
    public void release() {
        // Tears the view down: takes it out of its parent, drops article state and clears history
        // and cache. The view is not reusable afterwards.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        // Cleared so the getters report null after release; once destroy() has run, no other
        // method may be called on the WebView.
        articleDetails = null;
        articleConfiguration = null;
        clearHistory();
        clearCache(true);
        destroy();
    }

    void emitLinkSelected(Uri uri) {
        // Copying the field to a local means a listener swapped between the check and the call
        // cannot cause a NullPointerException; the two methods below do the same.
        OnLinkSelectedListener listener = linkListener;
        if (listener != null) {
            listener.onLinkSelected(uri);
        }
    }

    void emitArticleSelected(ArticleSummary summary) {
        OnLinkSelectedListener listener = linkListener;
        if (listener != null) {
            listener.onArticleSelected(summary);
        }
    }

    void emitError(Throwable error) {
        OnLinkSelectedListener listener = linkListener;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Loads the article into this view; the returned Async completes once the content is ready for display.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public Async<Void> loadArticle(ArticleDetails details, ArticleWebViewConfiguration configuration) {
        this.articleDetails = details;
        this.articleConfiguration = configuration;
        // This is the Async returned below; the content-ready callback completes it through
        // ArticleWebViewResultsListener.
        this.pendingLoad = BasicAsync.create();
        this.resourceErrorListener = configuration.getErrorListener();

        // Set the background color before the HTML content is loaded
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.article_background));

        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from API 26, hence the version check.
            settings.setSafeBrowsingEnabled(false);
        }

        settings.setDefaultTextEncodingName("utf-8");

        settings.setJavaScriptEnabled(true);
        ArticleDetailWebClient client = ArticleDetailWebClient.create(configuration.getClient().getOfflineResourceCacher().getResourceCache());
        client.setListener(new ArticleWebViewResultsListener());
        setWebViewClient(client);

        ArticleDetailRenderer renderer = ArticleDetailRenderer.create(getContext(), details, configuration.getCssProvider(), configuration.getJsProvider());
        // With the client endpoint as the base URL, relative links in the article resolve against
        // it, and that prefix is what isArticleUrl checks when a link is clicked; the null last
        // argument sets no history URL.
        loadDataWithBaseURL(configuration.getClient().getEndpoint(), renderer.render(details), "text/html", Xml.Encoding.UTF_8.toString(), null);
        return pendingLoad;
    }

    @Nullable
    public ArticleWebViewConfiguration getArticleConfiguration() {
        return articleConfiguration;
    }

    @Nullable
    public ArticleDetails getArticleDetails() {
        return articleDetails;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only an unfinished load is cancelled; clearing the field afterwards turns a late
        // content-ready callback into a no-op.
        if (pendingLoad != null && !pendingLoad.isDone()) {
            pendingLoad.cancel();
        }
        pendingLoad = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        // Works on a copy so the offsets below never change the caller's event.
        MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int action = trackedEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedScrollOffset = 0;
        }
        final int y = (int) (trackedEvent.getY());
        // Shifting by the accumulated offset keeps coordinates consistent after the parent has
        // moved this view during the gesture.
        trackedEvent.offsetLocation(0, nestedScrollOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(trackedEvent);
                lastTouchY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves up. With lastTouchY 500 and y 470 it is
                // 30; if the parent consumes 10 and moves this view up 10, 20 remains and
                // lastTouchY becomes 480.
                int deltaY = lastTouchY - y;
                if (dispatchPreScroll(deltaY)) {
                    deltaY -= scrollConsumed[1];
                    lastTouchY = y - scrollOffset[1];
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedScrollOffset += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(trackedEvent);
                int scrollDifference = computeVerticalScrollOffset();
                // While the page is scrolled away from its top, the move stays with the WebView
                // and false is returned at once; leftover distance goes to the parent only while
                // the content sits at its top.
                if (scrollDifference != 0) {
                    return false;
                }
                if (dispatchScroll(deltaY)) {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedScrollOffset += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            // The gesture ends here. Other actions reach neither the WebView nor the parent, and
            // they return false.
            case MotionEvent.ACTION_CANCEL:
                returnValue = super.onTouchEvent(trackedEvent);
                stopNestedScroll();
                break;
        }
        return returnValue;
    }

    public void setOnLinkSelectedListener(@Nullable OnLinkSelectedListener onLinkSelectedListener) {
        this.linkListener = onLinkSelectedListener;
    }

    class ArticleWebViewResultsListener implements ArticleDetailWebClient.Listener {
        @Override
        public void onContentReady() {
            // The null check ensures completion happens once, and it ignores content that becomes
            // ready after a detach.
            if (pendingLoad != null) {
                pendingLoad.complete();
                pendingLoad = null;
            }
        }

        @Override
        public void onResourceError(Uri url, int errorCode, String description) {
            resourceErrorListener.onResourceError(url, errorCode, description);
        }

        private boolean isArticleUrl(String endpoint, Uri url) {
            // True for a URL that begins with the endpoint and whose path starts with /articles/;
            // the last path segment is then taken as the article id.
            return url.toString().startsWith(endpoint) && url.getPath().startsWith("/articles/");
        }

        @Override
        public void onLinkClicked(Uri url) {
            // If we are not listening for clicks, then just open the browser.
            if (linkListener == null) {
                // Without a listener, every link, article or not, is handed to the system as a
                // view intent.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, url);
                getContext().startActivity(webIntent);
                return;
            }

            if (isArticleUrl(articleConfiguration.getClient().getEndpoint(), url)) {
                // Records whether a result arrived, so the completion handler can tell a fetch
                // that ended without an article from a successful one.
                final AtomicBoolean cached = new AtomicBoolean();
                String articleId = url.getLastPathSegment();
                KnowledgeClient client = articleConfiguration.getClient();
                // When the device is offline, the fetch is limited to cached data. o takes the
                // result, i the completion and g the failure, and each reports through the emit
                // methods.
                ArticleDetailRequest.forArticleId(articleId).cacheOnly(!Connectivity.isConnected(getContext())).fetch(client).o(new Async.ResultHandler<ArticleDetails>() {
                    @Override
                    public void l(Async<?> async, @NonNull ArticleDetails response) {
                        cached.set(true);
                        emitArticleSelected(response);
                    }
                }).i(new Async.CompletionHandler() {
                    @Override
                    public void d(Async<?> async) {
                        // The not-cached error is emitted only if the result handler has not set
                        // the flag by the time completion runs.
                        if (!cached.get()) {
                            emitError(new Exception("Article is not cached."));
                        }
                    }
                }).g(new Async.ErrorHandler() {
                    @Override
                    public void h(Async<?> async, @NonNull Throwable t) {
                        emitError(t);
                    }
                });
            } else {
                // Links outside the endpoint's article path go to onLinkSelected unchanged.
                emitLinkSelected(url);
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when a link or article is selected in an Article WebView.
     */
    public interface OnLinkSelectedListener {
        /**
         * An article has been selected which exists in the cache.
         */
        void onArticleSelected(ArticleSummary article);

        /**
         * A link has been selected which is not an article link.
         */
        void onLinkSelected(Uri link);

        /**
         * The article or link selection could not be handled.
         */
        void onError(Throwable error);
    }

    /**
     * Interface definition for a callback to be invoked when a web resource could not be loaded.
     */
    public interface WebResourceErrorListener {
        /**
         * We encountered an error along the way while retriving a resource for the webview
         *
         * @param uri         URI to the resource that errored
         * @param errorCode   Failure error code indicating the issue see (enum WebViewClient.ERROR_*)
         * @param description additional contexts of the error
         */
        void onResourceError(Uri uri, int errorCode, String description);
    }
}
