package com.salesforce.android.knowledge.ui.internal.toolbar;

import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;

/**
 * Receives the share menu item and up button events that ToolbarViewBinder forwards.
 */
public interface ToolbarPresenter<T> extends Presenter<T> {
    /**
     * Callback for when a menu item is selected
     */
    void onMenuItemSelected();

    /**
     * Callback for when the up button is selected
     */
    void onNavigateUp();
}
