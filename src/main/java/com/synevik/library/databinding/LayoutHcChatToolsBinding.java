// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_chat_tools.xml.
package com.synevik.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_chat_tools, where the root FrameLayout doubles as the bottom sheet and a shadow
 * view is its only looked-up child.
 */
public final class LayoutHcChatToolsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: bind passes the root for both, so no separate bottom-sheet child is
   * searched for.
   */
  @NonNull
  public final FrameLayout bottomSheet;

  @NonNull
  public final View shadow;

  private LayoutHcChatToolsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomSheet, @NonNull View shadow) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHcChatToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the returned root stands alone until a caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHcChatToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; attachment, when asked, is the addView
    // below, which fails on a null parent.
    View root = inflater.inflate(R.layout.layout_hc_chat_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcChatToolsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // shadow is the single required child; if it is absent the block breaks with id still equal
      // to R.id.shadow.
      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      // The root is passed twice so root and bottomSheet share one view; a root that is not a
      // FrameLayout throws ClassCastException here.
      return new LayoutHcChatToolsBinding((FrameLayout) rootView, (FrameLayout) rootView, shadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
