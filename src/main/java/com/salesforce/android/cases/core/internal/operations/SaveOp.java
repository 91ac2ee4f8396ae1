package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SaveRequest;
import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

/**
 * Base class for an operation which saves to the local repository, the remote repository, or first the local
 * and then the remote repository, as the request asks.
 */
abstract class SaveOp<S extends SaveRequest, T> implements Operation<T> {

    private final BasicAsync<T> result = BasicAsync.create();
    private final S request;
    private final LocalRepository localRepository;
    private final RemoteRepository remoteRepository;

    public SaveOp(S request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        this.request = request;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    @Override
    public Async<T> getAsync() {
        return result;
    }

    /**
     * Both defaults let a subclass override only the side it writes, as SetCaseHiddenOp does with
     * the local step.
     */
    protected Async<T> fetchLocal(LocalRepository localRepository, S request) {
        // default when not overridden by a subclass
        return BasicAsync.completed();
    }

    protected Async<T> fetchRemote(RemoteRepository remoteRepository, S request) {
        // default when not overridden by a subclass
        return BasicAsync.completed();
    }

    @Override
    public SaveOp<S, T> start() {
        // The local step runs first. The remote step then starts from LocalRepositoryHandler once
        // the local async reaches d(). With neither flag set, start() begins no work.
        if (request.isSaveLocally()) {
            fetchLocal(localRepository, request).q(new LocalRepositoryHandler());
        } else if (request.isSyncRemotely()) {
            fetchRemote(remoteRepository, request).q(new RemoteRepositoryHandler());
        }
        return this;
    }

    private class RemoteRepositoryHandler implements Async.Handler<T> {

        @Override
        public void d(Async<?> async) {
            result.complete();
        }

        @Override
        public void h(Async<?> async, @NonNull Throwable fault) {
            result.setError(fault);
        }

        @Override
        public void l(Async<?> async, @NonNull T value) {
            result.setResult(value);
        }
    }

    private class LocalRepositoryHandler implements Async.Handler<T> {

        @Override
        public void d(Async<?> async) {
            // Remote sync is chained here so it begins only after the local write. A local h()
            // calls only result.setError(), so the remote step never starts after a local fault.
            if (request.isSyncRemotely()) {
                fetchRemote(remoteRepository, request).q(new RemoteRepositoryHandler());
            } else {
                result.complete();
            }
        }

        @Override
        public void h(Async<?> async, @NonNull Throwable fault) {
            result.setError(fault);
        }

        @Override
        public void l(Async<?> async, @NonNull T value) {
            result.setResult(value);
        }
    }
}
