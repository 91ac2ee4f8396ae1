package com.salesforce.android.service.common.utilities.control;

/**
 * Receives the outcome of a job.
 */
public interface ResultReceiver<T> {
    void setResult(T result);

    void complete();

    void setError(Throwable error);
}
