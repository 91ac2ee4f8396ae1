package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.Collections;
import java.util.Set;

/**
 * Base class for an {@link Operation} that returns an asynchronous result that in turn may be formed
 * from more than one asynchronous result.
 *
 * @param <T> the type of the result
 */
public abstract class MultipartOperation<T> implements Operation<T>, MultipartOperationObserver {

    /**
     * Child asyncs still pending. complete() is called on result once this set empties, but only after
     * start() has run.
     */
    private final Set<Async> pendingAsyncs = Collections.synchronizedSet(new ArraySet<Async>());
    private final BasicAsync<T> result = BasicAsync.create();

    private boolean started;

    MultipartOperation() {
    }

    @Override
    public Async<T> getAsync() {
        return result;
    }

    @Override
    public void deliverResult() {
        // Nothing is delivered while canDeliver() is false or produceResult() returns null, so
        // handlers may call this on every partial arrival.
        if (canDeliver() && produceResult() != null) {
            result.setResult(produceResult());
        }
    }

    @Override
    public void cancelAsync(@NonNull Async<?> async) {
        // Cancelling alone would leave the async in the pending set and keep the operation from
        // reaching complete().
        async.cancel();
        removeAsync(async);
    }

    @Override
    public void fail(@NonNull Throwable error) {
        result.setError(error);
        result.complete();
        pendingAsyncs.clear();
    }

    @Override
    public void removeAsync(Async<?> async) {
        pendingAsyncs.remove(async);
        // The started check stops a child that finishes inside startWork() from calling complete() before
        // its siblings have been added.
        if (pendingAsyncs.isEmpty() && started) {
            result.complete();
        }
    }

    @Override
    public void addAsync(@NonNull Async<?> async) {
        pendingAsyncs.add(async);
    }

    @Override
    public final Operation<T> start() {
        startWork();
        // started is set only after startWork(), so an empty set here means startWork() added no
        // async.
        started = true;
        if (pendingAsyncs.isEmpty()) {
            result.complete();
        }
        return this;
    }

    /**
     * Called by the operation to deliver whatever result may be ready.
     *
     * @return the partial result or the completed result.
     */
    abstract T produceResult();

    /**
     * Called by the operation to decide if it can deliver a partial or complete result at this time.
     *
     * @return true if there is a partial or complete result available.
     */
    abstract boolean canDeliver();

    /**
     * Called when the operation begins and the subclass should start adding work. If this method does not call
     * {@link #addAsync(Async)} then the operation will immediately complete.
     */
    abstract void startWork();
}
