/*
 * Stores the create-case layout data in the shared CompleteCaseFeedModel and asks the observer to
 * deliver. Completion and faults go through the base handler's d() and h().
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.service.common.utilities.control.Async;

public class CreateCaseQuickActionHandler extends AbstractMultipartRequestHandler<CaseLayoutData> {

    private final CompleteCaseFeedModel model;

    public CreateCaseQuickActionHandler(MultipartOperationObserver observer, CompleteCaseFeedModel model) {
        super(observer);
        this.model = model;
    }

    /**
     * The model is set before deliverResult() so that any result the observer then produces
     * already includes this layout.
     */
    @Override
    public void l(Async<?> async, @NonNull CaseLayoutData value) {
        model.setCaseLayoutData(value);
        observer.deliverResult();
    }
}
