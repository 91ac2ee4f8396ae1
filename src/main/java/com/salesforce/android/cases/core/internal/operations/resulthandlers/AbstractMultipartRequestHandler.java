package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Forwards events to a {@link MultipartOperationObserver} that may be receiving results from multiple requests.
 *
 * @param <T> the type of result this request handler receives.
 */
public abstract class AbstractMultipartRequestHandler<T> implements Async.Handler<T> {

    /**
     * Subclasses supply l() to store the value and call deliverResult(); d() and h() are shared
     * here.
     */
    final MultipartOperationObserver observer;

    public AbstractMultipartRequestHandler(MultipartOperationObserver observer) {
        this.observer = observer;
    }

    @Override
    public void d(Async<?> async) {
        // Drops this async from the observer's pending set, so the last removal after start() lets
        // the operation reach complete().
        observer.removeAsync(async);
    }

    @Override
    public void h(Async<?> async, @NonNull Throwable fault) {
        observer.fail(fault);
    }
}
