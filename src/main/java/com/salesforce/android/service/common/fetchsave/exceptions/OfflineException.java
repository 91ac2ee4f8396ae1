package com.salesforce.android.service.common.fetchsave.exceptions;

/**
 * The network could not be reached.
 */
public class OfflineException extends Exception {
    public OfflineException(String message) {
        super(message);
    }
}
