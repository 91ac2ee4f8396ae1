// Written by hand in the shape of a generated view binding, against res/layout/layout_data_placeholder.xml.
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
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_data_placeholder, exposing its container, content frame, icon, progress indicator,
 * title and subtitle under a FrameLayout root.
 */
public final class LayoutDataPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout placeholderContainer;

  @NonNull
  public final FrameLayout placeholderContent;

  @NonNull
  public final ImageView placeholderIcon;

  @NonNull
  public final AVLoadingIndicatorView placeholderProgress;

  @NonNull
  public final TextView placeholdersSubtitle;

  @NonNull
  public final TextView placeholdersTitle;

  private LayoutDataPlaceholderBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout placeholderContainer, @NonNull FrameLayout placeholderContent, @NonNull ImageView placeholderIcon, @NonNull AVLoadingIndicatorView placeholderProgress, @NonNull TextView placeholdersSubtitle, @NonNull TextView placeholdersTitle) {
    this.rootView = rootView;
    this.placeholderContainer = placeholderContainer;
    this.placeholderContent = placeholderContent;
    this.placeholderIcon = placeholderIcon;
    this.placeholderProgress = placeholderProgress;
    this.placeholdersSubtitle = placeholdersSubtitle;
    this.placeholdersTitle = placeholdersTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDataPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDataPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the view is added to it below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_data_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDataPlaceholderBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when one breaks out, it still holds the failed id;
    // with placeholder_icon absent the block exits holding R.id.placeholder_icon, the message
    // names that resource, and the progress and text lookups never run.
    int id;
    // The labeled block gives all missing-view paths one exit; success returns from inside it, so
    // the code after the block runs only after a failed lookup.
    missingId: {
      id = R.id.placeholder_container;
      // findChildViewById looks among the root's children only, so the root FrameLayout itself
      // cannot stand in for any of these ids.
      LinearLayout placeholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeholderContainer == null) {
        break missingId;
      }

      id = R.id.placeholder_content;
      FrameLayout placeholderContent = ViewBindings.findChildViewById(rootView, id);
      if (placeholderContent == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      ImageView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      id = R.id.placeholder_progress;
      AVLoadingIndicatorView placeholderProgress = ViewBindings.findChildViewById(rootView, id);
      if (placeholderProgress == null) {
        break missingId;
      }

      id = R.id.placeholders_subtitle;
      TextView placeholdersSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholdersSubtitle == null) {
        break missingId;
      }

      id = R.id.placeholders_title;
      TextView placeholdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholdersTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root must also be a FrameLayout or this
      // cast throws ClassCastException.
      return new LayoutDataPlaceholderBinding((FrameLayout) rootView, placeholderContainer, placeholderContent, placeholderIcon, placeholderProgress, placeholdersSubtitle, placeholdersTitle);
    }
    // getResourceName turns the numeric id into its resource name so the exception names the view
    // the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
