/*
 * Base for builders whose e and b overrides return false. Both overrides are final, so subclasses
 * such as the comment-post and case-record builders cannot make them return true.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder;

/**
 * Request builder whose requests are never cached.
 */
public abstract class NoCacheRequestBuilder<T extends FetchSaveRequestBuilder<T>> extends FetchSaveRequestBuilder<T> {

    @Override
    public final boolean e() {
        return false;
    }

    @Override
    public final boolean b() {
        return false;
    }
}
