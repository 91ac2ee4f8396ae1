package com.salesforce.android.knowledge.ui;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Knowledge UI Analytics: the host app's listeners get each event of the knowledge UI by name,
 * with its values.
 */
public class KnowledgeUIAnalytics {
    private static final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Receives analytics events.
     */
    public interface Listener {
        void onEvent(String event, Object... values);
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    static void dispatch(String event, Object... values) {
        for (Listener listener : listeners) {
            listener.onEvent(event, values);
        }
    }
}
