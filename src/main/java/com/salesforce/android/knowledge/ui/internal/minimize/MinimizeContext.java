/*
 * Bundles an optional article image with an article summary for the minimized view. The factory
 * copies the image first, and the getters read title and snippet straight from the summary on each
 * call.
 */
package com.salesforce.android.knowledge.ui.internal.minimize;

import android.graphics.drawable.Drawable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;

public class MinimizeContext {
    final Drawable drawable;
    final ArticleSummary summary;

    private MinimizeContext(Drawable drawable, ArticleSummary summary) {
        this.drawable = drawable;
        this.summary = summary;
    }

    public static MinimizeContext create(Drawable drawable, ArticleSummary summary) {
        // We clone the drawable so that the minimized view doesn't get effected by mutations to
        // the original
        if (drawable != null) {
            // newDrawable().mutate() yields a separate instance, so later state changes to either
            // drawable do not reach the other.
            drawable = drawable.getConstantState().newDrawable().mutate();
        }
        return new MinimizeContext(drawable, summary);
    }

    public String getSnippet() {
        return summary.getSummary();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return summary.getTitle();
    }
}
