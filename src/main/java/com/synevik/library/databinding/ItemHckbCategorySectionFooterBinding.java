// Written by hand in the shape of a generated view binding, against res/layout/item_hckb_category_section_footer.xml.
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
 * Binds item_hckb_category_section_footer: a FrameLayout root holding a card and a label, both
 * required.
 */
public final class ItemHckbCategorySectionFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final TextView label;

  private ItemHckbCategorySectionFooterBinding(@NonNull FrameLayout rootView, HcOptRoundCardView card, TextView label) {
    this.rootView = rootView;
    this.card = card;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHckbCategorySectionFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the root joins parent only through the explicit addView
    // below, so parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_hckb_category_section_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHckbCategorySectionFooterBinding bind(@NonNull View rootView) {
    // card is resolved first, so a layout missing card and label fails naming card; label is never
    // searched in that case.
    HcOptRoundCardView card = find(rootView, R.id.card);
    TextView label = find(rootView, R.id.label);
    // Construction happens only after both lookups succeed, so every field of the returned binding
    // is non-null.
    return new ItemHckbCategorySectionFooterBinding((FrameLayout) rootView, card, label);
  }

  /**
   * The element type comes from the caller's variable, so a mismatched view class throws
   * ClassCastException in bind after this returns.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
