// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_part_video.xml.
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
import android.widget.TextView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_part_video: a FrameLayout root holding an image view and a text view, both
 * required.
 */
public final class LayoutHcPartVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView hcImage;

  @NonNull
  public final TextView hcText;

  private LayoutHcPartVideoBinding(@NonNull FrameLayout rootView, @NonNull ImageView hcImage, @NonNull TextView hcText) {
    this.rootView = rootView;
    this.hcImage = hcImage;
    this.hcText = hcText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHcPartVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root is returned without being attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcPartVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; the addView below attaches the root when
    // asked and needs a non-null parent then.
    View root = inflater.inflate(R.layout.layout_hc_part_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcPartVideoBinding bind(@NonNull View rootView) {
    // id keeps the lookup in progress, so a layout without hc_image reports hc_image and never
    // searches for hc_text.
    int id;
    missingId: {
      id = R.id.hc_image;
      // findChildViewById checks only the root's children, so the root itself cannot satisfy
      // hc_image.
      ImageView hcImage = ViewBindings.findChildViewById(rootView, id);
      if (hcImage == null) {
        break missingId;
      }

      id = R.id.hc_text;
      TextView hcText = ViewBindings.findChildViewById(rootView, id);
      if (hcText == null) {
        break missingId;
      }

      // Built only when both views exist; a root of any class other than FrameLayout throws
      // ClassCastException at this cast.
      return new LayoutHcPartVideoBinding((FrameLayout) rootView, hcImage, hcText);
    }
    // Reached only through a break; the resource name of the failed id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
