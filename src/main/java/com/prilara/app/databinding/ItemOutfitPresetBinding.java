/*
 * Gives typed access to a LinearLayout row from item_outfit_preset: two buttons and two text
 * views. The inflate overloads inflate the row and pass it to bind. bind resolves the four
 * children by ID and either builds the binding or throws naming the first absent one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_outfit_preset}.
 */
public final class ItemOutfitPresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Button, so the element with ID btn_edit must be a Button or a subclass. A plain
   * TextView there fails with ClassCastException in bind.
   */
  @NonNull
  public final Button btnEdit;

  @NonNull
  public final Button btnUse;

  @NonNull
  public final TextView tvSub;

  @NonNull
  public final TextView tvTitle;

  private ItemOutfitPresetBinding(@NonNull LinearLayout rootView, @NonNull Button btnEdit,
      @NonNull Button btnUse, @NonNull TextView tvSub, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnUse = btnUse;
    this.tvSub = tvSub;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutfitPresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutfitPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so the result is always the row root. Attaching
    // is done below only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_outfit_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutfitPresetBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      id = R.id.btn_edit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_use;
      Button btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.tv_sub;
      TextView tvSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSub == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The two Button arguments and the two TextView arguments share types, so their order must
      // match the constructor's parameter order exactly.
      return new ItemOutfitPresetBinding((LinearLayout) rootView, btnEdit, btnUse, tvSub, tvTitle);
    }
    // Example: if btn_use is absent, btn_edit is found first, and the resolved name ends in
    // id/btn_use.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
