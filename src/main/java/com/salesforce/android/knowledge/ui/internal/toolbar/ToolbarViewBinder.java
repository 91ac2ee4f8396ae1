/*
 * Connects a toolbar to a ToolbarPresenter: it inflates the article detail menu, sends a share
 * item selection or the home/up item to the presenter, and switches the navigation icon between a
 * close button and a back arrow. Subclasses supply the Toolbar through getToolbar, which
 * setNavigationIconClose reads on each call.
 */
package com.salesforce.android.knowledge.ui.internal.toolbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.ViewBinder;

public abstract class ToolbarViewBinder extends ViewBinder implements ToolbarView {
    private final ToolbarPresenter presenter;

    protected ToolbarViewBinder(ToolbarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setNavigationIconClose(boolean showClose) {
        Toolbar toolbar = getToolbar();
        if (showClose) {
            toolbar.setNavigationIcon(R.drawable.kb_ui_ic_close);
        } else {
            toolbar.setNavigationIcon(R.drawable.kb_ui_ic_arrow_back);
        }
    }

    @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kb_ui_menu_article_detail, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the share item and the platform home id are consumed by returning true; any other
        // id returns false and is left unhandled here.
        if (itemId == R.id.share_menu_item) {
            presenter.onMenuItemSelected();
            return true;
        }
        if (itemId == android.R.id.home) {
            presenter.onNavigateUp();
            return true;
        }
        return false;
    }

    @Override
    public abstract Toolbar getToolbar();

    @Override
    public boolean shouldShowMenu() {
        return true;
    }
}
