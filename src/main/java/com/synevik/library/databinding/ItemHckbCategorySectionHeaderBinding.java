// Written by hand in the shape of a generated view binding, against res/layout/item_hckb_category_section_header.xml.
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
 * Binds item_hckb_category_section_header, giving direct access to its card, indicator and title
 * inside a FrameLayout root.
 */
public final class ItemHckbCategorySectionHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final View indicator;

  @NonNull
  public final TextView title;

  private ItemHckbCategorySectionHeaderBinding(@NonNull FrameLayout rootView, HcOptRoundCardView card, View indicator, TextView title) {
    this.rootView = rootView;
    this.card = card;
    this.indicator = indicator;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHckbCategorySectionHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent only for layout params keeps attachment under this method's control; with
    // attachToParent true the view is added once, below, and a null parent would fail there.
    View root = inflater.inflate(R.layout.item_hckb_category_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHckbCategorySectionHeaderBinding bind(@NonNull View rootView) {
    // Each lookup throws on the first absent id, so the order card, indicator, title decides which
    // name appears in the message.
    HcOptRoundCardView card = find(rootView, R.id.card);
    View indicator = find(rootView, R.id.indicator);
    TextView title = find(rootView, R.id.title);
    // rootView is cast rather than searched because child lookups never match the root; a root of
    // any other class throws ClassCastException.
    return new ItemHckbCategorySectionHeaderBinding((FrameLayout) rootView, card, indicator, title);
  }

  /**
   * Missing views are reported as NullPointerException carrying the resource name, so a layout
   * edit that drops an id fails at bind time, not when a field is later used.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
