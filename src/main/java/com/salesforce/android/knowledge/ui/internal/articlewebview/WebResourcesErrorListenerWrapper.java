/*
 * Forwards resource errors to a listener that may be null, so callers can report errors without
 * checking for one.
 */
package com.salesforce.android.knowledge.ui.internal.articlewebview;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.ui.ArticleWebView;

/**
 * Stands for an optional resource error listener.
 */
public class WebResourcesErrorListenerWrapper implements ArticleWebView.WebResourceErrorListener {
    @Nullable
    private final ArticleWebView.WebResourceErrorListener listener;

    public WebResourcesErrorListenerWrapper(@Nullable ArticleWebView.WebResourceErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResourceError(Uri uri, int errorCode, String description) {
        // With no wrapped listener the error is ignored.
        if (listener != null) {
            listener.onResourceError(uri, errorCode, description);
        }
    }
}
