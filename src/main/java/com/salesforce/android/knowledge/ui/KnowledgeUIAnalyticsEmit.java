/*
 * Turns each UI analytics event into a name and its values, writes them to the debug log and
 * passes them to KnowledgeUIAnalytics.dispatch. Every public method is a static shortcut for one
 * event name, so callers never spell the names themselves, and the private constructor keeps the
 * class from being instantiated.
 */
package com.salesforce.android.knowledge.ui;

import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;

/**
 * The analytics events of the knowledge UI: each is logged and handed to the
 * {@link KnowledgeUIAnalytics} listeners.
 */
public final class KnowledgeUIAnalyticsEmit {
    /**
     * Logs under the KnowledgeUIAnalytics class, so these entries appear with that logger's name
     * rather than this class's.
     */
    private static final ServiceLogger logger = ServiceLogging.getLogger(KnowledgeUIAnalytics.class);

    private KnowledgeUIAnalyticsEmit() {
    }

    public static void emitClientCreated() {
        emit("client_created");
    }

    public static void emitClosing() {
        emit("closing");
    }

    public static void emitClosed() {
        emit("closed");
    }

    /**
     * The scenes are passed in the order from, to; a listener reading the values depends on that
     * order.
     */
    public static void emitNavigatedBack(KnowledgeScene from, KnowledgeScene to) {
        emit("navigated_back", from, to);
    }

    public static void emitArticleListViewed(String label, String name) {
        emit("article_list_viewed", label, name);
    }

    public static void emitArticleListLoaded(String label, String name) {
        emit("article_list_loaded", label, name);
    }

    public static void emitArticleListPageLoaded(String label, String name) {
        emit("article_list_page_loaded", label, name);
    }

    public static void emitArticleListLoadMore(String label, String name) {
        emit("article_list_load_more", label, name);
    }

    public static void emitArticleMinimized(String snippet, String title) {
        emit("article_minimized", snippet, title);
    }

    public static void emitArticleMaximized(String snippet, String title) {
        emit("article_maximized", snippet, title);
    }

    public static void emitMinimized() {
        emit("minimized");
    }

    public static void emitMaximized() {
        emit("maximized");
    }

    public static void emitMinimizedViewMoved() {
        emit("minimized_view_moved");
    }

    public static void emitSearchCreated() {
        emit("search_created");
    }

    public static void emitSearchShown() {
        emit("search_shown");
    }

    public static void emitSearchCleared() {
        emit("search_cleared");
    }

    /**
     * The query is passed as the CharSequence it was given, not converted to a String.
     */
    public static void emitSearchQuery(CharSequence query) {
        emit("search_query", query);
    }

    public static void emitSearchResultsLoaded() {
        emit("search_results_loaded");
    }

    /**
     * Values are varargs, so an event with none sends an empty array and logs as []; for example
     * navigated_back from SCENE_HOME to SCENE_SEARCH logs navigated_back [SCENE_HOME,
     * SCENE_SEARCH].
     */
    private static void emit(String event, Object... values) {
        logger.debug("{} {}", event, java.util.Arrays.toString(values));
        KnowledgeUIAnalytics.dispatch(event, values);
    }
}
