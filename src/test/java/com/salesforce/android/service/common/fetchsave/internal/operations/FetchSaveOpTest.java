/*
 * Tests FetchSaveOp through a subclass whose cache holds one string and whose network either
 * answers "remote" or fails with an IOException. Each override appends its name to calls, so a
 * test checks both what reached the handler and the order of cache reads, network fetches and
 * saves. run starts the op and gathers results, errors and the "done" signal in the order they
 * arrive. The connection check reads the connected field on every call, which lets a test change
 * connectivity partway through a run.
 */
package com.salesforce.android.service.common.fetchsave.internal.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Cache, network, save and delivery as the request flags say. */
public class FetchSaveOpTest {

    static class Request extends FetchSaveRequest {
        Request(Builder builder) {
            super(builder);
        }

        static class Builder extends FetchSaveRequestBuilder<Builder> {
            @Override
            protected Builder c() {
                return this;
            }
        }
    }

    /** A cache of one value and a network that answers or fails. */
    static class Op extends FetchSaveOp<Request, String> {
        String cached;
        /**
         * Setting remote to null makes fetchRemote fail instead of answering.
         */
        String remote = "remote";
        boolean connected = true;
        /**
         * When set, the first cache read switches connected to true, so the device comes back
         * online while the op is running.
         */
        boolean connectedAfterCache;
        final List<String> calls = new ArrayList<>();

        Op(boolean save, boolean fromCache, boolean cacheFirst) {
            super(new Request(new Request.Builder().a(save).d(fromCache).f(cacheFirst)));
        }

        @Override
        protected Async<String> queryCache(Request request) {
            calls.add("cache");
            if (connectedAfterCache) {
                connected = true;
            }
            // An empty cache fails with NoCachedResultsException rather than yielding null, so a
            // miss reaches the op as an error.
            return cached == null ? BasicAsync.failed(new NoCachedResultsException()) : BasicAsync.of(cached);
        }

        @Override
        protected Async<String> fetchRemote(Request request) {
            calls.add("network");
            return remote == null ? BasicAsync.failed(new IOException("unreachable")) : BasicAsync.of(remote);
        }

        @Override
        protected Async<Void> saveCache(Request request, String result) {
            calls.add("save");
            // Saving overwrites cached, so a later cache read returns the fresh value; the first
            // test checks this by expecting "remote" in cached.
            cached = result;
            return BasicAsync.completed();
        }

        @Override
        protected HttpService getHttpService() {
            // The lambda reads connected each time it is asked, not once when the service is
            // created.
            return () -> connected;
        }

        @Override
        protected OfflineException createOfflineException() {
            return new OfflineException("offline");
        }
    }

    static List<Object> run(Op op) {
        // Assertions read this list as soon as run returns, so the tests rely on the handler being
        // called within start or q, with no thread hop.
        final List<Object> seen = new ArrayList<>();
        op.start().getAsync().q(new Async.Handler<String>() {
            @Override public void l(Async<?> sender, String result) { seen.add(result); }
            @Override public void h(Async<?> sender, Throwable error) { seen.add(error); }
            @Override public void d(Async<?> sender) { seen.add("done"); }
        });
        return seen;
    }

    @Test
    public void cacheThenNetworkDeliversBothAndSaves() {
        Op op = new Op(true, true, true);
        op.cached = "old";
        // With all three flags set and "old" cached, the cached value comes first, then the
        // network value, which is saved and read back through a second cache query.
        assertEquals(List.of("old", "remote", "done"), run(op));
        assertEquals(List.of("cache", "network", "save", "cache"), op.calls);
        assertEquals("remote", op.cached);
    }

    @Test
    public void offlineServesTheCacheOnly() {
        // Offline with a value cached, the op makes no network call and the cached value ends it.
        Op op = new Op(true, false, false);
        op.cached = "old";
        op.connected = false;
        assertEquals(List.of("old", "done"), run(op));
        assertEquals(List.of("cache"), op.calls);
    }

    @Test
    public void savedResultsAreServedFromTheCache() {
        // With nothing cached, the network answer is delivered, saved, and then read once from the
        // cache.
        Op op = new Op(true, true, false);
        assertEquals(List.of("remote", "done"), run(op));
        assertEquals(List.of("network", "save", "cache"), op.calls);
    }

    @Test
    public void aNetworkFailureFallsBackToTheCacheOrReportsOffline() {
        // The network fails here, so the op falls back to the cached "old".
        Op fallback = new Op(true, true, false);
        fallback.cached = "old";
        fallback.remote = null;
        assertEquals(List.of("old", "done"), run(fallback));

        // With every flag off and the network failing, the op reports its own OfflineException and
        // no "done" follows.
        Op direct = new Op(false, false, false);
        direct.remote = null;
        List<Object> seen = run(direct);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0) instanceof OfflineException);
    }

    @Test
    public void anOpStartedOfflineEndsWhenTheDeviceComesBack() {
        Op op = new Op(false, false, false);
        op.cached = "old";
        op.connected = false;
        // Connectivity returns only inside the first cache read; the op must still finish with
        // "done" and never fetch from the network.
        op.connectedAfterCache = true;
        List<Object> seen = run(op);
        assertEquals("done", seen.get(seen.size() - 1));
        assertFalse(op.calls.contains("network"));
    }
}
