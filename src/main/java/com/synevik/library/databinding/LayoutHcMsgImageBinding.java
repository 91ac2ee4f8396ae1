// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_msg_image.xml.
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
import com.synevik.library.utils.views.messages.HcIconContainerView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_msg_image: a FrameLayout root with an icon container and an image view, both
 * required.
 */
public final class LayoutHcMsgImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcIconContainerView hcIconContainer;

  @NonNull
  public final ImageView hcImage;

  private LayoutHcMsgImageBinding(@NonNull FrameLayout rootView, @NonNull HcIconContainerView hcIconContainer, @NonNull ImageView hcImage) {
    this.rootView = rootView;
    this.hcIconContainer = hcIconContainer;
    this.hcImage = hcImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHcMsgImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcMsgImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params without attaching it; attaching happens only in the
    // addView below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_hc_msg_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcMsgImageBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; when hc_icon_container is absent the block breaks holding
    // that id and hc_image is never searched.
    int id;
    missingId: {
      id = R.id.hc_icon_container;
      // The lookup covers only the root's children; a view of the wrong class at this id throws
      // ClassCastException on assignment.
      HcIconContainerView hcIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcIconContainer == null) {
        break missingId;
      }

      id = R.id.hc_image;
      ImageView hcImage = ViewBindings.findChildViewById(rootView, id);
      if (hcImage == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException at this cast, after both
      // lookups have succeeded.
      return new LayoutHcMsgImageBinding((FrameLayout) rootView, hcIconContainer, hcImage);
    }
    // Reached only after a break; the numeric id becomes a resource name so the exception tells
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
