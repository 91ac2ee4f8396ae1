/*
 * Central object of the knowledge UI. It obtains the navigator, fragment loader, presenter
 * factory, logger and minimize control from a ModuleProvider, wraps the configured image, CSS and
 * JS providers, and exposes all of them to the screens. launchActivity registers it with an
 * ActivityTracker before starting KnowledgeActivity. The tracker then reports that activity's
 * create, start and destroy, where the client hands itself to the activity, attaches view
 * additions, shows the home scene when needed and keeps a reference to the running activity.
 * shutdown reverses this: it unregisters from the tracker, clears navigation, notifies close
 * listeners, tears down the logger and finishes the held activity.
 */
package com.salesforce.android.knowledge.ui.internal.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.ui.KnowledgeCssProvider;
import com.salesforce.android.knowledge.ui.KnowledgeImageProvider;
import com.salesforce.android.knowledge.ui.KnowledgeJsProvider;
import com.salesforce.android.knowledge.ui.KnowledgeUIAnalyticsEmit;
import com.salesforce.android.knowledge.ui.KnowledgeUIClient;
import com.salesforce.android.knowledge.ui.KnowledgeUIConfiguration;
import com.salesforce.android.knowledge.ui.KnowledgeViewAddition;
import com.salesforce.android.knowledge.ui.internal.CssProviderWrapper;
import com.salesforce.android.knowledge.ui.internal.ImageProviderWrapper;
import com.salesforce.android.knowledge.ui.internal.JsProviderWrapper;
import com.salesforce.android.knowledge.ui.internal.activity.FragmentLoader;
import com.salesforce.android.knowledge.ui.internal.activity.KnowledgeActivity;
import com.salesforce.android.knowledge.ui.internal.logging.LiveAgentKnowledgeLogger;
import com.salesforce.android.knowledge.ui.internal.minimize.MinimizeControl;
import com.salesforce.android.knowledge.ui.internal.navigation.Navigator;
import com.salesforce.android.knowledge.ui.internal.presenter.PresenterFactory;
import com.salesforce.android.knowledge.ui.internal.util.Connectivity;
import com.salesforce.android.service.common.utilities.activity.ActivityReference;
import com.salesforce.android.service.common.utilities.activity.ActivityTracker;
import com.salesforce.android.service.common.utilities.functional.Consumer;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * KnowledgeUI implementation class.
 *
 * @see KnowledgeUIClient
 */
