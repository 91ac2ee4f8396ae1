package com.salesforce.android.service.common.fetchsave.internal.operations;

import com.salesforce.android.service.common.utilities.control.Async;

/**
 * A task to perform whose outcome is delivered through an {@link Async}.
 */
public interface Operation<T> {
    Async<T> getAsync();
    /**
     * The outcome arrives through getAsync, not through the returned value.
     */
    Operation<T> start();
}
