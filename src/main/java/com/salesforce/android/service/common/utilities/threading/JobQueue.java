/*
 * Submits each job to the given executor and returns a BasicAsync at once. The job reports through
 * that Async when it runs. Anything it throws, Errors included, is passed to setError rather than
 * propagating into the executor's thread.
 */
package com.salesforce.android.service.common.utilities.threading;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.concurrent.ExecutorService;

/**
 * Runs jobs on an executor, each with its own {@link Async}.
 */
public class JobQueue {
    private final ExecutorService executor;

    public JobQueue(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Async<T> add(final Job<T> job) {
        final BasicAsync<T> async = BasicAsync.create();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.execute(async);
                } catch (Throwable t) {
                    async.setError(t);
                }
            }
        });
        return async;
    }
}
