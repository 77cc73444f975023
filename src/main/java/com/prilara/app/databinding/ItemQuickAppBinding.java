/*
 * Binds the item_quick_app layout, a LinearLayout root holding a remove control, an icon image, an
 * icon text and a name text, to typed final fields. Either inflate overload inflates the layout
 * and ends in bind, which finds the four children in a fixed order and passes them to the private
 * constructor. A binding is therefore either complete or never built.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ItemQuickAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnQlRemove;

  @NonNull
  public final ImageView imgQlIcon;

  @NonNull
  public final TextView textQlIcon;

  @NonNull
  public final TextView textQlName;

  private ItemQuickAppBinding(@NonNull LinearLayout rootView, @NonNull TextView btnQlRemove,
      @NonNull ImageView imgQlIcon, @NonNull TextView textQlIcon, @NonNull TextView textQlName) {
    this.rootView = rootView;
    this.btnQlRemove = btnQlRemove;
    this.imgQlIcon = imgQlIcon;
    this.textQlIcon = textQlIcon;
    this.textQlName = textQlName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately lets parent supply layout params even when
    // the caller does not want attachment. With attachToParent true and a null parent, the call
    // throws at addView.
    View root = inflater.inflate(R.layout.item_quick_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickAppBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its ID for the error message.
    int id;
    missingId: {
      // The first lookup that returns null ends the block. A layout missing both text_ql_icon and
      // text_ql_name reports only text_ql_icon, the earlier of the two in this order.
      id = R.id.btn_ql_remove;
      TextView btnQlRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnQlRemove == null) {
        break missingId;
      }

      id = R.id.img_ql_icon;
      ImageView imgQlIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgQlIcon == null) {
        break missingId;
      }

      id = R.id.text_ql_icon;
      TextView textQlIcon = ViewBindings.findChildViewById(rootView, id);
      if (textQlIcon == null) {
        break missingId;
      }

      id = R.id.text_ql_name;
      TextView textQlName = ViewBindings.findChildViewById(rootView, id);
      if (textQlName == null) {
        break missingId;
      }

      return new ItemQuickAppBinding((LinearLayout) rootView, btnQlRemove, imgQlIcon, textQlIcon,
          textQlName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
