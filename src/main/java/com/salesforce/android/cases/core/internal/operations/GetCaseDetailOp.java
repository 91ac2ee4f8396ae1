/*
 * Loads the detail record of one case, either from the server through
 * RemoteRepository.getCaseDetail or from the local cache, and can write a server result back to
 * that cache. Each hook passes the same CaseDetailRequest to its repository call, so the request
 * is both the query for the server and the lookup key for the cache.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseDetailOp extends CaseFetchSaveOperation<CaseDetailRequest, CaseDetailRecord> {

    public GetCaseDetailOp(CaseDetailRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<CaseDetailRecord> fetchRemote(RemoteRepository remoteRepository, CaseDetailRequest request) {
        return remoteRepository.getCaseDetail(request);
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, CaseDetailRequest request, @NonNull CaseDetailRecord value) {
        // The value is marked non-null, so only a real record is stored, and it is stored together
        // with the request that fetchLocal later hands to getCaseDetailRecord.
        return localRepository.setCaseDetailRecord(request, value);
    }

    @Override
    protected Async<CaseDetailRecord> fetchLocal(LocalRepository localRepository, CaseDetailRequest request) {
        return localRepository.getCaseDetailRecord(request);
    }

    @Override
    protected String getOfflineMessage() {
        // Becomes the message of the OfflineException built by the base class when the fetch
        // cannot reach the server.
        return "Cannot Get Case Detail, Offline";
    }
}
