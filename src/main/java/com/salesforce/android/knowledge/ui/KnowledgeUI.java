package com.salesforce.android.knowledge.ui;

import androidx.annotation.NonNull;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class defines the UI configuration, and provides the component to create a UI client for a given context.
 */
public class KnowledgeUI {
    KnowledgeUIConfiguration configuration;
    Set<KnowledgeViewAddition> viewAdditions;

    KnowledgeUI(KnowledgeUIConfiguration configuration, Set<KnowledgeViewAddition> viewAdditions) {
        this.configuration = configuration;
        this.viewAdditions = viewAdditions;
    }

    /**
     * A knowledge UI with the configuration and the host app's view additions.
     */
    public static KnowledgeUI configure(KnowledgeUIConfiguration configuration, KnowledgeViewAddition... viewAdditions) {
        return new KnowledgeUI(configuration, new HashSet<>(Arrays.asList(viewAdditions)));
    }

    /**
     * Create a UI client for the knowledge client that the given Async delivers.
     *
     * @param client the client context to tie into the UI.
     */
    public Async<KnowledgeUIClient> createClient(Async<KnowledgeClient> client) {
        /*
         * A function which transforms from a client context (Knowledge Client) into the KnowledgeUIClient.
         */
        return client.e(new Function<KnowledgeClient, KnowledgeUIClient>() {
            @Override
            public KnowledgeUIClient apply(KnowledgeClient client) {
                return createClient(client);
            }
        }).o(new Async.ResultHandler<KnowledgeUIClient>() {
            /*
             * Post an event on a successful outcome constructing the client.
             */
            @Override
            public void l(Async<?> async, @NonNull KnowledgeUIClient result) {
                // The result itself is unused; only the creation event is emitted.
                KnowledgeUIAnalyticsEmit.emitClientCreated();
            }
        });
    }

    /**
     * Create a client for this {@link KnowledgeUI}.
     *
     * @param client the client context to tie into the UI.
     */
    KnowledgeUIClient createClient(KnowledgeClient client) {
        // Reads this instance's configuration and view additions at the time of the call.
        return KnowledgeUIClientImpl.create(configuration, client, viewAdditions);
    }
}
