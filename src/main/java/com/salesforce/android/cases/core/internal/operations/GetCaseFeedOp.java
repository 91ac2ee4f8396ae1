/*
 * Loads the feed of a case, either from the server through RemoteRepository.getCaseFeed or from
 * the local cache, and can save a server result into that cache. The same CaseFeedRequest is
 * handed to the remote call, to the cache write and to the cache read, so it acts as the key that
 * ties a stored feed to later reads.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseFeedOp extends CaseFetchSaveOperation<CaseFeedRequest, CaseFeed> {

    public GetCaseFeedOp(CaseFeedRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<CaseFeed> fetchRemote(RemoteRepository remoteRepository, CaseFeedRequest request) {
        return remoteRepository.getCaseFeed(request);
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CaseFeedRequest request, @NonNull CaseFeed value) {
        // Only a non-null feed reaches this call; it is stored with the request that getCaseFeed
        // receives in fetchLocal.
        return localRepository.setCaseFeed(request, value);
    }

    @Override
    protected Async<CaseFeed> fetchLocal(LocalRepository localRepository, CaseFeedRequest request) {
        return localRepository.getCaseFeed(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base class wraps this text in an OfflineException when there is no connection.
        return "Cannot Get Case Feed, Offline";
    }
}
