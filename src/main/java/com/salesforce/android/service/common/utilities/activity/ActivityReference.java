/*
 * Wraps an activity in a WeakReference so holding it does not keep the activity alive; callers
 * reach it only through ifPresent and identity checks.
 */
package com.salesforce.android.service.common.utilities.activity;

import android.app.Activity;

import com.salesforce.android.service.common.utilities.functional.Consumer;

import java.lang.ref.WeakReference;

/**
 * Holds an activity weakly.
 */
public class ActivityReference<T extends Activity> {
    private WeakReference<T> reference;

    private ActivityReference(T activity) {
        reference = new WeakReference<>(activity);
    }

    public static <T extends Activity> ActivityReference<T> empty() {
        return new ActivityReference<>(null);
    }

    public static <T extends Activity> ActivityReference<T> create(T activity) {
        return new ActivityReference<>(activity);
    }

    /** Hands the activity to the consumer if it is still held. */
    public void ifPresent(Consumer<? super T> consumer) {
        T activity = reference.get();
        // The referent is null for an empty or cleared reference or once the activity has been
        // collected, and the consumer is then skipped.
        if (activity != null) {
            consumer.consume(activity);
        }
    }

    public boolean isSame(T activity) {
        // Compares by identity; a null argument never matches, so an empty reference matches
        // nothing.
        return activity != null && reference.get() == activity;
    }

    public void clear() {
        reference = new WeakReference<>(null);
    }

    public void clearIfSame(T activity) {
        if (isSame(activity)) {
            clear();
        }
    }
}
