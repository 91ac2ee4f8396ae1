// Written by hand in the shape of a generated view binding, against res/layout/fragment_hc_chat.xml.
package com.synevik.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import com.synevik.library.utils.cancel_popup.HcPopupView;
import com.synevik.library.utils.views.chat_widgets.HcBrandingView;
import com.synevik.library.utils.views.chat_widgets.HcCustomChatContainer;
import com.synevik.library.utils.views.chat_widgets.HcScrollDownButton;
import com.synevik.library.utils.views.chat_widgets.HcUnderKeyboardContainer;
import com.synevik.library.utils.views.input.HcInputView;
import com.synevik.library.utils.views.placeholder.HcPlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the chat screen's views from fragment_hc_chat, all resolved once in bind, plus a nested
 * binding for the included chat tools layout. Callers reach each view through a typed final field
 * instead of looking it up again.
 */
public final class FragmentHcChatBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the inflated layout root, never a parent it was added to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final HCToolbarView toolbarView;

  @NonNull
  public final FrameLayout containerFl;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final HcPlaceholderView placeholder;

  @NonNull
  public final HcBrandingView branding;

  @NonNull
  public final HcScrollDownButton fabDown;

  @NonNull
  public final HcPopupView popupView;

  @NonNull
  public final FrameLayout childFragments;

  @NonNull
  public final HcCustomChatContainer customChatAdditionalContainer;

  @NonNull
  public final HcInputView inputView;

  @NonNull
  public final HcUnderKeyboardContainer hcUnderKeyboardAdditionalWidgetsContainer;

  /**
   * A binding over the included chat_tools view rather than a plain view, so that layout's own
   * children are reached through it.
   */
  @NonNull
  public final LayoutHcChatToolsBinding chatTools;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private FragmentHcChatBinding(@NonNull CoordinatorLayout rootView, @NonNull HCToolbarView toolbarView, @NonNull FrameLayout containerFl, @NonNull RecyclerView messagesList, @NonNull HcPlaceholderView placeholder, @NonNull HcBrandingView branding, @NonNull HcScrollDownButton fabDown, @NonNull HcPopupView popupView, @NonNull FrameLayout childFragments, @NonNull HcCustomChatContainer customChatAdditionalContainer, @NonNull HcInputView inputView, @NonNull HcUnderKeyboardContainer hcUnderKeyboardAdditionalWidgetsContainer, @NonNull LayoutHcChatToolsBinding chatTools) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.containerFl = containerFl;
    this.messagesList = messagesList;
    this.placeholder = placeholder;
    this.branding = branding;
    this.fabDown = fabDown;
    this.popupView = popupView;
    this.childFragments = childFragments;
    this.customChatAdditionalContainer = customChatAdditionalContainer;
    this.inputView = inputView;
    this.hcUnderKeyboardAdditionalWidgetsContainer = hcUnderKeyboardAdditionalWidgetsContainer;
    this.chatTools = chatTools;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root gets no layout params from one.
   */
  @NonNull
  public static FragmentHcChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is always inflated unattached and added to the parent afterwards, so bind receives
   * the layout root rather than the parent that an attaching inflate would return.
   */
  @NonNull
  public static FragmentHcChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the twelve required views in layout order. The first missing id ends the lookups and
   * is reported by its resource name in a NullPointerException.
   */
  @NonNull
  public static FragmentHcChatBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of this block with id still set to the missing view's id, so
    // one throw site below covers all twelve lookups.
    missingId: {
      // The first lookup; this order decides which id is reported when several views are missing.
      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.container_fl;
      FrameLayout containerFl = ViewBindings.findChildViewById(rootView, id);
      if (containerFl == null) {
        break missingId;
      }

      id = R.id.messages_list;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.placeholder;
      HcPlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.branding;
      HcBrandingView branding = ViewBindings.findChildViewById(rootView, id);
      if (branding == null) {
        break missingId;
      }

      id = R.id.fab_down;
      HcScrollDownButton fabDown = ViewBindings.findChildViewById(rootView, id);
      if (fabDown == null) {
        break missingId;
      }

      id = R.id.popup_view;
      HcPopupView popupView = ViewBindings.findChildViewById(rootView, id);
      if (popupView == null) {
        break missingId;
      }

      id = R.id.child_fragments;
      FrameLayout childFragments = ViewBindings.findChildViewById(rootView, id);
      if (childFragments == null) {
        break missingId;
      }

      id = R.id.custom_chat_additional_container;
      HcCustomChatContainer customChatAdditionalContainer = ViewBindings.findChildViewById(rootView, id);
      if (customChatAdditionalContainer == null) {
        break missingId;
      }

      id = R.id.input_view;
      HcInputView inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.hc_under_keyboard_additional_widgets_container;
      HcUnderKeyboardContainer hcUnderKeyboardAdditionalWidgetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcUnderKeyboardAdditionalWidgetsContainer == null) {
        break missingId;
      }

      // chat_tools is found as a plain View and only then handed to LayoutHcChatToolsBinding.bind,
      // so the nested binding is built only once the view itself exists.
      id = R.id.chat_tools;
      View chatToolsView = ViewBindings.findChildViewById(rootView, id);
      if (chatToolsView == null) {
        break missingId;
      }
      // Nothing here catches an exception from the nested bind, so it propagates out of this
      // method unchanged.
      LayoutHcChatToolsBinding chatTools = LayoutHcChatToolsBinding.bind(chatToolsView);

      // The root is cast to CoordinatorLayout, so a layout whose root has another type fails here
      // with ClassCastException.
      return new FragmentHcChatBinding((CoordinatorLayout) rootView, toolbarView, containerFl, messagesList, placeholder, branding, fabDown, popupView, childFragments, customChatAdditionalContainer, inputView, hcUnderKeyboardAdditionalWidgetsContainer, chatTools);
    }
    // Turns the numeric id into its resource name, for example one ending in id/fab_down when that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
