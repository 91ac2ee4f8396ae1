/*
 * Saves a case's hidden flag to the local repository through SaveOp. If the request also asks for
 * a remote sync, that step falls back to SaveOp's default fetchRemote.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class SetCaseHiddenOp extends SaveOp<SetCaseHiddenRequest, Void> {

    public SetCaseHiddenOp(SetCaseHiddenRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    /**
     * SaveOp calls this from start() only when the request's isSaveLocally() is true.
     */
    @Override
    protected Async<Void> fetchLocal(LocalRepository localRepository, SetCaseHiddenRequest request) {
        return localRepository.setFlag(request.getCaseId(), request.isHidden());
    }
}
