/*
 * Records a case's last read date in the local repository as its cache timestamp. SaveOp orders
 * this local write before any remote sync the request asks for.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SetCaseLastReadDateRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class SetCaseLastReadDateOp extends SaveOp<SetCaseLastReadDateRequest, Void> {

    public SetCaseLastReadDateOp(SetCaseLastReadDateRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    /**
     * This is skipped when isSaveLocally() is false. A remote-only request then goes straight to
     * SaveOp's default fetchRemote.
     */
    @Override
    protected Async<Void> fetchLocal(LocalRepository localRepository, SetCaseLastReadDateRequest request) {
        return localRepository.setCacheTimestamp(request.getCaseId(), request.getLastReadDate());
    }
}
