// Written by hand in the shape of a generated view binding, against res/layout/layout_hc_part_code.xml.
package com.synevik.library.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synevik.library.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Binds layout_hc_part_code, whose views are inflated straight into a caller's parent, so that
 * parent serves as the binding root.
 */
public final class LayoutHcPartCodeBinding implements ViewBinding {
  /**
   * Declared as plain View because the root is whatever parent the caller passed in, not a view
   * created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView hcCode;

  private LayoutHcPartCodeBinding(@NonNull View rootView, @NonNull TextView hcCode) {
    this.rootView = rootView;
    this.hcCode = hcCode;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Always attaches: unlike other bindings, there is no unattached form, and the returned
   * binding's root is parent itself.
   */
  @NonNull
  public static LayoutHcPartCodeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Enforced at run time since the annotation alone does not stop a null argument; the exception
    // message is "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the layout's views to parent, so
    // hc_code becomes reachable among parent's children.
    inflater.inflate(R.layout.layout_hc_part_code, parent);
    // Binding parent rather than the inflated root is what lets the lookup find hc_code among
    // parent's children.
    return bind(parent);
  }

  @NonNull
  public static LayoutHcPartCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hc_code;
      TextView hcCode = ViewBindings.findChildViewById(rootView, id);
      if (hcCode == null) {
        break missingId;
      }

      // No cast is needed because the root is kept as View; only hcCode has to resolve to a
      // TextView.
      return new LayoutHcPartCodeBinding((View) rootView, hcCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
