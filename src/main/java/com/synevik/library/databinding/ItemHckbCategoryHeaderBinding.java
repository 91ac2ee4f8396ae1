// Written by hand in the shape of a generated view binding, against res/layout/item_hckb_category_header.xml.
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

/**
 * Binds item_hckb_category_header, whose root is a LinearLayout holding the title and description
 * text views found in bind.
 */
public final class ItemHckbCategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  private ItemHckbCategoryHeaderBinding(@NonNull LinearLayout rootView, TextView title, TextView description) {
    this.rootView = rootView;
    this.title = title;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHckbCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params derived from parent but is not added here; it is added below
    // only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_hckb_category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHckbCategoryHeaderBinding bind(@NonNull View rootView) {
    // title is looked up before description, so when both ids are absent the thrown message names
    // title.
    TextView title = find(rootView, R.id.title);
    TextView description = find(rootView, R.id.description);
    // A root that is not a LinearLayout makes this cast throw ClassCastException.
    return new ItemHckbCategoryHeaderBinding((LinearLayout) rootView, title, description);
  }

  /**
   * Returns the first child matching id or throws NullPointerException whose message carries the
   * full resource name of id.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
