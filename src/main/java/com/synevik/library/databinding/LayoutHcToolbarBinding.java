// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_toolbar.xml.
package com.synevik.library.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synevik.library.utils.views.toolbar.HCAgentsView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds typed references to the toolbar's ten child views, each looked up once by bind. Unlike a
 * binding whose root doubles as a child, every field here is a separate lookup below the root
 * LinearLayout.
 */
public final class LayoutHcToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionBack;

  @NonNull
  public final FrameLayout actionBackContainer;

  @NonNull
  public final ImageView actionClose;

  @NonNull
  public final ImageView actionMore;

  @NonNull
  public final FrameLayout agentsContainer;

  @NonNull
  public final HCAgentsView avatars;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView unread;

  /**
   * Private, so every instance comes from bind, after all ten views were found.
   */
  private LayoutHcToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionBack, @NonNull FrameLayout actionBackContainer, @NonNull ImageView actionClose, @NonNull ImageView actionMore, @NonNull FrameLayout agentsContainer, @NonNull HCAgentsView avatars, @NonNull View divider, @NonNull TextView infoText, @NonNull TextView toolbarTitle, @NonNull TextView unread) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionBackContainer = actionBackContainer;
    this.actionClose = actionClose;
    this.actionMore = actionMore;
    this.agentsContainer = agentsContainer;
    this.avatars = avatars;
    this.divider = divider;
    this.infoText = infoText;
    this.toolbarTitle = toolbarTitle;
    this.unread = unread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is attached nowhere.
   */
  @NonNull
  public static LayoutHcToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. The parent is passed only so layout params can be
    // built, and adding happens below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_hc_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root may already be attached, so a missing child throws with the root
    // left in the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutHcToolbarBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so after a break it names the first missing view.
    int id;
    // Lookups run in the fixed order below. The first one that returns null breaks to the throw,
    // and later views are not checked.
    missingId: {
      id = R.id.action_back;
      ImageView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_back_container;
      FrameLayout actionBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBackContainer == null) {
        break missingId;
      }

      id = R.id.action_close;
      ImageView actionClose = ViewBindings.findChildViewById(rootView, id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.action_more;
      ImageView actionMore = ViewBindings.findChildViewById(rootView, id);
      if (actionMore == null) {
        break missingId;
      }

      id = R.id.agents_container;
      FrameLayout agentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (agentsContainer == null) {
        break missingId;
      }

      id = R.id.avatars;
      // findChildViewById is generic, so the view found under this id is cast to HCAgentsView when
      // it is assigned. A view of another type fails with ClassCastException rather than being
      // reported as missing.
      HCAgentsView avatars = ViewBindings.findChildViewById(rootView, id);
      if (avatars == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = ViewBindings.findChildViewById(rootView, id);
      if (unread == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of another type fails with
      // ClassCastException only after every child was found.
      return new LayoutHcToolbarBinding((LinearLayout) rootView, actionBack, actionBackContainer, actionClose, actionMore, agentsContainer, avatars, divider, infoText, toolbarTitle, unread);
    }
    // Turns the numeric id into its "package:type/name" resource name so the exception says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
