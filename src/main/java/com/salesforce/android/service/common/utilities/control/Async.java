package com.salesforce.android.service.common.utilities.control;

import com.salesforce.android.service.common.utilities.functional.Function;

/**
 * The outcome of a task: any number of results, then either completion or one error.
 * Handlers run on the thread that reports the outcome; one added late gets what was reported.
 */
public interface Async<T> {

    /** Adds a handler for results, the error and completion. */
    Async<T> q(Handler<? super T> handler);

    /** Adds a result handler. */
    Async<T> o(ResultHandler<? super T> handler);

    /** Adds a completion handler. */
    Async<T> i(CompletionHandler handler);

    /** Adds an error handler. */
    Async<T> g(ErrorHandler handler);

    /** Maps each result. */
    <R> Async<R> e(Function<? super T, R> function);

    /** Maps each result to another Async whose results are passed on; completes when all have. */
    <R> Async<R> j(Function<? super T, ? extends Async<R>> function);

    /** Stops every further dispatch. */
    void cancel();

    interface ResultHandler<T> {
        void l(Async<?> sender, T result);
    }

    interface ErrorHandler {
        void h(Async<?> sender, Throwable error);
    }

    interface CompletionHandler {
        void d(Async<?> sender);
    }

    interface Handler<T> extends ResultHandler<T>, ErrorHandler, CompletionHandler {
    }
}
