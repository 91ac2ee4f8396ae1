/*
 * Hosts one knowledge screen by handing its view, menu and saved-state work to a ViewBinder. In
 * onAttach it asks the hosting KnowledgeActivity's client navigator for a ViewState and takes the
 * binder from it; every later callback depends on that binder. If the host is not a
 * KnowledgeActivity, or it has no client or navigator, the binder stays null. The fragment then
 * shows no view, adds no menu and handles no menu items. The ViewState is saved when the view is
 * destroyed and restored after view state is restored.
 */
package com.salesforce.android.knowledge.ui.internal.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.ViewBinder;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.navigation.ViewState;

/**
 * The {@link KnowledgeFragment} ties the ViewBinder to the Activity.
 */
public class KnowledgeFragment extends Fragment {

    @Nullable
    private ViewBinder viewBinder;
    @Nullable
    private ViewState viewState;

    /**
     * Returns null when the activity has no client or the client has no navigator; otherwise the
     * navigator builds a view state for this activity.
     */
    @Nullable
    private ViewState findViewState(KnowledgeActivity activity) {
        KnowledgeUIClientImpl client = activity.getClient();
        if (client != null && client.getNavigator() != null) {
            return client.getNavigator().createViewState(activity);
        }
        return null;
    }

    /**
     * Runs after onCreateView, so the container found here already holds this fragment's view; its
     * background is taken from the current binder.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewBinder != null) {
            Activity activity = getActivity();
            View parent = activity.findViewById(R.id.knowledge_fragment_container);
            parent.setBackgroundResource(viewBinder.getBackgroundResource());
        }
    }

    /**
     * onAttach runs before onCreate and onCreateView in the fragment lifecycle, so the binder
     * chosen here is the one every later callback uses.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KnowledgeActivity) {
            KnowledgeActivity activity = (KnowledgeActivity) context;
            viewState = findViewState(activity);
            if (viewState != null) {
                viewBinder = viewState.getBinder();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (viewBinder != null) {
            viewBinder.createMenu(menu, inflater);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so a missing binder produces an empty
        // container rather than an exception.
        if (viewBinder == null) {
            return null;
        }
        final View view = viewBinder.createView(inflater, container, savedInstanceState);
        // The same shouldShowMenu flag decides setHasOptionsMenu in onCreate, so the binder's
        // toolbar becomes the action bar exactly when the options menu is enabled.
        if (viewBinder.shouldShowMenu()) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(viewBinder.getToolbar());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // State is saved before releaseView, so the binder's view still exists while its state is
        // captured.
        if (viewState != null) {
            viewState.saveState();
        }
        if (viewBinder != null) {
            viewBinder.releaseView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuits to false without a binder, which leaves the item for the activity or
        // other fragments to handle.
        return viewBinder != null && viewBinder.onMenuItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binder was set in onAttach, which runs earlier, so the options-menu flag can be set
        // here.
        if (viewBinder != null) {
            setHasOptionsMenu(viewBinder.shouldShowMenu());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (viewState != null) {
            viewState.restoreState();
        }
    }

    /**
     * A factory for creating {@link KnowledgeFragment}s used to by the
     * {@link com.salesforce.android.knowledge.ui.internal.activity.FragmentLoader}
     */
    static class Factory {
        /**
         * Always returns a new instance, so each replace in the loader gets a fresh fragment.
         */
        KnowledgeFragment create() {
            return new KnowledgeFragment();
        }
    }
}
