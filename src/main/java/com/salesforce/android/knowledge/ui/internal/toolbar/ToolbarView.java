package com.salesforce.android.knowledge.ui.internal.toolbar;

/**
 * Toolbar component view API
 */
public interface ToolbarView {
    /**
     * Set the navigation icon to shown a close button or the navigation drawable
     *
     * @param showClose True if the navigation icon should be a close button
     */
    void setNavigationIconClose(boolean showClose);
}
