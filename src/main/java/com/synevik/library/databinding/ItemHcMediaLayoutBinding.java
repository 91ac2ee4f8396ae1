// Written by hand in the shape of a generated view binding, against res/layout/item_hc_media_layout.xml.
package com.synevik.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds item_hc_media_layout: a FrameLayout root with the image view iv_photo and the text view
 * duration, both required.
 */
public final class ItemHcMediaLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final TextView duration;

  private ItemHcMediaLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPhoto, @NonNull TextView duration) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.duration = duration;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a parent.
   */
  @NonNull
  public static ItemHcMediaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the view afterwards if asked, so bind gets the item's root rather
   * than the parent.
   */
  @NonNull
  public static ItemHcMediaLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_hc_media_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks iv_photo before duration, so when both are missing only iv_photo is reported, since the
   * first failure ends the lookups.
   */
  @NonNull
  public static ItemHcMediaLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being looked up, so the error after this block names whichever lookup
    // broke out.
    missingId: {
      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      // Casting the root to FrameLayout makes a layout with any other root type fail here with
      // ClassCastException.
      return new ItemHcMediaLayoutBinding((FrameLayout) rootView, ivPhoto, duration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
