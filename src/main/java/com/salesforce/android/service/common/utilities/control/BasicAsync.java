/*
 * Stores every result and at most one terminal state, either completion or an error, and replays
 * them to handlers added later. Each outcome setter checks and updates state under the object
 * lock, copies the matching handler list, then calls the handlers after leaving the lock. A
 * handler may therefore add handlers or set further outcomes without deadlock. After completion or
 * an error, further outcomes are ignored; after cancel, nothing new is registered or dispatched. e
 * and j each build a new BasicAsync fed by a Handler on this one.
 */
package com.salesforce.android.service.common.utilities.control;

import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link Async} whose outcome is set by its owner.
 */
public class BasicAsync<T> implements Async<T>, ResultReceiver<T> {

    private final List<T> results = new ArrayList<>();
    private final List<ResultHandler<? super T>> resultHandlers = new ArrayList<>();
    private final List<ErrorHandler> errorHandlers = new ArrayList<>();
    private final List<CompletionHandler> completionHandlers = new ArrayList<>();
    private boolean complete;
    private boolean cancelled;
    private Throwable error;

    /** A new Async with no outcome yet. */
    public static <T> BasicAsync<T> create() {
        return new BasicAsync<>();
    }

    /** An Async that has already failed. */
    public static <T> BasicAsync<T> failed(Throwable error) {
        BasicAsync<T> async = new BasicAsync<>();
        async.setError(error);
        return async;
    }

    /** An Async that has completed without a result. */
    public static <T> BasicAsync<T> completed() {
        BasicAsync<T> async = new BasicAsync<>();
        async.complete();
        return async;
    }

    /** An Async that has completed with one result. */
    public static <T> BasicAsync<T> of(T result) {
        // The result is stored before completion, so a later q replays it and then reports
        // completion: for of(5), a handler added afterwards gets l with 5, then d.
        BasicAsync<T> async = new BasicAsync<>();
        async.setResult(result);
        async.complete();
        return async;
    }

    /** Completes this Async. */
    @Override
    public void complete() {
        List<CompletionHandler> handlers;
        synchronized (this) {
            // Whichever of complete and setError comes first wins; the other is then dropped.
            if (isDone() || cancelled) {
                return;
            }
            complete = true;
            handlers = new ArrayList<>(completionHandlers);
        }
        for (CompletionHandler handler : handlers) {
            handler.d(this);
        }
    }

    /** Adds a result. */
    @Override
    public void setResult(T result) {
        List<ResultHandler<? super T>> handlers;
        synchronized (this) {
            if (isDone() || cancelled) {
                return;
            }
            results.add(result);
            handlers = new ArrayList<>(resultHandlers);
        }
        for (ResultHandler<? super T> handler : handlers) {
            handler.l(this, result);
        }
    }

    /** Fails this Async. */
    @Override
    public void setError(Throwable throwable) {
        List<ErrorHandler> handlers;
        synchronized (this) {
            if (isDone() || cancelled) {
                return;
            }
            error = throwable;
            handlers = new ArrayList<>(errorHandlers);
        }
        for (ErrorHandler handler : handlers) {
            handler.h(this, throwable);
        }
    }

    /** Whether this Async has completed or failed. */
    public synchronized boolean isDone() {
        return complete || error != null;
    }

    @Override
    public Async<T> q(Handler<? super T> handler) {
        // Registering results, then completion, then error means a late handler sees every stored
        // result before the replayed completion.
        o(handler);
        i(handler);
        return g(handler);
    }

    @Override
    public Async<T> o(ResultHandler<? super T> handler) {
        List<T> past;
        synchronized (this) {
            if (cancelled) {
                return this;
            }
            resultHandlers.add(handler);
            // Registering and copying the stored results in one locked step means a result set
            // concurrently reaches this handler exactly once: either replayed here or dispatched
            // by setResult.
            past = new ArrayList<>(results);
        }
        for (T result : past) {
            handler.l(this, result);
        }
        return this;
    }

    @Override
    public Async<T> i(CompletionHandler handler) {
        boolean done;
        synchronized (this) {
            if (cancelled) {
                return this;
            }
            completionHandlers.add(handler);
            // Only completion is replayed here; an earlier error is replayed by g instead.
            done = complete;
        }
        if (done) {
            handler.d(this);
        }
        return this;
    }

    @Override
    public Async<T> g(ErrorHandler handler) {
        Throwable failed;
        synchronized (this) {
            if (cancelled) {
                return this;
            }
            errorHandlers.add(handler);
            failed = error;
        }
        if (failed != null) {
            handler.h(this, failed);
        }
        return this;
    }

    @Override
    public <R> Async<R> e(final Function<? super T, R> function) {
        final BasicAsync<R> mapped = create();
        q(new Handler<T>() {
            @Override
            public void l(Async<?> sender, T result) {
                try {
                    // An exception from the function fails the mapped Async, which then ignores
                    // later results and the source's completion.
                    mapped.setResult(function.apply(result));
                } catch (RuntimeException e) {
                    mapped.setError(e);
                }
            }

            @Override
            public void h(Async<?> sender, Throwable error) {
                mapped.setError(error);
            }

            @Override
            public void d(Async<?> sender) {
                mapped.complete();
            }
        });
        return mapped;
    }

    @Override
    public <R> Async<R> j(final Function<? super T, ? extends Async<R>> function) {
        final BasicAsync<R> flat = create();
        // one count for the source, one for each inner Async; the output completes at zero
        final int[] pending = {1};
        final Handler<R> inner = new Handler<R>() {
            @Override
            public void l(Async<?> sender, R result) {
                flat.setResult(result);
            }

            @Override
            public void h(Async<?> sender, Throwable error) {
                flat.setError(error);
            }

            @Override
            public void d(Async<?> sender) {
                release(flat, pending);
            }
        };
        q(new Handler<T>() {
            @Override
            public void l(Async<?> sender, T result) {
                synchronized (pending) {
                    // The count rises before the inner Async is subscribed, because q may replay
                    // an already completed inner at once; otherwise that release could reach zero
                    // while the source is still running.
                    pending[0]++;
                }
                try {
                    function.apply(result).q(inner);
                } catch (RuntimeException e) {
                    flat.setError(e);
                }
            }

            @Override
            public void h(Async<?> sender, Throwable error) {
                flat.setError(error);
            }

            @Override
            public void d(Async<?> sender) {
                // Example: two results whose inner Asyncs are already complete move the count 1,
                // 2, 1, 2, 1, and the source's completion brings it to 0, completing the output.
                release(flat, pending);
            }
        });
        return flat;
    }

    private static void release(BasicAsync<?> async, int[] pending) {
        boolean done;
        // The counter array is the lock, shared only by the handlers of one j call; complete runs
        // outside it.
        synchronized (pending) {
            done = --pending[0] == 0;
        }
        if (done) {
            async.complete();
        }
    }

    @Override
    public synchronized void cancel() {
        // A dispatch that already copied its handlers still calls them; only later setters and
        // registrations are stopped.
        cancelled = true;
        resultHandlers.clear();
        errorHandlers.clear();
        completionHandlers.clear();
    }
}
