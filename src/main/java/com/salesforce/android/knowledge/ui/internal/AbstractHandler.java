/*
 * Tracks one asynchronous request for a subclass, which supplies it through createRequest and
 * reacts through the onResult, onError and onComplete hooks. start marks the handler running and
 * hands itself to the new Async through q. The final methods l, h and d update the flags before
 * forwarding to those hooks, so subclasses can't skip the bookkeeping.
 */
package com.salesforce.android.knowledge.ui.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Runs one request and keeps its state: running, complete or failed.
 */
public abstract class AbstractHandler<T> implements Async.Handler<T> {
    @Nullable
    private Async<T> async;
    private boolean running;
    private boolean complete;
    private boolean failed;

    protected abstract Async<T> createRequest();

    /**
     * Each call creates a new request and replaces the one held; the complete and failed flags
     * from an earlier run are left as they were.
     */
    public void start() {
        running = true;
        async = createRequest();
        async.q(this);
    }

    /** Drops the request; its outcome no longer reaches this handler. */
    public void cancel() {
        if (async != null) {
            async.cancel();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isFailed() {
        return failed;
    }

    public void onResult(Async<?> async, @NonNull T result) {
    }

    public void onError(Async<?> async, @NonNull Throwable error) {
    }

    public void onComplete(Async<?> async) {
    }

    /**
     * A result alone changes no flag; running stays true until h or d runs.
     */
    @Override
    public final void l(Async<?> sender, T result) {
        onResult(sender, result);
    }

    @Override
    public final void h(Async<?> sender, Throwable error) {
        running = false;
        failed = true;
        onError(sender, error);
    }

    @Override
    public final void d(Async<?> sender) {
        running = false;
        complete = true;
        onComplete(sender);
    }
}
