package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.internal.operations.FetchSaveOp;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

/**
 * A Case specific implementation of a fetchsave operation.
 *
 * @param <S> The request subclass that defines the given operation.
 * @param <T> The data type that will be stored locally and returned to the caller.
 */
abstract class CaseFetchSaveOperation<S extends FetchSaveRequest, T> extends FetchSaveOp<S, T> {

    @Nullable
    final LocalRepository localRepository;

    private final RemoteRepository remoteRepository;

    public CaseFetchSaveOperation(S request, @Nullable LocalRepository localRepository,
                                  RemoteRepository remoteRepository) {
        super(request);
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected Async<T> queryCache(S request) {
        if (localRepository != null) {
            return fetchLocal(localRepository, request);
        } else {
            return BasicAsync.failed(
                    new IllegalStateException("Operations that support caching must provide a LocalRepository."));
        }
    }

    /**
     * Override to return an async representing the fetch operation from the local repository.
     *
     * @param localRepository the local repository
     * @param request the operation's request
     * @return an async representing a fetch operation from the local repository
     */
    protected Async<T> fetchLocal(LocalRepository localRepository, S request) {
        return BasicAsync.completed();
    }

    @Override
    protected Async<T> fetchRemote(S request) {
        return fetchRemote(remoteRepository, request);
    }

    /**
     * Override to return an async representing the fetch operation from the remote repository.
     *
     * @param remoteRepository the remote repository
     * @param request the operation's request
     * @return an async representing a fetch operation from the remote repository
     */
    protected abstract Async<T> fetchRemote(RemoteRepository remoteRepository, S request);

    @Override
    protected HttpService getHttpService() {
        return remoteRepository;
    }

    @Override
    protected OfflineException createOfflineException() {
        return new OfflineException(getOfflineMessage());
    }

    /**
     * Override to provide a helpful offline message.
     */
    protected abstract String getOfflineMessage();

    @Override
    protected Async<Void> saveCache(S request, T response) {
        if (localRepository != null) {
            return saveLocal(localRepository, request, response);
        } else {
            return BasicAsync.failed(
                    new IllegalStateException("Operations that support caching must provide a LocalRepository."));
        }
    }

    /**
     * Override to return an async representing the save operation from the local repository.
     *
     * @param localRepository the local repository
     * @param request the operation's request
     * @return an async representing a save operation from the local repository
     */
    protected Async<Void> saveLocal(LocalRepository localRepository, S request, @NonNull T value) {
        return BasicAsync.completed();
    }
}
