/*
 * Gives typed access to a card from item_material: one image button, one thumbnail image and five
 * text views. Each inflate overload produces the view and delegates to bind. bind resolves the
 * seven children by ID in a fixed order, throws on the first one that is absent, and otherwise
 * calls the private constructor. Callers read and update the card only through these public final
 * fields.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_material} layout file.
 */
public final class ItemMaterialBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as ImageButton. findChildViewById is generic, so the type check happens at the
   * assignment in bind: an element with ID btn_more of another class throws ClassCastException
   * there instead of returning null.
   */
  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTitle;

  private ItemMaterialBinding(@NonNull CardView rootView, @NonNull ImageButton btnMore,
      @NonNull ImageView ivThumbnail, @NonNull TextView tvDate, @NonNull TextView tvDuration,
      @NonNull TextView tvStatus, @NonNull TextView tvTag, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.ivThumbnail = ivThumbnail;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
    this.tvStatus = tvStatus;
    this.tvTag = tvTag;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent but never attached by the inflater, so the returned view is the
    // card itself. This is what bind and its CardView cast expect.
    View root = inflater.inflate(R.layout.item_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaterialBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      // IDs are resolved only under this rootView, so the same R.id used in another layout, such
      // as btn_more or tv_title elsewhere, does not affect this lookup.
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The argument order must match the constructor. Five of the arguments are TextViews, so
      // swapping two of them would still compile but wire the wrong views.
      return new ItemMaterialBinding((CardView) rootView, btnMore, ivThumbnail, tvDate, tvDuration,
          tvStatus, tvTag, tvTitle);
    }
    // Example: if only tv_status is absent, the first four lookups succeed and the resolved name
    // ends in id/tv_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
