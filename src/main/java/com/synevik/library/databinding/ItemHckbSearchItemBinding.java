// Written by hand in the shape of a generated view binding, against res/layout/item_hckb_search_item.xml.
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
import androidx.appcompat.widget.AppCompatTextView;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

/**
 * Binds item_hckb_search_item: a FrameLayout root with a card, an icon image, a title and an
 * AppCompatTextView description.
 */
public final class ItemHckbSearchItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatTextView description;

  private ItemHckbSearchItemBinding(@NonNull FrameLayout rootView, HcOptRoundCardView card, ImageView icon, TextView title, AppCompatTextView description) {
    this.rootView = rootView;
    this.card = card;
    this.icon = icon;
    this.title = title;
    this.description = description;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHckbSearchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, not parent, and bind
    // receives that root; attaching then happens only via addView below.
    View root = inflater.inflate(R.layout.item_hckb_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHckbSearchItemBinding bind(@NonNull View rootView) {
    // Lookups go card, icon, title, description; the first one absent aborts bind with its
    // resource name.
    HcOptRoundCardView card = find(rootView, R.id.card);
    ImageView icon = find(rootView, R.id.icon);
    TextView title = find(rootView, R.id.title);
    // description is declared as AppCompatTextView, so the layout must supply that class or a
    // subclass at this id, or the assignment throws ClassCastException.
    AppCompatTextView description = find(rootView, R.id.description);
    return new ItemHckbSearchItemBinding((FrameLayout) rootView, card, icon, title, description);
  }

  /**
   * A failed lookup turns the integer id into its resource name for the message, which needs
   * rootView's Resources to know that id.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
