// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_kb_item.xml.
package com.synevik.library.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synevik.library.utils.views.messages.HcIconContainerView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_kb_item, whose LinearLayout root serves as the container for an icon container,
 * a remove image and a title.
 */
public final class LayoutHcKbItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same view as rootView, assigned from the cast root in bind rather than found among the
   * children.
   */
  @NonNull
  public final LinearLayout hcContainer;

  @NonNull
  public final HcIconContainerView hcIconContainer;

  @NonNull
  public final ImageView hcRemove;

  @NonNull
  public final TextView hcTitle;

  private LayoutHcKbItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout hcContainer, @NonNull HcIconContainerView hcIconContainer, @NonNull ImageView hcRemove, @NonNull TextView hcTitle) {
    this.rootView = rootView;
    this.hcContainer = hcContainer;
    this.hcIconContainer = hcIconContainer;
    this.hcRemove = hcRemove;
    this.hcTitle = hcTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHcKbItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the bound layout unattached, with no parent involved in inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcKbItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent only for layout params; attachment happens solely through the
    // addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hc_kb_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcKbItemBinding bind(@NonNull View rootView) {
    // id is updated before each lookup and read after the block, so when hc_remove is absent the
    // message names hc_remove and hc_title is never looked up.
    int id;
    missingId: {
      // The root cannot be found through findChildViewById, which searches children only, so it is
      // cast into the container; a root of another class throws ClassCastException before any
      // search.
      LinearLayout hcContainer = (LinearLayout) rootView;

      id = R.id.hc_icon_container;
      // The assignment fixes the expected class; a view at hc_icon_container that is not an
      // HcIconContainerView throws ClassCastException here.
      HcIconContainerView hcIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcIconContainer == null) {
        break missingId;
      }

      id = R.id.hc_remove;
      ImageView hcRemove = ViewBindings.findChildViewById(rootView, id);
      if (hcRemove == null) {
        break missingId;
      }

      id = R.id.hc_title;
      TextView hcTitle = ViewBindings.findChildViewById(rootView, id);
      if (hcTitle == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; rootView and hcContainer end up as the same
      // LinearLayout.
      return new LayoutHcKbItemBinding((LinearLayout) rootView, hcContainer, hcIconContainer, hcRemove, hcTitle);
    }
    // Runs only after a break, turning the failed numeric id into its resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
