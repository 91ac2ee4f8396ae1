package com.salesforce.android.database;

/**
 * A job made of operations of type T.
 */
interface OperationCollection<T> {
}
