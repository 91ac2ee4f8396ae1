/*
 * Writes the case detail record into the shared CompleteCaseFeedModel and triggers delivery.
 * Pending-set removal and failure handling come from the base handler.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseDetailHandler extends AbstractMultipartRequestHandler<CaseDetailRecord> {

    private final CompleteCaseFeedModel model;

    public GetCaseDetailHandler(MultipartOperationObserver observer, CompleteCaseFeedModel model) {
        super(observer);
        this.model = model;
    }

    /**
     * The detail is stored before the observer is asked to deliver, so a partial result may
     * already include it.
     */
    @Override
    public void l(Async<?> async, @NonNull CaseDetailRecord detail) {
        model.setCaseDetail(detail);
        observer.deliverResult();
    }
}
