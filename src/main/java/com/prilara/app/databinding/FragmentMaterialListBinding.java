/*
 * Gives typed references to the views of the fragment_material_list layout, so callers need not
 * look each one up by id. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds each required child by its id in a fixed order, then passes them, with the root
 * cast to CoordinatorLayout, to the private constructor. Once an instance exists every public
 * field is set and none is null; a missing id instead ends bind with a NullPointerException.
 * getRoot returns the same root view that was inflated or bound.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilara.app.R;

/**
 * Implements ViewBinding so generic code can reach the layout's root through getRoot; instances
 * come only from bind, because the constructor is private.
 */
public final class FragmentMaterialListBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the view given to bind, narrowed to
   * CoordinatorLayout there.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public final field holds the view bind found for the matching id and is assigned once in
   * the constructor, so it names the same view for the binding's whole life.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton btnAddVideo;

  @NonNull
  public final MaterialButton btnSort;

  @NonNull
  public final CardView cardStorage;

  /**
   * The chips and chipGroupCategory are looked up separately by their own ids; the binding records
   * no parent and child link between them.
   */
  @NonNull
  public final Chip chipDrama;

  @NonNull
  public final Chip chipGame;

  @NonNull
  public final ChipGroup chipGroupCategory;

  @NonNull
  public final Chip chipLife;

  @NonNull
  public final Chip chipMeeting;

  @NonNull
  public final Chip chipTeach;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final FrameLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutLocal;

  @NonNull
  public final LinearLayout layoutRecent;

  @NonNull
  public final LinearLayout layoutStatsHidden;

  @NonNull
  public final ProgressBar progressStorage;

  /**
   * Both RecyclerView fields are plain references: the binding sets no adapter or layout manager
   * on them.
   */
  @NonNull
  public final RecyclerView rvLocal;

  @NonNull
  public final RecyclerView rvRecent;

  @NonNull
  public final TextView tvManageStorage;

  @NonNull
  public final TextView tvProcessedCount;

  @NonNull
  public final TextView tvStorageUsed;

  @NonNull
  public final TextView tvTotalCount;

  @NonNull
  public final TextView tvTotalStorage;

  @NonNull
  public final TextView tvUsedStorage;

  @NonNull
  public final TextView tvViewAllLocal;

  @NonNull
  public final TextView tvViewAllRecent;

  /**
   * Only stores its arguments and makes no lookups or checks, so the non-null promise of every
   * field rests on bind having tested each view first.
   */
  private FragmentMaterialListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton btnAddVideo,
      @NonNull MaterialButton btnSort, @NonNull CardView cardStorage, @NonNull Chip chipDrama,
      @NonNull Chip chipGame, @NonNull ChipGroup chipGroupCategory, @NonNull Chip chipLife,
      @NonNull Chip chipMeeting, @NonNull Chip chipTeach, @NonNull FloatingActionButton fabAdd,
      @NonNull LinearLayout layoutEmpty, @NonNull FrameLayout layoutLoading,
      @NonNull LinearLayout layoutLocal, @NonNull LinearLayout layoutRecent,
      @NonNull LinearLayout layoutStatsHidden, @NonNull ProgressBar progressStorage,
      @NonNull RecyclerView rvLocal, @NonNull RecyclerView rvRecent,
      @NonNull TextView tvManageStorage, @NonNull TextView tvProcessedCount,
      @NonNull TextView tvStorageUsed, @NonNull TextView tvTotalCount,
      @NonNull TextView tvTotalStorage, @NonNull TextView tvUsedStorage,
      @NonNull TextView tvViewAllLocal, @NonNull TextView tvViewAllRecent) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnAddVideo = btnAddVideo;
    this.btnSort = btnSort;
    this.cardStorage = cardStorage;
    this.chipDrama = chipDrama;
    this.chipGame = chipGame;
    this.chipGroupCategory = chipGroupCategory;
    this.chipLife = chipLife;
    this.chipMeeting = chipMeeting;
    this.chipTeach = chipTeach;
    this.fabAdd = fabAdd;
    this.layoutEmpty = layoutEmpty;
    this.layoutLoading = layoutLoading;
    this.layoutLocal = layoutLocal;
    this.layoutRecent = layoutRecent;
    this.layoutStatsHidden = layoutStatsHidden;
    this.progressStorage = progressStorage;
    this.rvLocal = rvLocal;
    this.rvRecent = rvRecent;
    this.tvManageStorage = tvManageStorage;
    this.tvProcessedCount = tvProcessedCount;
    this.tvStorageUsed = tvStorageUsed;
    this.tvTotalCount = tvTotalCount;
    this.tvTotalStorage = tvTotalStorage;
    this.tvUsedStorage = tvUsedStorage;
    this.tvViewAllLocal = tvViewAllLocal;
    this.tvViewAllRecent = tvViewAllRecent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the inflater has no parent from which to build the root's layout
    // parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the layout's own root rather than
    // parent, while parent still supplies layout parameters; bind needs that root because it casts
    // it to CoordinatorLayout.
    View root = inflater.inflate(R.layout.fragment_material_list, parent, false);
    if (attachToParent) {
      // Adding the view here after inflation gives the same tree as letting the inflater attach
      // it, while root keeps pointing at the inflated view.
      parent.addView(root);
    }
    // bind can still throw here if the inflated layout lacks one of the required ids.
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup and leaves the block on the first null, so
    // afterwards id names the earliest missing view. Example: if app_bar_layout is found but
    // btn_add_video is not, the break leaves id equal to R.id.btn_add_video and no later id is
    // looked up.
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById yields null when nothing beneath rootView has the id; the result is
      // assigned to the declared type without a check, so a view of another class under this id
      // throws ClassCastException.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        // Jumps past every remaining lookup and past the constructor call straight to the error
        // path below the block.
        break missingId;
      }

      id = R.id.btn_add_video;
      MaterialButton btnAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVideo == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      MaterialButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.card_storage;
      CardView cardStorage = ViewBindings.findChildViewById(rootView, id);
      if (cardStorage == null) {
        break missingId;
      }

      id = R.id.chip_drama;
      Chip chipDrama = ViewBindings.findChildViewById(rootView, id);
      if (chipDrama == null) {
        break missingId;
      }

      id = R.id.chip_game;
      Chip chipGame = ViewBindings.findChildViewById(rootView, id);
      if (chipGame == null) {
        break missingId;
      }

      id = R.id.chip_group_category;
      ChipGroup chipGroupCategory = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupCategory == null) {
        break missingId;
      }

      id = R.id.chip_life;
      Chip chipLife = ViewBindings.findChildViewById(rootView, id);
      if (chipLife == null) {
        break missingId;
      }

      id = R.id.chip_meeting;
      Chip chipMeeting = ViewBindings.findChildViewById(rootView, id);
      if (chipMeeting == null) {
        break missingId;
      }

      id = R.id.chip_teach;
      Chip chipTeach = ViewBindings.findChildViewById(rootView, id);
      if (chipTeach == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_local;
      LinearLayout layoutLocal = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocal == null) {
        break missingId;
      }

      id = R.id.layout_recent;
      LinearLayout layoutRecent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecent == null) {
        break missingId;
      }

      id = R.id.layout_stats_hidden;
      LinearLayout layoutStatsHidden = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatsHidden == null) {
        break missingId;
      }

      id = R.id.progress_storage;
      ProgressBar progressStorage = ViewBindings.findChildViewById(rootView, id);
      if (progressStorage == null) {
        break missingId;
      }

      id = R.id.rv_local;
      RecyclerView rvLocal = ViewBindings.findChildViewById(rootView, id);
      if (rvLocal == null) {
        break missingId;
      }

      id = R.id.rv_recent;
      RecyclerView rvRecent = ViewBindings.findChildViewById(rootView, id);
      if (rvRecent == null) {
        break missingId;
      }

      id = R.id.tv_manage_storage;
      TextView tvManageStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvManageStorage == null) {
        break missingId;
      }

      id = R.id.tv_processed_count;
      TextView tvProcessedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessedCount == null) {
        break missingId;
      }

      id = R.id.tv_storage_used;
      TextView tvStorageUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageUsed == null) {
        break missingId;
      }

      id = R.id.tv_total_count;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      id = R.id.tv_total_storage;
      TextView tvTotalStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalStorage == null) {
        break missingId;
      }

      id = R.id.tv_used_storage;
      TextView tvUsedStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedStorage == null) {
        break missingId;
      }

      id = R.id.tv_view_all_local;
      TextView tvViewAllLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvViewAllLocal == null) {
        break missingId;
      }

      id = R.id.tv_view_all_recent;
      TextView tvViewAllRecent = ViewBindings.findChildViewById(rootView, id);
      if (tvViewAllRecent == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; rootView is cast only now, after
      // all children have been found.
      return new FragmentMaterialListBinding((CoordinatorLayout) rootView, appBarLayout, btnAddVideo,
          btnSort, cardStorage, chipDrama, chipGame, chipGroupCategory, chipLife, chipMeeting,
          chipTeach, fabAdd, layoutEmpty, layoutLoading, layoutLocal, layoutRecent,
          layoutStatsHidden, progressStorage, rvLocal, rvRecent, tvManageStorage, tvProcessedCount,
          tvStorageUsed, tvTotalCount, tvTotalStorage, tvUsedStorage, tvViewAllLocal,
          tvViewAllRecent);
    }
    // Turns the numeric id into its full resource name, such as "com.prilara.app:id/btn_sort", so
    // the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding; no
    // instance is built on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