public class KnowledgeUIClientImpl implements KnowledgeUIClient,
        ActivityTracker.OnCreateListener,
        ActivityTracker.OnStartListener,
        ActivityTracker.OnDestroyListener {

    private static final ServiceLogger logger = ServiceLogging.getLogger(KnowledgeUIClientImpl.class);

    private final KnowledgeUIConfiguration configuration;
    private final KnowledgeClient client;
    private final KnowledgeImageProvider imageProvider;
    private final ActivityTracker activityTracker;
    private final FragmentLoader fragmentLoader;
    private final MinimizeControl minimizeControl;
    private final Navigator navigator;
    private final PresenterFactory presenterFactory;
    private final KnowledgeCssProvider cssProvider;
    private final KnowledgeJsProvider jsProvider;
    private final LiveAgentKnowledgeLogger liveAgentLogger;

    /**
     * Filled once in the constructor; the same controllers are also registered as navigator
     * listeners.
     */
    private final Set<ViewAdditionController> viewAdditionControllers = new HashSet<>();
    /**
     * A set backed by ConcurrentHashMap lets listeners be added or removed while shutdown
     * iterates, without ConcurrentModificationException.
     */
    private final Set<OnCloseListener> closeListeners = Collections.newSetFromMap(new ConcurrentHashMap<OnCloseListener, Boolean>());
    /**
     * Starts empty, is replaced on each KnowledgeActivity start, and is cleared on that activity's
     * destroy or by finishActivity.
     */
    ActivityReference<KnowledgeActivity> activityReference = ActivityReference.empty();

    private KnowledgeUIClientImpl(
            KnowledgeUIConfiguration configuration,
            KnowledgeClient client,
            Set<KnowledgeViewAddition> viewAdditions,
            ModuleProvider moduleProvider) {
        this.configuration = configuration;
        this.client = client;
        // Each addition gets its own controller, which later adds its view to the activity and
        // animates it.
        for (KnowledgeViewAddition viewAddition : viewAdditions) {
            viewAdditionControllers.add(new ViewAdditionController(viewAddition));
        }

        this.activityTracker = moduleProvider.createActivityTracker();
        this.fragmentLoader = moduleProvider.createFragmentLoader();
        this.minimizeControl = moduleProvider.createMinimizeControl(this);
        this.presenterFactory = moduleProvider.createPresenterFactory(this);
        // createLogger reads getClient, getConfiguration and getActivityTracker from this partly
        // built client, so those fields must be assigned above this line.
        this.liveAgentLogger = moduleProvider.createLogger(this);

        // The navigator's listeners are the view-addition controllers plus the fragment loader; a
        // HashSet gives them no defined order.
        Set<Navigator.Listener> listeners = new HashSet<>();
        listeners.addAll(viewAdditionControllers);
        listeners.add(fragmentLoader);
        this.navigator = moduleProvider.createNavigator(
                this,
                listeners.toArray(new Navigator.Listener[listeners.size()]));

        // The providers from the configuration are wrapped once here; the getters return these
        // wrappers.
        this.imageProvider = ImageProviderWrapper.wrap(this.configuration.getImageProvider());
        this.cssProvider = CssProviderWrapper.wrap(this.configuration.getCssProvider());
        this.jsProvider = JsProviderWrapper.wrap(this.configuration.getJsProvider());
    }

    /**
     * Creates a new instance with the given configuration, client and view additions.
     *
     * @param configuration the configurations for the client
     * @param client the knowledge client
     * @param viewAdditions extra views to be added to the knowledge activity
     * @return KnowledgeUIClient instance
     */
    public static KnowledgeUIClientImpl create(
            KnowledgeUIConfiguration configuration,
            KnowledgeClient client,
            Set<KnowledgeViewAddition> viewAdditions) {
        // The runtime provider builds the real components.
        return new KnowledgeUIClientImpl(configuration, client, viewAdditions, new RuntimeModuleProvider());
    }

    @Override
    public KnowledgeClient getClient() {
        return client;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Other activities in the app pass through the tracker too and are ignored.
        if (!(activity instanceof KnowledgeActivity)) {
            return;
        }
        KnowledgeActivity knowledgeActivity = (KnowledgeActivity) activity;
        // Set before the fragment is restored or attached, which reads the client.
        knowledgeActivity.setClient(this);
        for (ViewAdditionController viewAdditionController : viewAdditionControllers) {
            viewAdditionController.attach(
                    knowledgeActivity,
                    navigator.getCurrentScene());
        }
        // Lets the navigator show the home scene for the configured root category, based on its
        // current stack.
        navigator.showHomeIfEmpty(activity, configuration.getRootCategory());
        // The fragment loader is attached last, after navigation has been set up.
        fragmentLoader.attachActivity(knowledgeActivity);
    }

    @Override
    @NonNull
    public KnowledgeCssProvider getCssProvider() {
        return cssProvider;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof KnowledgeActivity) {
            // Clears only if the destroyed activity is the one held, so a late destroy of an older
            // instance does not drop a newer one.
            activityReference.clearIfSame((KnowledgeActivity) activity);
        }
    }

    @NonNull
    @Override
    public KnowledgeJsProvider getJsProvider() {
        return jsProvider;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof KnowledgeActivity) {
            KnowledgeActivity knowledgeActivity = (KnowledgeActivity) activity;
            // The client is handed over again on start, and this started instance becomes the held
            // activity.
            knowledgeActivity.setClient(this);
            activityReference = ActivityReference.create(knowledgeActivity);
        }
    }

    public void shutdown() {
        // Emits the closing event first and the closed event at the very end.
        KnowledgeUIAnalyticsEmit.emitClosing();
        // Undoes the registrations made in launchActivity and detaches the tracker.
        activityTracker
                .removeOnCreateListener(this)
                .removeOnStartListener(this)
                .removeOnDestroyListener(this)
                .detach();
        activityTracker.setListener(null);
        minimizeControl.release();
        navigator.clear();
        // Listeners run after navigation is cleared and before the activity is finished.
        for (OnCloseListener listener : closeListeners) {
            listener.onClose();
        }
        liveAgentLogger.teardown();
        finishActivity();
        KnowledgeUIAnalyticsEmit.emitClosed();
    }

    public void finishActivity() {
        // Does nothing when no activity is held; otherwise it finishes the activity and drops the
        // reference.
        activityReference.ifPresent(new Consumer<AppCompatActivity>() {
            @Override
            public void consume(AppCompatActivity activity) {
                activity.finish();
                activityReference.clear();
            }
        });
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public KnowledgeUIConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public KnowledgeImageProvider getImageProvider() {
        return imageProvider;
    }

    public MinimizeControl getMinimizeControl() {
        return minimizeControl;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public PresenterFactory getPresenterFactory() {
        return presenterFactory;
    }

    /**
     * Delegates to the connectivity helper with the caller's context.
     */
    public boolean isConnected(Context context) {
        return Connectivity.isConnected(context);
    }

    public void handleBackPressed() {
        // Pops one scene; goBack shuts the client down once that leaves the stack empty.
        navigator.goBack();
    }

    /**
     * Listeners are registered before the activity starts, so the tracker sees its onCreate. The
     * cast relies on the application context being the Application.
     */
    public void launchActivity(Context caller) {
        // The tracker brings the activity's lifecycle to this client.
        activityTracker
                .addOnCreateListener(this)
                .addOnStartListener(this)
                .addOnDestroyListener(this)
                .attach((Application) caller.getApplicationContext());
        KnowledgeActivity.start(caller);
    }

    @Override
    public void launch(Context context) {
        launchActivity(context);
    }

    @Override
    public void close() {
        // Closing through the public API runs the full shutdown.
        shutdown();
    }

    @Override
    public void addOnCloseListener(OnCloseListener listener) {
        closeListeners.add(listener);
    }

    @Override
    public void removeOnCloseListener(OnCloseListener listener) {
        closeListeners.remove(listener);
    }
}
