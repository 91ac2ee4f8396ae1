/*
 * Connects an article's WebView to an optional listener and to the resource cache. Page
 * completion, load errors and every navigation go to the listener, and each resource request is
 * answered from the cache. setListener can be called at any time, and events that arrive while no
 * listener is set are dropped.
 */
package com.salesforce.android.knowledge.ui.internal.articlewebview;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.ResourceCache;

/**
 * The web client of an article page: reports when the page is ready, hands each link to the
 * listener instead of loading it, and serves the article's resources through the resource cache.
 */
public class ArticleDetailWebClient extends WebViewClient {

    /**
     * Told what happens in the article page.
     */
    public interface Listener {
        void onContentReady();

        void onResourceError(Uri url, int errorCode, String description);

        void onLinkClicked(Uri url);
    }

    private final ResourceCache resourceCache;
    @Nullable
    private Listener listener;

    private ArticleDetailWebClient(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    public static ArticleDetailWebClient create(ResourceCache resourceCache) {
        return new ArticleDetailWebClient(resourceCache);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onContentReady();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload forwards to the string one, so both paths handle links the
        // same way.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            listener.onLinkClicked(Uri.parse(url));
        }
        // Returning true stops the WebView from navigating, so the article page stays loaded and
        // the link only reaches the listener.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (listener != null) {
            // String.valueOf turns a null description into the text "null" instead of passing null
            // on.
            listener.onResourceError(request.getUrl(), error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Whatever the cache returns is served to the page; a null return lets the WebView load
        // the resource itself.
        return resourceCache.load(request.getUrl().toString());
    }
}
