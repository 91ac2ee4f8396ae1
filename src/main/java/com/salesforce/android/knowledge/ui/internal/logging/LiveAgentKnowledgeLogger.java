/*
 * Writes info log lines about the knowledge UI: its endpoint, category group and root category
 * when created, the simple class name of each activity the tracker reports as created, and a
 * closing line on teardown. create registers the logger with the tracker and teardown removes it,
 * so teardown must be called to stop the activity lines.
 */
package com.salesforce.android.knowledge.ui.internal.logging;

import android.app.Activity;

import com.salesforce.android.service.common.utilities.activity.ActivityTracker;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

/**
 * Logs the use of the knowledge UI (its server, group and root category, and each knowledge
 * screen opened) to the device log until torn down.
 */
public class LiveAgentKnowledgeLogger implements ActivityTracker.OnCreateListener {
    /**
     * Static, so the configuration line in create is logged before any instance exists.
     */
    private static final ServiceLogger logger = ServiceLogging.getLogger(LiveAgentKnowledgeLogger.class);
    private final ActivityTracker tracker;

    private LiveAgentKnowledgeLogger(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public static LiveAgentKnowledgeLogger create(String endpoint, String categoryGroup, String rootCategory,
                                                  ActivityTracker tracker) {
        logger.info("Knowledge UI for {} group {} root {}", endpoint, categoryGroup, rootCategory);
        LiveAgentKnowledgeLogger knowledgeLogger = new LiveAgentKnowledgeLogger(tracker);
        tracker.addOnCreateListener(knowledgeLogger);
        return knowledgeLogger;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        logger.info("Opened {}", activity.getClass().getSimpleName());
    }

    public void teardown() {
        tracker.removeOnCreateListener(this);
        logger.info("Knowledge UI closed");
    }
}
