// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_file.xml.
package com.synevik.library.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synevik.library.utils.views.messages.HcIconContainerView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_file: a LinearLayout root that is also the container, holding a file name, a
 * file size and an icon container.
 */
public final class LayoutHcFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root into this field instead of searching for a child.
   */
  @NonNull
  public final LinearLayout hcContainer;

  @NonNull
  public final TextView hcFileName;

  @NonNull
  public final TextView hcFileSize;

  @NonNull
  public final HcIconContainerView hcIconContainer;

  private LayoutHcFileBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout hcContainer, @NonNull TextView hcFileName, @NonNull TextView hcFileSize, @NonNull HcIconContainerView hcIconContainer) {
    this.rootView = rootView;
    this.hcContainer = hcContainer;
    this.hcFileName = hcFileName;
    this.hcFileSize = hcFileSize;
    this.hcIconContainer = hcIconContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHcFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root is returned unattached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view equal to the layout root; addView below attaches
    // it only on request, with a non-null parent required then.
    View root = inflater.inflate(R.layout.layout_hc_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcFileBinding bind(@NonNull View rootView) {
    // id always holds the id most recently tried, so the message after the block names the first
    // missing view; e.g. with hc_file_size absent it names that id and hc_icon_container is never
    // searched.
    int id;
    missingId: {
      // The container is the root itself, cast rather than looked up because findChildViewById
      // never matches the root; a root that is not a LinearLayout throws ClassCastException here,
      // before any lookup.
      LinearLayout hcContainer = (LinearLayout) rootView;

      id = R.id.hc_file_name;
      TextView hcFileName = ViewBindings.findChildViewById(rootView, id);
      if (hcFileName == null) {
        break missingId;
      }

      id = R.id.hc_file_size;
      TextView hcFileSize = ViewBindings.findChildViewById(rootView, id);
      if (hcFileSize == null) {
        break missingId;
      }

      id = R.id.hc_icon_container;
      // hcIconContainer must be an HcIconContainerView; a view of another class at this id throws
      // ClassCastException on this assignment.
      HcIconContainerView hcIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcIconContainer == null) {
        break missingId;
      }

      // rootView and hcContainer are the same view, so getRoot() and hcContainer return one
      // object.
      return new LayoutHcFileBinding((LinearLayout) rootView, hcContainer, hcFileName, hcFileSize, hcIconContainer);
    }
    // Reached only by a break; getResourceName gives the readable name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
