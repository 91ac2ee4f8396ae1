// Written by hand in the shape of a generated view binding, against res/layout/item_hckb_category.xml.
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
import android.widget.TextView;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

/**
 * Holds the views of one inflated item_hckb_category layout, looked up once in bind so callers
 * reach card, indicator, title and description through fields rather than by searching the tree
 * again.
 */
public final class ItemHckbCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final View indicator;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  private ItemHckbCategoryBinding(@NonNull FrameLayout rootView, HcOptRoundCardView card, View indicator, TextView title, TextView description) {
    this.rootView = rootView;
    this.card = card;
    this.indicator = indicator;
    this.title = title;
    this.description = description;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHckbCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent without adding it; the add happens below only on request, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_hckb_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHckbCategoryBinding bind(@NonNull View rootView) {
    // Lookups run in field order and the first absent id throws out of bind, so a layout lacking
    // both title and description reports title.
    HcOptRoundCardView card = find(rootView, R.id.card);
    View indicator = find(rootView, R.id.indicator);
    TextView title = find(rootView, R.id.title);
    TextView description = find(rootView, R.id.description);
    // The root must be a FrameLayout, otherwise this cast throws ClassCastException.
    return new ItemHckbCategoryBinding((FrameLayout) rootView, card, indicator, title, description);
  }

  /**
   * T is inferred from the assignment in bind, so a view of the wrong class fails with
   * ClassCastException at the caller's assignment, not inside this method.
   */
  private static <T extends View> T find(View rootView, int id) {
    // findChildViewById searches only the root's children and returns null when the root is not a
    // ViewGroup, so the root itself never matches an id.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
