/*
 * Holds three flags (caching, local fetch and remote fetch), copied once from a builder when a
 * request is built. The builder's setters a, d and f each store a flag and return c(), the
 * subclass's own builder instance, so calls can be chained. The request constructor reads the
 * flags through the builder getters b, e and g. Each request flag then has two readers that return
 * the same value.
 */
package com.salesforce.android.service.common.fetchsave.requests;

/**
 * A request served from the cache and/or the network.
 * a(): save network results to the cache; b(): serve results from the cache;
 * c(): cache first, then the network.
 */
public abstract class FetchSaveRequest {
    private final boolean caching;
    private final boolean localFetch;
    private final boolean remoteFetch;

    protected FetchSaveRequest(FetchSaveRequestBuilder<?> builder) {
        // A null builder leaves all three flags false, as does a builder whose setters were never
        // called.
        caching = builder != null && builder.b();
        localFetch = builder != null && builder.e();
        remoteFetch = builder != null && builder.g();
    }

    public boolean a() {
        return caching;
    }

    public boolean b() {
        return localFetch;
    }

    public boolean c() {
        return remoteFetch;
    }

    public boolean isCachingEnabled() {
        return caching;
    }

    public boolean isLocalFetchEnabled() {
        return localFetch;
    }

    public boolean isRemoteFetchEnabled() {
        return remoteFetch;
    }

    public static abstract class FetchSaveRequestBuilder<B extends FetchSaveRequestBuilder<B>> {
        private boolean caching;
        private boolean localFetch;
        private boolean remoteFetch;

        protected abstract B c();

        public B a(boolean caching) {
            this.caching = caching;
            return c();
        }

        public B d(boolean localFetch) {
            this.localFetch = localFetch;
            return c();
        }

        public B f(boolean remoteFetch) {
            this.remoteFetch = remoteFetch;
            return c();
        }

        /**
         * The named setters only forward to a, d and f, so both spellings set the same field.
         */
        public B cachingEnabled(boolean enabled) {
            return a(enabled);
        }

        public B localFetchEnabled(boolean enabled) {
            return d(enabled);
        }

        public B remoteFetchEnabled(boolean enabled) {
            return f(enabled);
        }

        public boolean b() {
            return caching;
        }

        public boolean e() {
            return localFetch;
        }

        public boolean g() {
            return remoteFetch;
        }
    }
}
