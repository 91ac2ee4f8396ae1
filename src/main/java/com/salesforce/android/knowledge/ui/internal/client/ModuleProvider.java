/*
 * Factory interface through which KnowledgeUIClientImpl obtains its collaborators, so the client's
 * constructor can be given another provider; create uses RuntimeModuleProvider. Several methods
 * receive the client while its constructor is still running, so they may use only fields already
 * assigned.
 */
package com.salesforce.android.knowledge.ui.internal.client;

import com.salesforce.android.knowledge.ui.internal.activity.FragmentLoader;
import com.salesforce.android.knowledge.ui.internal.logging.LiveAgentKnowledgeLogger;
import com.salesforce.android.knowledge.ui.internal.minimize.MinimizeControl;
import com.salesforce.android.knowledge.ui.internal.navigation.Navigator;
import com.salesforce.android.knowledge.ui.internal.presenter.PresenterFactory;
import com.salesforce.android.service.common.utilities.activity.ActivityTracker;

/**
 * Provides an interface for producing different components used by the {@link KnowledgeUIClientImpl}.
 */
interface ModuleProvider {
    /**
     * The given listeners are to be notified of scene changes by the returned navigator.
     */
    Navigator createNavigator(KnowledgeUIClientImpl client, Navigator.Listener... listeners);

    ActivityTracker createActivityTracker();

    PresenterFactory createPresenterFactory(KnowledgeUIClientImpl client);

    FragmentLoader createFragmentLoader();

    /**
     * Receives the client to read its settings and tracker.
     */
    LiveAgentKnowledgeLogger createLogger(KnowledgeUIClientImpl client);

    MinimizeControl createMinimizeControl(KnowledgeUIClientImpl client);
}
