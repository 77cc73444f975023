/*
 * Binds the outfit management layout to typed, final fields: back and create buttons, a progress
 * bar, a list, a tab bar with two tabs, an action container and two text views. inflate inflates
 * the layout and passes the root to bind. bind finds each of the ten children by id in order and
 * builds the binding only if all are present, otherwise it throws with the first missing id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityRemoteOutfitManageBinding implements ViewBinding {
  /**
   * Must be a LinearLayout; bind casts the root to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnCreateOutfit;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout mineActions;

  /**
   * The binding only holds this RecyclerView; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView rvOutfits;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tabHall;

  @NonNull
  public final TextView tabMine;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvPageTitle;

  /**
   * Invoked only by bind after all ten lookups succeed, so no field is ever null.
   */
  private ActivityRemoteOutfitManageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnCreateOutfit, @NonNull ProgressBar loading,
      @NonNull LinearLayout mineActions, @NonNull RecyclerView rvOutfits,
      @NonNull LinearLayout tabBar, @NonNull TextView tabHall, @NonNull TextView tabMine,
      @NonNull TextView tvEmpty, @NonNull TextView tvPageTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCreateOutfit = btnCreateOutfit;
    this.loading = loading;
    this.mineActions = mineActions;
    this.rvOutfits = rvOutfits;
    this.tabBar = tabBar;
    this.tabHall = tabHall;
    this.tabMine = tabMine;
    this.tvEmpty = tvEmpty;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteOutfitManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteOutfitManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent, when given, only supplies layout params, and
    // addView attaches the root once if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_remote_outfit_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteOutfitManageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Checks run in declaration order; with loading and tv_empty both missing, id is R.id.loading
    // at the break and that name is reported.
    missingId: {
      // R.id.btn_back is also used by the basic settings layout; the lookup searches only under
      // this root, so the shared id does not mix the two layouts.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_create_outfit;
      Button btnCreateOutfit = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateOutfit == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.mine_actions;
      LinearLayout mineActions = ViewBindings.findChildViewById(rootView, id);
      if (mineActions == null) {
        break missingId;
      }

      id = R.id.rv_outfits;
      RecyclerView rvOutfits = ViewBindings.findChildViewById(rootView, id);
      if (rvOutfits == null) {
        break missingId;
      }

      id = R.id.tab_bar;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tab_hall;
      TextView tabHall = ViewBindings.findChildViewById(rootView, id);
      if (tabHall == null) {
        break missingId;
      }

      id = R.id.tab_mine;
      TextView tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      // Reached only when all ten views were found; a root that is not a LinearLayout fails at the
      // cast with ClassCastException.
      return new ActivityRemoteOutfitManageBinding((LinearLayout) rootView, btnBack, btnCreateOutfit,
          loading, mineActions, rvOutfits, tabBar, tabHall, tabMine, tvEmpty, tvPageTitle);
    }
    // id still holds the failed lookup's id, turned into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
