/*
 * Extends the collapsing toolbar layout so the icons of its child Toolbar change tint with the
 * scrim state. The scrolled tint is used while the scrim shows and the default tint otherwise,
 * applied at once or animated over 600 ms. The Toolbar is found lazily as the first direct Toolbar
 * child during measure or draw and is then cached. Until it is found, tint requests are dropped.
 * The title typeface and styled title come from the style helper at construction.
 */
package com.salesforce.android.knowledge.ui.internal.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.service.common.ui.internal.text.SalesforceStyleHelper;

public class TintedCollapsingToolbarLayout extends CollapsingToolbarLayout {


    @Nullable
    private Toolbar toolbar;

    /**
     * The last applied tint and the start color of the next animation. It begins as fully
     * transparent white, so the first animated change fades in from nothing.
     */
    @ColorInt
    private int toolbarTint = 0x00FFFFFF;
    /**
     * Created on the first animated change and reused after that.
     */
    private ValueAnimator tintAnimator;

    public TintedCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        SalesforceStyleHelper styleHelper = SalesforceStyleHelper.create(context, attrs);
        setExpandedTitleTypeface(styleHelper.getTypeface());
        setCollapsedTitleTypeface(styleHelper.getTypeface());
        setTitle(styleHelper.applyStyle(getTitle()));
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        // Picks the target color from the scrim state; the animate flag then chooses between a
        // timed transition and an immediate tint.
        int toolbarTintNormal = ContextCompat.getColor(getContext(), shown
                ? R.color.kb_ui_toolbar_tint_scrolled
                : R.color.kb_ui_toolbar_tint_default);
        if (animate) {
            animateToolbarTint(toolbarTintNormal);
        } else {
            setToolbarTint(toolbarTintNormal);
        }
    }

    /**
     * Find our toolbar and cache a reference to it
     */
    private void findToolbar() {
        // Once a Toolbar is cached the scan is skipped; if there is no Toolbar child, the scan
        // repeats on every measure and draw.
        if (toolbar == null) {
            // find the toolbar
            Toolbar foundToolbar = null;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof Toolbar) {
                    foundToolbar = (Toolbar) view;
                    break;
                }
            }
            toolbar = foundToolbar;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        findToolbar();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findToolbar();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the tint for the toolbar items
     *
     * @param tint Tint to apply
     */
    void setToolbarTint(@ColorInt int tint) {
        // Both the tint and the stored value change only when a toolbar is known. A call before
        // the first measure does nothing, and the next animation still starts from the old tint.
        if (toolbar != null) {
            toolbarTint = tint;
            ViewUtil.tintToolbar(toolbar, tint);
        }
    }

    /**
     * Animates the toolbar icons from their current tint to the new tint
     *
     * @param tint Tint to end with
     */
    private void animateToolbarTint(@ColorInt int tint) {
        if (tintAnimator == null) {
            // ArgbEvaluator blends each color channel separately, so the icons pass through
            // in-between colors and not through raw integer values.
            tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), toolbarTint, tint);
            tintAnimator.setDuration(600);
            tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setToolbarTint((Integer) animation.getAnimatedValue());
                }
            });
        }
        // Each frame writes toolbarTint, so after a cancel it holds the color reached so far, and
        // the new animation continues from there without a jump.
        if (tintAnimator.isRunning()) {
            tintAnimator.cancel();
        }
        // Resets the animator's range to run from the current tint to the requested one, since the
        // animator is reused across changes.
        tintAnimator.setIntValues(toolbarTint, tint);
        tintAnimator.start();
    }
}
