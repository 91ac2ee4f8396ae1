package com.salesforce.android.knowledge.core;

/**
 * Keeps the resources that articles load (images, style sheets) for offline reading.
 */
public class OfflineResourceCacher {
    private final ResourceCache resourceCache;

    OfflineResourceCacher(KnowledgeClient client) {
        resourceCache = new ResourceCache(client);
    }

    public ResourceCache getResourceCache() {
        return resourceCache;
    }
}
