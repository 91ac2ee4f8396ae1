/*
 * Keeps a floating container over the most recently started activity while minimized. Built
 * against an ActivityTracker, it makes each started activity current and, if minimized, shows a
 * fresh container there, so the view follows the user between screens. minimize sets the flag,
 * tells the listener and shows the view; maximize clears the flag and removes the view. The
 * listener fills each container and hears taps and long presses on it.
 */
package com.salesforce.android.service.common.ui.internal.minimize;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.salesforce.android.service.common.utilities.activity.ActivityTracker;

/**
 * Shows a small view over the app's activities while a screen is minimized: a tap maximizes it,
 * a long press closes it.
 */
public class Minimizer implements ActivityTracker.OnStartListener, ActivityTracker.OnDestroyListener {
    private final MinimizeListener listener;
    private final ActivityTracker tracker;
    private boolean minimized;
    @Nullable
    private Activity current;
    @Nullable
    private ViewGroup container;

    Minimizer(Builder builder) {
        listener = builder.listener;
        tracker = builder.tracker;
        // Building without a tracker fails here; these registrations stay until destroy removes
        // them.
        tracker.addOnStartListener(this).addOnDestroyListener(this);
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void minimize() {
        minimized = true;
        listener.onMinimize();
        // A finishing activity is skipped; the view then appears when the next activity starts.
        if (current != null && !current.isFinishing()) {
            show(current);
        }
    }

    public void maximize() {
        minimized = false;
        hide();
    }

    public void destroy() {
        tracker.removeOnStartListener(this).removeOnDestroyListener(this);
        maximize();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = activity;
        if (minimized) {
            show(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity still held as current is cleared, so a late destroy of an earlier
        // activity keeps the newer one.
        if (current == activity) {
            current = null;
        }
    }

    private void show(final Activity activity) {
        // Removing any earlier container first keeps at most one on screen, even when that one
        // sits on a previous activity.
        hide();
        container = new FrameLayout(activity);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only informs the listener; the flag and the view stay until maximize is
                // called.
                listener.onMaximize(activity);
            }
        });
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                maximize();
                listener.onClose();
                return true;
            }
        });
        listener.onCreateMinimizedView(container, activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private void hide() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }

    public static class Builder {
        MinimizeListener listener;
        ActivityTracker tracker;

        public Builder listener(MinimizeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder activityTracker(ActivityTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public Minimizer build() {
            return new Minimizer(this);
        }
    }
}
