/*
 * Loads the default field values for a case, either from the server through
 * RemoteRepository.getDefaultValues or from the local cache, and can save a server result into
 * that cache. Each hook forwards the same DefaultValuesRequest to its repository call, so the
 * request is both the server query and the cache key.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetDefaultValuesOp extends CaseFetchSaveOperation<DefaultValuesRequest, DefaultValues> {

    public GetDefaultValuesOp(DefaultValuesRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<DefaultValues> fetchRemote(RemoteRepository remoteRepository, DefaultValuesRequest request) {
        return remoteRepository.getDefaultValues(request);
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, DefaultValuesRequest request, @NonNull DefaultValues value) {
        // Stores the non-null values together with the request that getDefaultValues receives in
        // fetchLocal.
        return localRepository.setDefaultValues(request, value);
    }

    @Override
    protected Async<DefaultValues> fetchLocal(LocalRepository localRepository, DefaultValuesRequest request) {
        return localRepository.getDefaultValues(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base createOfflineException puts this text into the OfflineException raised without
        // a connection.
        return "Cannot Get Default Values, Offline";
    }
}
