package com.salesforce.android.service.common.fetchsave.internal.http;

/**
 * The network side of a fetch-save operation.
 */
public interface HttpService {
    boolean isConnected();
}
