/*
 * Moves a view off-screen during a sustained downward nested scroll and back when the user scrolls
 * up, while lifting it above any Snackbar. Scroll callbacks add up distance in totalScroll and
 * start the hide or show animations. Snackbar callbacks update snackbarOffset, which is also the
 * resting translation that show returns to. The isHiding, isHidden and isShowing flags are shared
 * between the scroll handler and the animation listeners, and they keep a new animation from
 * starting while the same one runs.
 */
package com.salesforce.android.cases.ui.internal.utils;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

/**
 * A CoordinatorLayout behavior that hides the view after scrolling down and shows it again when scrolling up.
 * It also moves the view out of the way of a Snackbar while one is displayed.
 */

public class QuickReturnFabBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * isHidden flips as soon as an animation starts, not when it ends; isHiding and isShowing are
     * true only while their animation runs.
     */
    private boolean isHiding;
    private boolean isHidden;
    private boolean isShowing;

    /**
     * Zero with no Snackbar, negative while one pushes the view up.
     */
    private float snackbarOffset;
    /**
     * Signed pixels scrolled since the last change of direction; positive means downward.
     */
    private int totalScroll;

    public QuickReturnFabBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void hide(final View view) {
        isHiding = true;
        isHidden = true;

        // Translating by twice the view's height pushes it below its resting position.
        final ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight() * 2)
                .setInterpolator(INTERPOLATOR)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                isHiding = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                isHiding = false;
                if (!isShowing) {
                    show(view);
                }
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.start();
    }

    private void show(final View view) {
        isShowing = true;
        isHidden = false;

        final ViewPropertyAnimator animator = view.animate()
                .translationY(snackbarOffset)
                .setInterpolator(INTERPOLATOR)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                isShowing = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                isShowing = false;
                if (!isHiding) {
                    hide(view);
                }
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        // Declaring the Snackbar layout as a dependency makes the coordinator call the two
        // dependent-view callbacks below.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // Example: a 48 px Snackbar at rest gives -48, lifting the view by the bar's height;
            // while the bar slides in with translationY 30, the offset is -18; the min keeps it
            // from going positive.
            snackbarOffset = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
            // A hidden view keeps its off-screen translation, and the new offset is applied on the
            // next show.
            if (!isHidden) {
                child.setTranslationY(snackbarOffset);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDependentViewRemoved(final CoordinatorLayout parent, final View child, final View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // A positive gap is clamped to 0, which returns the view to its resting translation
            // once the Snackbar is gone.
            int height = parent.getBottom() - child.getBottom();
            snackbarOffset = Math.min(0, height);
            if (!isHidden) {
                child.animate().translationY(snackbarOffset).start();
            }
        }
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int dx, final int dy, final int[] consumed) {
        // On a change of direction the running animation is cancelled, which fires its cancel
        // listener, and the count restarts from zero.
        if ((dy > 0 && totalScroll < 0) || (dy < 0 && totalScroll > 0)) {
            child.animate().cancel();
            totalScroll = 0;
        }

        totalScroll += dy;

        // Example: four downward steps of 50 px reach 200 and hide the view; a following 10 px
        // upward step resets the count to -10 and shows it. Hiding is skipped while a Snackbar
        // offset is in effect.
        if (totalScroll >= 200 && !isHidden && !isHiding && snackbarOffset == 0) {
            hide(child);
        } else if (totalScroll < 0 && isHidden && !isShowing) {
            show(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View directTargetChild, final View target, final int nestedScrollAxes) {
        // 2 is the vertical scroll axis
        return (nestedScrollAxes & 2) != 0;
    }
}
