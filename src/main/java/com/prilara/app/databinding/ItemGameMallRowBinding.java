/*
 * Gives typed access to a LinearLayout row from item_game_mall_row: one cover image and five text
 * views. inflate produces the row and delegates to bind, which resolves each child under the root
 * in a fixed order and passes them all to the private constructor. A row is usable only after bind
 * has found every child, so no field is ever null once a binding exists.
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
 * View binding for {@link com.prilara.app.R.layout#item_game_mall_row}.
 */
public final class ItemGameMallRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageView, so the element with ID img_cover must be an ImageView or a subclass.
   * Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textOfficialPrice;

  @NonNull
  public final TextView textPlat;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textTags;

  private ItemGameMallRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCover,
      @NonNull TextView textName, @NonNull TextView textOfficialPrice, @NonNull TextView textPlat,
      @NonNull TextView textPrice, @NonNull TextView textTags) {
    this.rootView = rootView;
    this.imgCover = imgCover;
    this.textName = textName;
    this.textOfficialPrice = textOfficialPrice;
    this.textPlat = textPlat;
    this.textPrice = textPrice;
    this.textTags = textTags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameMallRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a row that is not attached to anything. The caller must add getRoot() to a parent
    // itself, and layout parameters are only applied at that point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameMallRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_mall_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameMallRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    // The lookup order only decides which ID is reported when several are absent. For example, if
    // both text_price and text_tags are missing, the lookup for text_price fails first and that
    // name is reported.
    missingId: {
      id = R.id.img_cover;
      ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_official_price;
      TextView textOfficialPrice = ViewBindings.findChildViewById(rootView, id);
      if (textOfficialPrice == null) {
        break missingId;
      }

      id = R.id.text_plat;
      TextView textPlat = ViewBindings.findChildViewById(rootView, id);
      if (textPlat == null) {
        break missingId;
      }

      id = R.id.text_price;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.text_tags;
      TextView textTags = ViewBindings.findChildViewById(rootView, id);
      if (textTags == null) {
        break missingId;
      }

      // The root must be a LinearLayout, because getRoot() returns that type. Any other root type
      // fails at this cast after all six lookups have succeeded.
      return new ItemGameMallRowBinding((LinearLayout) rootView, imgCover, textName,
          textOfficialPrice, textPlat, textPrice, textTags);
    }
    // getResourceName yields the full package:type/entry name, so the message tells which layout
    // element to add back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
