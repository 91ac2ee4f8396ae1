package com.salesforce.android.knowledge.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Base of the knowledge request builders.
 */
public abstract class KnowledgeRequestBuilder<B extends KnowledgeRequestBuilder<B>>
        extends FetchSaveRequest.FetchSaveRequestBuilder<B> {
    boolean cacheOnly;

    protected KnowledgeRequestBuilder() {
        cachingEnabled(true);
    }

    protected abstract B self();

    @Override
    protected B c() {
        return self();
    }

    /** Serve the request from the cache only, without the network. */
    public B cacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
        return self();
    }
}
