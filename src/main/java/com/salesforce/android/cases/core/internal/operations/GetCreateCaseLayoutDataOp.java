/*
 * Loads the layout data for creating a case, either from the server through
 * RemoteRepository.getCaseLayoutData or from the local cache, and can save a server result into
 * that cache. The same CreateCaseQuickActionRequest is passed to all three repository calls, so it
 * both selects the layout on the server and keys the stored copy.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.service.common.utilities.control.Async;

class GetCreateCaseLayoutDataOp extends CaseFetchSaveOperation<CreateCaseQuickActionRequest, CaseLayoutData> {

    public GetCreateCaseLayoutDataOp(CreateCaseQuickActionRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<CaseLayoutData> fetchRemote(RemoteRepository remoteRepository, CreateCaseQuickActionRequest request) {
        return remoteRepository.getCaseLayoutData(request);
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CreateCaseQuickActionRequest request, @NonNull CaseLayoutData value) {
        // Only non-null layout data is stored; it is kept together with the request that
        // getCaseLayoutData later receives in fetchLocal.
        return localRepository.setCaseLayoutData(request, value);
    }

    @Override
    protected Async<CaseLayoutData> fetchLocal(LocalRepository localRepository, CreateCaseQuickActionRequest request) {
        return localRepository.getCaseLayoutData(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base class wraps this text in an OfflineException when the device is offline.
        return "Cannot Get Case Layout Data, Offline";
    }
}
