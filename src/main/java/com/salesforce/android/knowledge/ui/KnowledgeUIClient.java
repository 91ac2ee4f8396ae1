package com.salesforce.android.knowledge.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.salesforce.android.knowledge.core.KnowledgeClient;

/**
 * The knowledge UI for a {@link KnowledgeClient}.
 */
public interface KnowledgeUIClient {
    KnowledgeClient getClient();

    @NonNull
    KnowledgeCssProvider getCssProvider();

    @NonNull
    KnowledgeJsProvider getJsProvider();

    /** Shows the knowledge screens. */
    void launch(Context context);

    /** Closes the knowledge screens and ends this client. */
    void close();

    void addOnCloseListener(OnCloseListener listener);

    void removeOnCloseListener(OnCloseListener listener);

    /**
     * Told when the UI client closes.
     */
    interface OnCloseListener {
        void onClose();
    }
}
