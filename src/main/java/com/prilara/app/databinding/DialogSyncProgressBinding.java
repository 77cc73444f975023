/*
 * Wraps the sync progress dialog layout. Inflate builds R.layout.dialog_sync_progress and passes
 * the root to bind. Bind resolves twenty required views of mixed types by id: buttons, image
 * views, a nested LinearLayout, a progress bar, a NestedScrollView and text views. It then stores
 * them in public final fields of a new instance. Bind stops at the first missing view and throws
 * with its resource name, so a returned binding always has every field set.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.prilara.app.R;

public final class DialogSyncProgressBinding implements ViewBinding {
  /**
   * Root of the tree; a separate field from layoutLogToggle, which is also a LinearLayout but is
   * found by its own id among the children.
   */
  private final LinearLayout rootView;

  /**
   * Two of the buttons are MaterialButton and btnMinimize is a plain ImageButton; each field's
   * declared type must match the view class in the layout, or the assignment in bind throws
   * ClassCastException.
   */
  public final MaterialButton btnCancelSync;

  public final ImageButton btnMinimize;

  public final MaterialButton btnPause;

  public final ImageView ivCurrentThumbnail;

  public final ImageView ivLogExpand;

  public final ImageView ivSyncIcon;

  public final LinearLayout layoutLogToggle;

  public final ProgressBar progressOverall;

  /**
   * Declared as the androidx NestedScrollView rather than the platform ScrollView, so callers get
   * that class's API without casting.
   */
  public final NestedScrollView scrollLog;

  public final TextView tvCurrentMaterial;

  public final TextView tvCurrentSize;

  public final TextView tvCurrentStatus;

  public final TextView tvOverallProgress;

  public final TextView tvProgressPercentage;

  public final TextView tvRemainingTime;

  public final TextView tvSuccessFailure;

  public final TextView tvSyncLog;

  public final TextView tvSyncTitle;

  public final TextView tvTransferSpeed;

  public final TextView tvTransferredSize;

  /**
   * Takes all twenty views in field order; private, so only bind, after its null checks, creates
   * instances.
   */
  private DialogSyncProgressBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelSync, @NonNull ImageButton btnMinimize,
      @NonNull MaterialButton btnPause, @NonNull ImageView ivCurrentThumbnail,
      @NonNull ImageView ivLogExpand, @NonNull ImageView ivSyncIcon,
      @NonNull LinearLayout layoutLogToggle, @NonNull ProgressBar progressOverall,
      @NonNull NestedScrollView scrollLog, @NonNull TextView tvCurrentMaterial,
      @NonNull TextView tvCurrentSize, @NonNull TextView tvCurrentStatus,
      @NonNull TextView tvOverallProgress, @NonNull TextView tvProgressPercentage,
      @NonNull TextView tvRemainingTime, @NonNull TextView tvSuccessFailure,
      @NonNull TextView tvSyncLog, @NonNull TextView tvSyncTitle, @NonNull TextView tvTransferSpeed,
      @NonNull TextView tvTransferredSize) {
    this.rootView = rootView;
    this.btnCancelSync = btnCancelSync;
    this.btnMinimize = btnMinimize;
    this.btnPause = btnPause;
    this.ivCurrentThumbnail = ivCurrentThumbnail;
    this.ivLogExpand = ivLogExpand;
    this.ivSyncIcon = ivSyncIcon;
    this.layoutLogToggle = layoutLogToggle;
    this.progressOverall = progressOverall;
    this.scrollLog = scrollLog;
    this.tvCurrentMaterial = tvCurrentMaterial;
    this.tvCurrentSize = tvCurrentSize;
    this.tvCurrentStatus = tvCurrentStatus;
    this.tvOverallProgress = tvOverallProgress;
    this.tvProgressPercentage = tvProgressPercentage;
    this.tvRemainingTime = tvRemainingTime;
    this.tvSuccessFailure = tvSuccessFailure;
    this.tvSyncLog = tvSyncLog;
    this.tvSyncTitle = tvSyncTitle;
    this.tvTransferSpeed = tvTransferSpeed;
    this.tvTransferredSize = tvTransferredSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the covariant LinearLayout type, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static DialogSyncProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attachToRoot
    // is false so that attaching stays under the flag below.
    View root = inflater.inflate(R.layout.dialog_sync_progress, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so the views are resolved with the root already in its
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncProgressBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The twenty lookups run in this fixed order, and the first null one ends the block; with
      // btn_pause and tv_sync_log both missing, btn_pause is reported.
      id = R.id.btn_cancel_sync;
      MaterialButton btnCancelSync = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSync == null) {
        break missingId;
      }

      id = R.id.btn_minimize;
      ImageButton btnMinimize = ViewBindings.findChildViewById(rootView, id);
      if (btnMinimize == null) {
        break missingId;
      }

      id = R.id.btn_pause;
      MaterialButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.iv_current_thumbnail;
      ImageView ivCurrentThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentThumbnail == null) {
        break missingId;
      }

      id = R.id.iv_log_expand;
      ImageView ivLogExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivLogExpand == null) {
        break missingId;
      }

      id = R.id.iv_sync_icon;
      ImageView ivSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncIcon == null) {
        break missingId;
      }

      id = R.id.layout_log_toggle;
      // The generic lookup returns whatever type this variable asks for, so a view with this id
      // that is not a LinearLayout fails here with ClassCastException rather than the missing-view
      // error.
      LinearLayout layoutLogToggle = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogToggle == null) {
        break missingId;
      }

      id = R.id.progress_overall;
      ProgressBar progressOverall = ViewBindings.findChildViewById(rootView, id);
      if (progressOverall == null) {
        break missingId;
      }

      id = R.id.scroll_log;
      // The variable type must be NestedScrollView to match the field; a platform ScrollView under
      // this id would throw ClassCastException at this assignment.
      NestedScrollView scrollLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollLog == null) {
        break missingId;
      }

      id = R.id.tv_current_material;
      TextView tvCurrentMaterial = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentMaterial == null) {
        break missingId;
      }

      id = R.id.tv_current_size;
      TextView tvCurrentSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSize == null) {
        break missingId;
      }

      id = R.id.tv_current_status;
      TextView tvCurrentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentStatus == null) {
        break missingId;
      }

      id = R.id.tv_overall_progress;
      TextView tvOverallProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvOverallProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_percentage;
      TextView tvProgressPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercentage == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      id = R.id.tv_success_failure;
      TextView tvSuccessFailure = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessFailure == null) {
        break missingId;
      }

      id = R.id.tv_sync_log;
      TextView tvSyncLog = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncLog == null) {
        break missingId;
      }

      id = R.id.tv_sync_title;
      TextView tvSyncTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTitle == null) {
        break missingId;
      }

      id = R.id.tv_transfer_speed;
      TextView tvTransferSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferSpeed == null) {
        break missingId;
      }

      id = R.id.tv_transferred_size;
      TextView tvTransferredSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferredSize == null) {
        break missingId;
      }

      // Reached only when all twenty lookups found a view; the root cast throws ClassCastException
      // if bind was given a root that is not a LinearLayout.
      return new DialogSyncProgressBinding((LinearLayout) rootView, btnCancelSync, btnMinimize,
          btnPause, ivCurrentThumbnail, ivLogExpand, ivSyncIcon, layoutLogToggle, progressOverall,
          scrollLog, tvCurrentMaterial, tvCurrentSize, tvCurrentStatus, tvOverallProgress,
          tvProgressPercentage, tvRemainingTime, tvSuccessFailure, tvSyncLog, tvSyncTitle,
          tvTransferSpeed, tvTransferredSize);
    }
    // At this point id holds the id of the failing lookup, converted to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
