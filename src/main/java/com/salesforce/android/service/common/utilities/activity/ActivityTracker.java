/*
 * Registers itself with one Application at a time and relays its activity lifecycle callbacks.
 * Create, start and destroy events go first to every listener in the matching typed set, then to
 * the one optional full listener. Resume, pause, stop and save-state events reach only the full
 * listener. Listeners can be added or removed at any time, including before attach, but receive
 * nothing until attach is called.
 */
package com.salesforce.android.service.common.utilities.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes the activity lifecycle of an application on to its listeners once attached.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface OnCreateListener {
        void onActivityCreated(Activity activity);
    }

    public interface OnStartListener {
        void onActivityStarted(Activity activity);
    }

    public interface OnDestroyListener {
        void onActivityDestroyed(Activity activity);
    }

    /**
     * Copy-on-write sets let a callback add or remove listeners without disturbing the loop in
     * progress; adding the same listener twice keeps one entry.
     */
    private final Set<OnCreateListener> createListeners = new CopyOnWriteArraySet<>();
    private final Set<OnStartListener> startListeners = new CopyOnWriteArraySet<>();
    private final Set<OnDestroyListener> destroyListeners = new CopyOnWriteArraySet<>();
    @Nullable
    private Application application;
    @Nullable
    private Application.ActivityLifecycleCallbacks listener;

    /** Starts tracking the activities of the application; a second call for it does nothing. */
    public ActivityTracker attach(Application application) {
        // Comparison is by identity: attaching the same application again does nothing, while a
        // different one first unregisters from the previous, so events never arrive from two
        // applications or twice.
        if (this.application != application) {
            detach();
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
        return this;
    }

    public void detach() {
        // Does nothing when not attached; the listener sets are kept, so a later attach resumes
        // delivery to them.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
    }

    /** A listener for every lifecycle event, or null for none. */
    public void setListener(@Nullable Application.ActivityLifecycleCallbacks listener) {
        // Replaces any earlier full listener; there is room for only one.
        this.listener = listener;
    }

    public ActivityTracker addOnCreateListener(OnCreateListener listener) {
        createListeners.add(listener);
        return this;
    }

    /**
     * Each add and remove returns this so calls can be chained, as in Minimizer's constructor.
     */
    public ActivityTracker addOnStartListener(OnStartListener listener) {
        startListeners.add(listener);
        return this;
    }

    public ActivityTracker addOnDestroyListener(OnDestroyListener listener) {
        destroyListeners.add(listener);
        return this;
    }

    public ActivityTracker removeOnCreateListener(OnCreateListener listener) {
        createListeners.remove(listener);
        return this;
    }

    public ActivityTracker removeOnStartListener(OnStartListener listener) {
        startListeners.remove(listener);
        return this;
    }

    public ActivityTracker removeOnDestroyListener(OnDestroyListener listener) {
        destroyListeners.remove(listener);
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        // Typed listeners run before the full listener for the same event.
        for (OnCreateListener l : createListeners) {
            l.onActivityCreated(activity);
        }
        if (listener != null) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (OnStartListener l : startListeners) {
            l.onActivityStarted(activity);
        }
        if (listener != null) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // No typed set exists for this event, so only the full listener is told.
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (listener != null) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (listener != null) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (OnDestroyListener l : destroyListeners) {
            l.onActivityDestroyed(activity);
        }
        if (listener != null) {
            listener.onActivityDestroyed(activity);
        }
    }
}
