package com.salesforce.android.knowledge.ui;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.service.common.utilities.functional.Function;

/*
 * A function which transforms from a client context (Knowledge Client) into the KnowledgeUIClient.
 */
class KnowledgeUI$1 implements Function<KnowledgeClient, KnowledgeUIClient> {
    KnowledgeUI owner;

    @Override
    public KnowledgeUIClient apply(KnowledgeClient client) {
        // owner is read on each call, so it must be set before apply runs or a
        // NullPointerException follows.
        return owner.createClient(client);
    }
}
