/*
 * Runtime implementation of ModuleProvider. Each method builds a new component, mostly through
 * that component's own factory, builder or constructor. The client's constructor calls each method
 * once.
 */
package com.salesforce.android.knowledge.ui.internal.client;

import com.salesforce.android.knowledge.ui.internal.activity.FragmentLoader;
import com.salesforce.android.knowledge.ui.internal.logging.LiveAgentKnowledgeLogger;
import com.salesforce.android.knowledge.ui.internal.minimize.MinimizeControl;
import com.salesforce.android.knowledge.ui.internal.navigation.Navigator;
import com.salesforce.android.knowledge.ui.internal.presenter.PresenterFactory;
import com.salesforce.android.service.common.utilities.activity.ActivityTracker;

/**
 * Supplies the modules used by the running application.
 */
public class RuntimeModuleProvider implements ModuleProvider {

    @Override
    public Navigator createNavigator(KnowledgeUIClientImpl client, Navigator.Listener... listeners) {
        // Listeners are added in array order; an empty array yields a navigator with no listeners.
        Navigator.Builder builder = Navigator.builder(client);
        for (Navigator.Listener listener : listeners) {
            builder.addListener(listener);
        }
        return builder.build();
    }

    @Override
    public ActivityTracker createActivityTracker() {
        return new ActivityTracker();
    }

    @Override
    public PresenterFactory createPresenterFactory(KnowledgeUIClientImpl client) {
        return PresenterFactory.newInstance(client);
    }

    @Override
    public FragmentLoader createFragmentLoader() {
        return FragmentLoader.newBuilder().build();
    }

    @Override
    public LiveAgentKnowledgeLogger createLogger(KnowledgeUIClientImpl client) {
        // Reads the endpoint, category group, root category and activity tracker from the client,
        // so the client must already have its client, configuration and tracker set.
        return LiveAgentKnowledgeLogger.create(
                client.getClient().getEndpoint(),
                client.getConfiguration().getCategoryGroup(),
                client.getConfiguration().getRootCategory(),
                client.getActivityTracker());
    }

    @Override
    public MinimizeControl createMinimizeControl(KnowledgeUIClientImpl client) {
        // The control keeps the client it is given.
        return new MinimizeControl(client);
    }
}
