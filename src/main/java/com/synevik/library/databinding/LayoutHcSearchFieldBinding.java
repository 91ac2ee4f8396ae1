// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_search_field.xml.
package com.synevik.library.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds typed references to the search field's views, gathered once by bind. The root CardView is
 * also exposed as inputBackground, so both fields point at one view.
 */
public final class LayoutHcSearchFieldBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView iconClear;

  @NonNull
  public final ImageView iconLeft;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final CardView inputBackground;

  @NonNull
  public final EditText text;

  /**
   * Private, so every instance comes from bind, which has already checked that each required view
   * exists.
   */
  private LayoutHcSearchFieldBinding(@NonNull CardView rootView, @NonNull ImageView iconClear, @NonNull ImageView iconLeft, @NonNull ImageView iconRight, @NonNull CardView inputBackground, @NonNull EditText text) {
    this.rootView = rootView;
    this.iconClear = iconClear;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.inputBackground = inputBackground;
    this.text = text;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is attached to
   * nothing.
   */
  @NonNull
  public static LayoutHcSearchFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcSearchFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but it still gets the parent so it can build
    // layout params. A true attachToParent needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.layout_hc_search_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so a missing child throws after the root is already in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutHcSearchFieldBinding bind(@NonNull View rootView) {
    // Keeps the id of the last lookup, so after a break it names the view that was missing.
    int id;
    // Each break jumps past the return to the throw below; lookups run in order and stop at the
    // first missing view.
    missingId: {
      id = R.id.icon_clear;
      ImageView iconClear = ViewBindings.findChildViewById(rootView, id);
      if (iconClear == null) {
        break missingId;
      }

      id = R.id.icon_left;
      ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      ImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      // No lookup here: the root itself serves as the input background. A root that is not a
      // CardView fails this cast with ClassCastException.
      CardView inputBackground = (CardView) rootView;

      id = R.id.text;
      EditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LayoutHcSearchFieldBinding((CardView) rootView, iconClear, iconLeft, iconRight, inputBackground, text);
    }
    // getResourceName turns the numeric id into its "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
