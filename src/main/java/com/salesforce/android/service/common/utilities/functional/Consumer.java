package com.salesforce.android.service.common.utilities.functional;

/**
 * Takes a value.
 */
public interface Consumer<T> {
    void consume(T value);
}
