/*
 * Binds the wheel game pick layout. It shares the back, confirm, three pool chip, games
 * RecyclerView, HorizontalScrollView, hint and title views with the list pick binding, but it has
 * a FrameLayout root and no row_pools LinearLayout. The inflate overloads create the root
 * detached, add it to a parent when asked, then call bind. bind checks nine ids one by one and
 * builds the binding only when all exist; otherwise it names the first missing one in a
 * NullPointerException.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityUnlockGamePickWheelBinding implements ViewBinding {
  /**
   * FrameLayout root, so getRoot here returns a FrameLayout while the list pick binding returns a
   * LinearLayout; code treating the two alike can share only the ViewGroup type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView chipPoolHot;

  @NonNull
  public final TextView chipPoolStarter;

  @NonNull
  public final TextView chipPoolValue;

  @NonNull
  public final RecyclerView recyclerGames;

  /**
   * Bound without a row_pools field, so any container inside the scroll view stays unreferenced by
   * this class.
   */
  @NonNull
  public final HorizontalScrollView scrollPools;

  @NonNull
  public final TextView textPoolHint;

  @NonNull
  public final TextView title;

  private ActivityUnlockGamePickWheelBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull TextView btnConfirm, @NonNull TextView chipPoolHot,
      @NonNull TextView chipPoolStarter, @NonNull TextView chipPoolValue,
      @NonNull RecyclerView recyclerGames, @NonNull HorizontalScrollView scrollPools,
      @NonNull TextView textPoolHint, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.chipPoolHot = chipPoolHot;
    this.chipPoolStarter = chipPoolStarter;
    this.chipPoolValue = chipPoolValue;
    this.recyclerGames = recyclerGames;
    this.scrollPools = scrollPools;
    this.textPoolHint = textPoolHint;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockGamePickWheelBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockGamePickWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView below rather than by LayoutInflater, which keeps root
    // as the inflated FrameLayout.
    View root = inflater.inflate(R.layout.activity_unlock_game_pick_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockGamePickWheelBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Nine checks run in order: btn_back, btn_confirm, chip_pool_hot, chip_pool_starter,
    // chip_pool_value, recycler_games, scroll_pools, text_pool_hint, title. A layout lacking
    // chip_pool_value stops at the fifth check and reports chip_pool_value even if later ids are
    // also absent.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after nine non-null lookups; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new ActivityUnlockGamePickWheelBinding((FrameLayout) rootView, btnBack, btnConfirm,
          chipPoolHot, chipPoolStarter, chipPoolValue, recyclerGames, scrollPools, textPoolHint,
          title);
    }
    // getResourceName gives a package:type/entry string for the id kept by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
