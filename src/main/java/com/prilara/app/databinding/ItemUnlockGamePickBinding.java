/*
 * Gathers the logo image, logo text, name, meta and check text views of one game pick row into
 * final fields. inflate inflates the layout and passes the root to bind, which looks up the five
 * children in sequence. bind throws NullPointerException with the resource name of the first child
 * it cannot find. getRoot returns the LinearLayout that callers place in their list or container.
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

/**
 * Binding class for {@link View} <code>item_unlock_game_pick.xml</code>.<br><br>
 *
 * @see View
 */
public final class ItemUnlockGamePickBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind requires both the image and the text logo view to be present in the layout.
   */
  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView textCheck;

  @NonNull
  public final TextView textLogo;

  @NonNull
  public final TextView textMeta;

  @NonNull
  public final TextView textName;

  private ItemUnlockGamePickBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgLogo,
      @NonNull TextView textCheck, @NonNull TextView textLogo, @NonNull TextView textMeta,
      @NonNull TextView textName) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.textCheck = textCheck;
    this.textLogo = textLogo;
    this.textMeta = textMeta;
    this.textName = textName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnlockGamePickBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUnlockGamePickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so bind always receives the inflated
    // layout root rather than the parent the inflater would otherwise return.
    View root = inflater.inflate(R.layout.item_unlock_game_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnlockGamePickBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // id tracks the lookup in progress. For example, if img_logo and text_check are found but
    // text_logo is not, the break leaves id at R.id.text_logo.
    missingId: {
      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.text_check;
      TextView textCheck = ViewBindings.findChildViewById(rootView, id);
      if (textCheck == null) {
        break missingId;
      }

      id = R.id.text_logo;
      TextView textLogo = ViewBindings.findChildViewById(rootView, id);
      if (textLogo == null) {
        break missingId;
      }

      id = R.id.text_meta;
      TextView textMeta = ViewBindings.findChildViewById(rootView, id);
      if (textMeta == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      return new ItemUnlockGamePickBinding((LinearLayout) rootView, imgLogo, textCheck, textLogo,
          textMeta, textName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
