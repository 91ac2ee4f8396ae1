/*
 * Places a KnowledgeFragment into the activity's knowledge_fragment_container under the tag
 * "KnowledgeFragment", replacing whatever that container held. attachActivity must be called
 * first: it records the activity and shows a fragment if none is tagged yet. Until then, Navigator
 * scene callbacks do nothing because the activity reference is empty. After that, a pushed scene
 * other than SCENE_NONE swaps in a new fragment with slide and fade animations, and a popped scene
 * swaps one in without animation.
 */
package com.salesforce.android.knowledge.ui.internal.activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.navigation.Navigator;
import com.salesforce.android.service.common.utilities.activity.ActivityReference;
import com.salesforce.android.service.common.utilities.functional.Consumer;

/**
 * The knowledge fragment loader is responsible for showing a {@link KnowledgeFragment} when the client begins.
 * It listens for navigation change for a particular {@link AppCompatActivity} will transition to present the
 * open scene.
 */
public class FragmentLoader implements Navigator.Listener {

    private final KnowledgeFragment.Factory fragmentFactory;
    /**
     * Starts empty so scene callbacks that arrive before attachActivity are no-ops; each
     * attachActivity call replaces it.
     */
    private ActivityReference<AppCompatActivity> activityReference = ActivityReference.empty();

    FragmentLoader(Builder builder) {
        this.fragmentFactory = builder.factory;
    }

    /**
     * Looks up the same tag that replaceFragment commits under, so attachActivity can tell whether
     * the fragment manager already holds the knowledge fragment.
     */
    private boolean hasFragment(@NonNull AppCompatActivity parentActivity) {
        return parentActivity.getSupportFragmentManager().findFragmentByTag("KnowledgeFragment") != null;
    }

    private void replaceFragment(@NonNull AppCompatActivity parentActivity, boolean animate) {
        // Skip when the activity is finishing
        if (parentActivity.isFinishing()) {
            return;
        }

        // A new fragment is created on every swap; it picks its own view binder when it attaches
        // to the activity.
        final KnowledgeFragment fragment = fragmentFactory.create();
        // A resource id of 0 passed to setCustomAnimations means no animation, so the non-animated
        // path switches instantly.
        int enter = animate ? R.anim.kb_ui_slide_in_right : 0;
        int exit = animate ? R.anim.kb_ui_fade_out : 0;
        // replace removes any fragment already in the container. commit is asynchronous, so the
        // new fragment is not yet attached when this method returns.
        parentActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(R.id.knowledge_fragment_container, fragment, "KnowledgeFragment")
                .commit();
    }

    @Override
    public void onScenePushed(KnowledgeScene oldScene, KnowledgeScene newScene) {
        if (KnowledgeScene.SCENE_NONE != newScene) {
            activityReference.ifPresent(new Consumer<AppCompatActivity>() {
                @Override
                public void consume(AppCompatActivity reference) {
                    showFragmentAnimated(reference);
                }
            });
        }
    }

    @Override
    public void onScenePopped(KnowledgeScene oldScene, KnowledgeScene newScene) {
        // Popped scenes take the non-animated path and, unlike onScenePushed, are shown even
        // for SCENE_NONE.
        activityReference.ifPresent(new Consumer<AppCompatActivity>() {
            @Override
            public void consume(AppCompatActivity reference) {
                showFragment(reference);
            }
        });
    }

     void showFragment(@NonNull AppCompatActivity parent) {
        replaceFragment(parent, false);
    }

    void showFragmentAnimated(@NonNull AppCompatActivity parent) {
        replaceFragment(parent, true);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Records the activity first so that later scene callbacks reach it, then adds a fragment
     * without animation only when no tagged fragment exists yet.
     */
    public void attachActivity(AppCompatActivity parentActivity) {
        activityReference = ActivityReference.create(parentActivity);
        if (!hasFragment(parentActivity)) {
            showFragment(parentActivity);
        }
    }

    public static class Builder {
        KnowledgeFragment.Factory factory;

        Builder() {
        }

        public FragmentLoader build() {
            // A builder whose factory is still null falls back to the default factory, so build
            // never yields a loader without one.
            if (factory == null) {
                factory = new KnowledgeFragment.Factory();
            }
            return new FragmentLoader(this);
        }
    }
}
