/*
 * Loads the description of a list view, either from the server through
 * RemoteRepository.getListViewDescribe or from the local cache, and can save a server result into
 * that cache. The ListViewDescribeRequest is forwarded unchanged to every repository call, so it
 * selects the description on the server and also keys the cached copy.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetListViewDescribeOp extends CaseFetchSaveOperation<ListViewDescribeRequest, ListViewDescribe> {

    public GetListViewDescribeOp(ListViewDescribeRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<ListViewDescribe> fetchRemote(RemoteRepository remoteRepository, ListViewDescribeRequest request) {
        return remoteRepository.getListViewDescribe(request);
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, ListViewDescribeRequest request, @NonNull ListViewDescribe value) {
        // Stores the non-null description together with the request that getListViewDescribe
        // receives in fetchLocal.
        return localRepository.setListViewDescribe(request, value);
    }

    @Override
    protected Async<ListViewDescribe> fetchLocal(LocalRepository localRepository, ListViewDescribeRequest request) {
        return localRepository.getListViewDescribe(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base class uses this text as the message of its OfflineException when offline.
        return "Cannot Get List View Description, Offline";
    }
}
