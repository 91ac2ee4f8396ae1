package com.salesforce.android.knowledge.ui;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;

import java.util.Set;

/**
 * This class defines the UI configuration, and provides the component to create a UI client for a given context.
 */
public class KnowledgeUI {
    KnowledgeUIConfiguration configuration;
    Set<KnowledgeViewAddition> viewAdditions;

    /**
     * Create a client for this {@link KnowledgeUI}.
     *
     * @param client the client context to tie into the UI.
     */
    KnowledgeUIClient createClient(KnowledgeClient client) {
        // Package-private; reads this instance's configuration and view additions at the time of
        // the call.
        return KnowledgeUIClientImpl.create(configuration, client, viewAdditions);
    }
}
