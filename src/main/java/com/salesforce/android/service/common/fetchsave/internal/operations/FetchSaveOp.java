/*
 * Runs one request through a cache query and a remote fetch, with the order chosen by the
 * request's a(), b() and c() flags and by whether the HTTP service reports a connection. Every
 * outcome goes to one BasicAsync. start() picks the first step. The inner handler classes route
 * each step's callbacks to the matching on... methods. Those methods read and set the shared
 * httpFinished, saveFinished and noCachedResults flags to decide whether to dispatch, start the
 * next step, fail or complete. When a() is set, a network result is saved, and a successful save
 * triggers a second cache query if b() is set.
 */
package com.salesforce.android.service.common.fetchsave.internal.operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.io.IOException;

/**
 * Loads a result from the cache and/or the network, optionally saving network results
 * to the cache. A result may be dispatched more than once.
 */
public abstract class FetchSaveOp<S extends FetchSaveRequest, T> implements Operation<T> {

    private final S mRequest;
    private final boolean dbFirst;
    private final BasicAsync<T> async;
    private boolean httpFinished;
    private boolean saveFinished;
    private boolean deliverResult;
    private boolean noCachedResults;

    protected abstract Async<T> queryCache(S request);

    protected abstract Async<T> fetchRemote(S request);

    protected abstract Async<Void> saveCache(S request, T result);

    protected abstract HttpService getHttpService();

    protected abstract OfflineException createOfflineException();

    public FetchSaveOp(S request) {
        this(request, BasicAsync.<T>create());
    }

    FetchSaveOp(S request, BasicAsync<T> async) {
        mRequest = request;
        this.async = async;

        // True only for b() set and c() unset. In that case onDbResult holds back cached results
        // until a save or network step has finished.
        dbFirst = request.b() && !request.c();

        // False only when both b() and a() are set. The network result is then not dispatched
        // directly; it reaches the caller through the save and the cache query that follows it.
        deliverResult = (!request.b() || !request.a());
    }

    @Override
    public Async<T> getAsync() {
        return async;
    }

    /**
     * Execute this op.
     */
    @Override
    public FetchSaveOp<S, T> start() {
        // The cache goes first when c() is set or the device is offline; otherwise the network
        // goes first.
        if (mRequest.c() || !getHttpService().isConnected()) {
            queryDb();
        } else {
            fetchHttp();
        }
        return this;
    }

    void queryDb() {
        queryCache(mRequest)
            .q(new DbHandler());
    }

    void onDbComplete() {
        // Ends the op once a save or network step has run, or when offline. Otherwise this was the
        // first cache pass, and a network fetch follows only if c() is set; else the op ends.
        if (!saveFinished && !httpFinished && getHttpService().isConnected()) {
            if (mRequest.c()) {
                fetchHttp();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    void onDbResult(T result) {
        // A cached result is only dispatched once the network or save step has finished,
        // when the device is offline, or when the request allows it directly.
        if ((dbFirst && (saveFinished || httpFinished))
                || (mRequest.b() && mRequest.c())
                || !getHttpService().isConnected()
                ) {
            succeed(result);
        }
    }

    void onDbError(Throwable throwable) {
        // A missing cache entry ends the op quietly when the cache ran first, after a save, or
        // while offline. In the other cases the error either leads to a fetch or fails the op.
        if ((dbFirst || saveFinished || !getHttpService().isConnected())
                && throwable instanceof NoCachedResultsException) {
            finish();
        }else {
            if (throwable instanceof NoCachedResultsException) {
                // Remembered so that a later network error fails the op instead of falling back to
                // the empty cache.
                noCachedResults = true;
            }
            if (mRequest.c()) {
                fetchHttp();
            } else {
                fail(throwable);
            }
        }
    }

    void fetchHttp() {
        fetchRemote(mRequest)
                .q(new HttpHandler());
    }

    void onHttpComplete() {
        if (deliverResult) {
            finish();
        }
    }

    void onHttpResult(T result) {
        if (mRequest.a()) {
            // The save starts before the result is dispatched. Its completion may trigger another
            // cache pass.
            saveToDb(result);
        }
        if (deliverResult) {
            succeed(result);
        }
    }

    void onHttpError(@Nullable Throwable t) {
        httpFinished = true;

        if (deliverResult || noCachedResults) {
            // An IOException is reported as the subclass's offline exception. Other errors, and
            // null, pass on unchanged.
            if (t instanceof IOException) {
                t = createOfflineException();
            }

            fail(t);
        } else if (mRequest.c()) {
            finish();

        } else {
            queryDb();
        }
    }

    void saveToDb(@NonNull T result) {
        // One handler instance receives both the completion and the error callback of the save.
        SaveHandler saveHandler = new SaveHandler();
        saveCache(mRequest, result)
                .i(saveHandler)
                .g(saveHandler);
    }

    class DbHandler implements Async.Handler<T> {
        @Override
        public void d(Async<?> sender) {
            onDbComplete();
        }

        @Override
        public void l(Async<?> sender, @NonNull T result) {
            onDbResult(result);
        }

        @Override
        public void h(Async<?> sender, @NonNull Throwable error) {
            onDbError(error);
        }
    }

    class HttpHandler implements Async.Handler<T> {
        @Override
        public void d(Async<?> sender) {
            onHttpComplete();
        }

        @Override
        public void l(Async<?> sender, @NonNull T result) {
            onHttpResult(result);
        }

        @Override
        public void h(Async<?> sender, @NonNull Throwable error) {
            onHttpError(error);
        }
    }

    class SaveHandler implements Async.ErrorHandler, Async.CompletionHandler {
        @Override
        public void d(Async<?> sender) {
            onSaveComplete();
        }

        @Override
        public void h(Async<?> sender, @NonNull Throwable error) {
            onSaveError(error);
        }
    }

    void onSaveComplete() {
        saveFinished = true;

        // When b() is unset, no further step runs after the save, so this op never completes on
        // its own.
        if (mRequest.b()) {
            queryDb();
        }
    }

    void onSaveError(Throwable throwable) {
        // A failed save fails the whole op, even if a network result was already dispatched.
        fail(throwable);
    }

    /**
     * Finish the op.
     */
    void finish() {
        async.complete();
    }

    /**
     * The request failed.
     *
     * @param t The error to dispatch.
     */
    void fail(Throwable t) {
        async.setError(t);
    }

    /**
     * The request succeeded.
     *
     * @param result The successful result.
     */
    void succeed(T result) {
        async.setResult(result);
    }
}
