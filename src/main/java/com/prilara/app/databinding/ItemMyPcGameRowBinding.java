/*
 * Gives typed access to a LinearLayout row from item_my_pc_game_row and its four text views.
 * inflate produces the row and calls bind. bind resolves each child in order, throws naming the
 * first absent ID, and otherwise builds the binding through the private constructor.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_my_pc_game_row}.
 */
public final class ItemMyPcGameRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView, so only TextView members are available without a cast. The element with
   * ID btn_launch may be a TextView or a subclass such as Button, since Button extends TextView.
   */
  @NonNull
  public final TextView btnLaunch;

  @NonNull
  public final TextView textGameLogo;

  @NonNull
  public final TextView textGameMeta;

  @NonNull
  public final TextView textGameName;

  private ItemMyPcGameRowBinding(@NonNull LinearLayout rootView, @NonNull TextView btnLaunch,
      @NonNull TextView textGameLogo, @NonNull TextView textGameMeta,
      @NonNull TextView textGameName) {
    this.rootView = rootView;
    this.btnLaunch = btnLaunch;
    this.textGameLogo = textGameLogo;
    this.textGameMeta = textGameMeta;
    this.textGameName = textGameName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyPcGameRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The row comes back detached. Layout parameters from its XML root apply only once the caller
    // adds getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyPcGameRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The literal false keeps the returned view as the row itself, which bind casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.item_my_pc_game_row, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyPcGameRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      id = R.id.btn_launch;
      TextView btnLaunch = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunch == null) {
        break missingId;
      }

      id = R.id.text_game_logo;
      TextView textGameLogo = ViewBindings.findChildViewById(rootView, id);
      if (textGameLogo == null) {
        break missingId;
      }

      id = R.id.text_game_meta;
      TextView textGameMeta = ViewBindings.findChildViewById(rootView, id);
      if (textGameMeta == null) {
        break missingId;
      }

      id = R.id.text_game_name;
      TextView textGameName = ViewBindings.findChildViewById(rootView, id);
      if (textGameName == null) {
        break missingId;
      }

      // Reached only after all four lookups found a view. If the root is not a LinearLayout, the
      // cast throws ClassCastException.
      return new ItemMyPcGameRowBinding((LinearLayout) rootView, btnLaunch, textGameLogo,
          textGameMeta, textGameName);
    }
    // Example: if text_game_meta is absent, btn_launch and text_game_logo are found first, and the
    // resolved name ends in id/text_game_meta.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
