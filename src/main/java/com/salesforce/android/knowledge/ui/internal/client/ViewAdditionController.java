/*
 * Keeps one extra view, supplied by a KnowledgeViewAddition, over the knowledge activity and
 * animates it as navigation moves between scenes. attach creates the view for a new activity and
 * adds it after onCreate. Navigator callbacks compare the addition's visibility in the old and new
 * scene and run the show or hide animator. Setting a new animator cancels the previous one, so at
 * most one animator set here is left running.
 */
package com.salesforce.android.knowledge.ui.internal.client;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.KnowledgeViewAddition;
import com.salesforce.android.knowledge.ui.internal.activity.KnowledgeActivity;
import com.salesforce.android.knowledge.ui.internal.navigation.Navigator;
import com.salesforce.android.service.common.utilities.activity.ActivityReference;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.lang.ref.WeakReference;

class ViewAdditionController implements Navigator.Listener {
    private final KnowledgeViewAddition addition;
    /**
     * Last animator set; null before any change or when the addition returned no animator.
     */
    private Animator currentAnimator;
    private ActivityReference<KnowledgeActivity> activityReference = ActivityReference.empty();

    /**
     * Weak, so the controller does not keep the view alive. Once the view is collected, get
     * returns null and updateAnimation does nothing.
     */
    private WeakReference<View> viewReference = new WeakReference<>(null);

    ViewAdditionController(KnowledgeViewAddition addition) {
        this.addition = addition;
    }

    private void updateAnimation(KnowledgeScene previousScene, KnowledgeScene newScene) {
        View view = viewReference.get();
        if (view == null) {
            return;
        }
        // Only a change in visibility animates. For example, hidden before and visible now starts
        // the show animator; visible in both scenes does nothing.
        if (addition.isVisible(newScene) && !addition.isVisible(previousScene)) {
            setAnimator(addition.getShowAnimator(view));
        } else if (!addition.isVisible(newScene) && addition.isVisible(previousScene)) {
            setAnimator(addition.getHideAnimator(view));
        }
    }

    private void setAnimator(Animator animator) {
        // The running animation is cancelled before the next one starts, so a show and a hide
        // never run together.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // A null animator is allowed: it only cancels the previous one, and currentAnimator
        // becomes null.
        if (animator != null) {
            animator.start();
        }
        currentAnimator = animator;
    }

    @Override
    public void onScenePopped(KnowledgeScene previous, KnowledgeScene newScene) {
        updateAnimation(previous, newScene);
    }

    @Override
    public void onScenePushed(KnowledgeScene previous, KnowledgeScene newScene) {
        updateAnimation(previous, newScene);
    }

    void attach(KnowledgeActivity activity, KnowledgeScene currentScene) {
        // Attaching the activity already held does nothing, so the view is not added twice.
        if (activityReference.isSame(activity)) {
            return;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View view = addition.createView(decorView, activity);
        // Throws if the addition returns no view.
        Arguments.checkNotNull(view, "View addition cannot be null");
        // The starting visibility is set directly, without an animator.
        addition.setVisible(view, addition.isVisible(currentScene));
        // Attach runs inside the activity's onCreate, before it sets its own content, which would
        // remove a view added now. The view is therefore added once onCreate is over.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(view, view.getLayoutParams());
            }
        });
        // The view and activity are recorded at once, although the view joins the layout only when
        // the posted runnable runs.
        viewReference = new WeakReference<>(view);
        activityReference = ActivityReference.create(activity);
    }
}
