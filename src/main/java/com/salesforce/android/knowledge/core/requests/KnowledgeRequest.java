package com.salesforce.android.knowledge.core.requests;

import androidx.annotation.Nullable;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * A knowledge request: network results are cached; a cache-only request reads the cache alone.
 */
public abstract class KnowledgeRequest extends FetchSaveRequest {
    private final boolean cacheOnly;

    protected KnowledgeRequest(@Nullable KnowledgeRequestBuilder<?> builder) {
        super(builder);
        cacheOnly = builder != null && builder.cacheOnly;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }
}
