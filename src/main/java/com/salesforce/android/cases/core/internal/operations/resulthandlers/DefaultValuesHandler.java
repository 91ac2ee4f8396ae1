/*
 * Puts the default values for a new case into the shared CompleteCaseFeedModel, then asks the
 * observer to deliver. The inherited d() and h() report completion and failure.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.service.common.utilities.control.Async;

public class DefaultValuesHandler extends AbstractMultipartRequestHandler<DefaultValues> {

    private final CompleteCaseFeedModel model;

    public DefaultValuesHandler(MultipartOperationObserver observer, CompleteCaseFeedModel model) {
        super(observer);
        this.model = model;
    }

    /**
     * The order matters: the value is stored first, so the observer's delivery check and result
     * see the updated model.
     */
    @Override
    public void l(Async<?> async, @NonNull DefaultValues result) {
        model.setDefaultValues(result);
        observer.deliverResult();
    }
}
