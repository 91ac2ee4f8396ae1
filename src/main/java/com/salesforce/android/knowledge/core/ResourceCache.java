package com.salesforce.android.knowledge.core;

import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Article resources from the knowledge server: fetched while online and kept, served from what
 * was kept while offline.
 */
public class ResourceCache {
    private final KnowledgeClient client;
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();

    ResourceCache(KnowledgeClient client) {
        this.client = client;
    }

    /**
     * The resource at the URL, or null for one of another server, one that failed, or one
     * never kept while offline. Blocks while fetching: call it off the main thread.
     */
    @Nullable
    public WebResourceResponse load(String url) {
        if (!url.startsWith(client.getEndpoint())) {
            return null;
        }
        Resource resource = resources.get(url);
        if (resource == null && client.isConnected()) {
            try (Response response = client.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    resource = new Resource(response.header("Content-Type", "application/octet-stream"),
                            response.body().bytes());
                    resources.put(url, resource);
                }
            } catch (IOException e) {
                return null;
            }
        }
        if (resource == null) {
            return null;
        }
        String mimeType = resource.type.split(";")[0].trim();
        return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(resource.bytes));
    }

    private static class Resource {
        final String type;
        final byte[] bytes;

        Resource(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }
}
