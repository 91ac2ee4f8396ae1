package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Abstracts away the mechanics of fanning in results which ultimately return a single asynchronous result.
 */
public interface MultipartOperationObserver {

    /**
     * Called by the operation when at least one of the child asynchronous results has been received.
     */
    void deliverResult();

    /**
     * Called by the operation to cancel a pending request / async.
     */
    void cancelAsync(Async<?> async);

    /**
     * Called by the operation handler if a child operation fails.
     */
    void fail(@NonNull Throwable fault);

    /**
     * Called when a child operation is complete.
     */
    void removeAsync(Async<?> async);

    /**
     * Called to add a new pending operation.
     */
    void addAsync(Async<?> async);

}
