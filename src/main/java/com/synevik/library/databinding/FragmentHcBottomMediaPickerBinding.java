// Written by hand in the shape of a generated view binding, against res/layout/fragment_hc_bottom_media_picker.xml.
package com.synevik.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import com.synevik.library.utils.views.placeholder.HcPlaceholderView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the bottom media picker layout's views, found once by bind and exposed as final fields.
 */
public final class FragmentHcBottomMediaPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set to the root LinearLayout itself rather than looked up, since findChildViewById searches
   * only below the root; root and mediaContainer are one view.
   */
  @NonNull
  public final LinearLayout mediaContainer;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final RecyclerView mediaList;

  @NonNull
  public final HcPlaceholderView mediaPlaceholder;

  @NonNull
  public final RecyclerView menuList;

  private FragmentHcBottomMediaPickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mediaContainer, @NonNull TextView titleView, @NonNull RecyclerView mediaList, @NonNull HcPlaceholderView mediaPlaceholder, @NonNull RecyclerView menuList) {
    this.rootView = rootView;
    this.mediaContainer = mediaContainer;
    this.titleView = titleView;
    this.mediaList = mediaList;
    this.mediaPlaceholder = mediaPlaceholder;
    this.menuList = menuList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent.
   */
  @NonNull
  public static FragmentHcBottomMediaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the view afterwards when asked, so bind always receives the
   * layout's own root rather than the parent.
   */
  @NonNull
  public static FragmentHcBottomMediaPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_bottom_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires title_view, media_list, media_placeholder and menu_list, checked in that order. The
   * root must be a LinearLayout, or the cast in the return fails.
   */
  @NonNull
  public static FragmentHcBottomMediaPickerBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still naming the missing view, so the
    // single throw after it serves all four checks.
    missingId: {
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.media_list;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.media_placeholder;
      HcPlaceholderView mediaPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlaceholder == null) {
        break missingId;
      }

      id = R.id.menu_list;
      RecyclerView menuList = ViewBindings.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      return new FragmentHcBottomMediaPickerBinding((LinearLayout) rootView, (LinearLayout) rootView, titleView, mediaList, mediaPlaceholder, menuList);
    }
    // getResourceName gives the id's full resource name, for example one ending in id/menu_list
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
