package com.salesforce.android.knowledge.ui;

import androidx.annotation.NonNull;

import com.salesforce.android.service.common.utilities.control.Async;

/*
 * Post an event on a successful outcome constructing the client.
 */
class KnowledgeUI$2 implements Async.ResultHandler<KnowledgeUIClient> {
    @Override
    public void l(Async<?> async, @NonNull KnowledgeUIClient result) {
        // The result itself is unused; only the creation event is emitted.
        KnowledgeUIAnalyticsEmit.emitClientCreated();
    }
}
