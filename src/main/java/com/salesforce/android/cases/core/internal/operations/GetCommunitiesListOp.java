/*
 * Loads the full list of communities, either from the server through
 * RemoteRepository.getCommunities or from the local cache, and can save a server result into that
 * cache. Neither read uses the CommunitiesListRequest to pick which communities come back; only
 * the cache write receives it.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

public class GetCommunitiesListOp extends CaseFetchSaveOperation<CommunitiesListRequest, List<Community>> {

    public GetCommunitiesListOp(CommunitiesListRequest request, LocalRepository localRepository,
                                RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<List<Community>> fetchRemote(RemoteRepository remoteRepository, CommunitiesListRequest request) {
        // The request is not passed on: the server call takes no argument and always returns the
        // whole community list.
        return remoteRepository.getCommunities();
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CommunitiesListRequest request, @NonNull List<Community> value) {
        // Unlike the read in fetchLocal, the write receives the request along with the non-null
        // list.
        return localRepository.setCommunities(request, value);
    }

    @Override
    protected Async<List<Community>> fetchLocal(LocalRepository localRepository, CommunitiesListRequest request) {
        // The cache read takes no key, so the request does not change which stored list is
        // returned.
        return localRepository.getCommunities();
    }

    @Override
    protected String getOfflineMessage() {
        // The base class uses this text as the message of the OfflineException it raises when
        // offline.
        return "Cannot Get Communities List, Offline";
    }
}
