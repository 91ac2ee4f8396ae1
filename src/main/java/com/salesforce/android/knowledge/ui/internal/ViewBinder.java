package com.salesforce.android.knowledge.ui.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.salesforce.android.knowledge.ui.R;

/**
 * Makes and fills the view of one screen for its presenter, and keeps its view state.
 */
public abstract class ViewBinder {

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void releaseView();

    public void saveState(@NonNull Bundle outState) {
    }

    public void restoreState(@NonNull Bundle savedState) {
    }

    public void createMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Nullable
    public Toolbar getToolbar() {
        return null;
    }

    public boolean shouldShowMenu() {
        return false;
    }

    /** The background of the fragment container behind this screen. */
    @DrawableRes
    public int getBackgroundResource() {
        return R.color.article_background;
    }
}
