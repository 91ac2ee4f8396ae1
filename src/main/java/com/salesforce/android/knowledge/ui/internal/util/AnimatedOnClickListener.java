/*
 * Wraps a click listener so each click first flashes the clicked view's background and then
 * forwards the click to the wrapped listener. The flash fades from a faint tint of the flash color
 * to transparent over 300 ms. The listener keeps one animator, and each new click replaces it.
 */
package com.salesforce.android.knowledge.ui.internal.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.salesforce.android.knowledge.ui.R;

/**
 * OnClickListener that wraps an existing listener and flashes the calling view
 */
public class AnimatedOnClickListener implements View.OnClickListener {
    private final View.OnClickListener wrappedListener;

    private final int startColor;
    private final int targetColor;
    private final int duration;

    private ValueAnimator animator;

    private AnimatedOnClickListener(Context context, View.OnClickListener onClickListener) {
        int base = ContextCompat.getColor(context, R.color.kb_ui_click_flash);
        // 63 of 255 is about a quarter opacity; only the red, green and blue of the resource color
        // are kept, and its own alpha is dropped.
        final int alpha = 63; // ~25% Alpha
        this.startColor = Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
        this.targetColor = Color.TRANSPARENT;
        this.duration = 300;
        this.wrappedListener = onClickListener;
    }

    public static AnimatedOnClickListener create(Context context, View.OnClickListener onClickListener) {
        return new AnimatedOnClickListener(context, onClickListener);
    }

    @Override
    public final void onClick(final View view) {
        // Cancelling the previous flash stops its updates, so two animators never write the same
        // background at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, targetColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The evaluator gives a boxed ARGB int on each frame; the background is replaced
                // by a plain color that ends fully transparent.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();

        // A null wrapped listener is allowed; the view still flashes.
        if (wrappedListener != null) {
            wrappedListener.onClick(view);
        }
    }
}
