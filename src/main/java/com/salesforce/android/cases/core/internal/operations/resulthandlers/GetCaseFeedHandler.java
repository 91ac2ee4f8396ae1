/*
 * Stores a case feed in the shared model and triggers delivery. GetCommunitiesResultsHandler
 * queues one of these on each per-community feed async it starts.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseFeedHandler extends AbstractMultipartRequestHandler<CaseFeed> {

    private final CompleteCaseFeedModel model;

    public GetCaseFeedHandler(MultipartOperationObserver observer, CompleteCaseFeedModel model) {
        super(observer);
        this.model = model;
    }

    /**
     * The feed is set first, then deliverResult() lets the observer publish whatever the model now
     * holds.
     */
    @Override
    public void l(Async<?> async, @NonNull CaseFeed feed) {
        model.setCaseFeed(feed);
        observer.deliverResult();
    }
}
