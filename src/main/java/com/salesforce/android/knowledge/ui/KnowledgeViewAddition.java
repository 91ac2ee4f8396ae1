package com.salesforce.android.knowledge.ui;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * A view of the host app shown over the knowledge screens, on the scenes it chooses.
 */
public interface KnowledgeViewAddition {
    /** Creates the view; its layout params place it in the activity's content. */
    View createView(ViewGroup decorView, Activity activity);

    void setVisible(View view, boolean visible);

    boolean isVisible(KnowledgeScene scene);

    @Nullable
    Animator getShowAnimator(View view);

    @Nullable
    Animator getHideAnimator(View view);
}
