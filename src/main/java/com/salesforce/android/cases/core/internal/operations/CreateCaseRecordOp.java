/*
 * Creates a case record on the server through RemoteRepository.createCaseRecord and returns the
 * result. No LocalRepository is given, so if the base operation queries or saves the cache, that
 * step fails with IllegalStateException instead of touching local storage.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.service.common.utilities.control.Async;

class CreateCaseRecordOp extends CaseFetchSaveOperation<CreateCaseRecordRequest, CreateCaseRecordResult> {

    public CreateCaseRecordOp(CreateCaseRecordRequest request, RemoteRepository remoteRepository) {
        // The null LocalRepository makes queryCache and saveCache fail before fetchLocal or
        // saveLocal is reached, so there is no point in overriding those hooks here.
        super(request, null, remoteRepository);
    }

    @Override
    protected Async<CreateCaseRecordResult> fetchRemote(RemoteRepository remoteRepository, CreateCaseRecordRequest request) {
        return remoteRepository.createCaseRecord(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base createOfflineException wraps this text in the OfflineException reported when
        // the device has no connection.
        return "Cannot Create Case, Offline";
    }
}
