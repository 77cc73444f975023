/*
 * Binds the game pick layout: a LinearLayout root with a back ImageButton, a confirm TextView,
 * three pool chip TextViews, a LinearLayout row, a HorizontalScrollView, a hint, a title and a
 * RecyclerView of games. The inflate overloads produce the root detached, optionally add it to a
 * parent, and pass it to bind. bind resolves ten ids in a fixed order and builds the binding only
 * when every one is found. The first gap stops the search, and its resource name is thrown in a
 * NullPointerException.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityUnlockGamePickBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnConfirm;

  /**
   * The three pool chips are separate TextViews rather than a group, and the binding keeps no
   * selection state among them.
   */
  @NonNull
  public final TextView chipPoolHot;

  @NonNull
  public final TextView chipPoolStarter;

  @NonNull
  public final TextView chipPoolValue;

  @NonNull
  public final RecyclerView recyclerGames;

  /**
   * rowPools and scrollPools are bound as separate views; this class does not check whether one
   * contains the other.
   */
  @NonNull
  public final LinearLayout rowPools;

  @NonNull
  public final HorizontalScrollView scrollPools;

  @NonNull
  public final TextView textPoolHint;

  @NonNull
  public final TextView title;

  private ActivityUnlockGamePickBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull TextView btnConfirm, @NonNull TextView chipPoolHot,
      @NonNull TextView chipPoolStarter, @NonNull TextView chipPoolValue,
      @NonNull RecyclerView recyclerGames, @NonNull LinearLayout rowPools,
      @NonNull HorizontalScrollView scrollPools, @NonNull TextView textPoolHint,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.chipPoolHot = chipPoolHot;
    this.chipPoolStarter = chipPoolStarter;
    this.chipPoolValue = chipPoolValue;
    this.recyclerGames = recyclerGames;
    this.rowPools = rowPools;
    this.scrollPools = scrollPools;
    this.textPoolHint = textPoolHint;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockGamePickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockGamePickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps root as the LinearLayout. A true attachToParent with a null parent
    // would fail at addView.
    View root = inflater.inflate(R.layout.activity_unlock_game_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockGamePickBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Ten lookups run in this order: btn_back, btn_confirm, the three chip_pool ids,
    // recycler_games, row_pools, scroll_pools, text_pool_hint, title. For example, if row_pools
    // and title were both missing, the search stops at row_pools, the seventh check, and title is
    // never looked up.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.chip_pool_hot;
      TextView chipPoolHot = ViewBindings.findChildViewById(rootView, id);
      if (chipPoolHot == null) {
        break missingId;
      }

      id = R.id.chip_pool_starter;
      TextView chipPoolStarter = ViewBindings.findChildViewById(rootView, id);
      if (chipPoolStarter == null) {
        break missingId;
      }

      id = R.id.chip_pool_value;
      TextView chipPoolValue = ViewBindings.findChildViewById(rootView, id);
      if (chipPoolValue == null) {
        break missingId;
      }

      id = R.id.recycler_games;
      RecyclerView recyclerGames = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGames == null) {
        break missingId;
      }

      id = R.id.row_pools;
      LinearLayout rowPools = ViewBindings.findChildViewById(rootView, id);
      if (rowPools == null) {
        break missingId;
      }

      id = R.id.scroll_pools;
      HorizontalScrollView scrollPools = ViewBindings.findChildViewById(rootView, id);
      if (scrollPools == null) {
        break missingId;
      }

      id = R.id.text_pool_hint;
      TextView textPoolHint = ViewBindings.findChildViewById(rootView, id);
      if (textPoolHint == null) {
        break missingId;
      }

      // Last check; reaching the constructor requires all ten views to be found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, while the wheel binding for the same set of views
      // casts to a FrameLayout.
      return new ActivityUnlockGamePickBinding((LinearLayout) rootView, btnBack, btnConfirm,
          chipPoolHot, chipPoolStarter, chipPoolValue, recyclerGames, rowPools, scrollPools,
          textPoolHint, title);
    }
    // id still holds the value assigned just before the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
