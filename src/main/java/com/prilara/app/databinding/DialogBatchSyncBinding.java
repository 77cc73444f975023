/*
 * Binds the dialog_batch_sync layout: a LinearLayout root and twelve children. These are two
 * MaterialButtons, a RadioGroup, two MaterialRadioButtons, a plain View, a nested LinearLayout and
 * five TextViews. Both inflate overloads go through bind, which resolves each child by ID in a
 * fixed order and builds the holder only when none is null. The holder has no behaviour of its
 * own; it only keeps the references.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.prilara.app.R;

public final class DialogBatchSyncBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnStartSync;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View indicatorPcStatus;

  @NonNull
  public final LinearLayout layoutWarning;

  @NonNull
  public final MaterialRadioButton rbSyncAndDelete;

  @NonNull
  public final MaterialRadioButton rbSyncOnly;

  /**
   * bind looks up the group and each radio button by its own ID, so each of the three must exist
   * in the layout.
   */
  @NonNull
  public final RadioGroup rgSyncOptions;

  @NonNull
  public final TextView tvEstimatedTime;

  @NonNull
  public final TextView tvMaterialCount;

  @NonNull
  public final TextView tvPcStatus;

  @NonNull
  public final TextView tvTotalSize;

  @NonNull
  public final TextView tvWarningMessage;

  /**
   * Private; bind passes the twelve children in the same order as the fields, after all the null
   * checks.
   */
  private DialogBatchSyncBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnStartSync,
      @NonNull View indicatorPcStatus, @NonNull LinearLayout layoutWarning,
      @NonNull MaterialRadioButton rbSyncAndDelete, @NonNull MaterialRadioButton rbSyncOnly,
      @NonNull RadioGroup rgSyncOptions, @NonNull TextView tvEstimatedTime,
      @NonNull TextView tvMaterialCount, @NonNull TextView tvPcStatus,
      @NonNull TextView tvTotalSize, @NonNull TextView tvWarningMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnStartSync = btnStartSync;
    this.indicatorPcStatus = indicatorPcStatus;
    this.layoutWarning = layoutWarning;
    this.rbSyncAndDelete = rbSyncAndDelete;
    this.rbSyncOnly = rbSyncOnly;
    this.rgSyncOptions = rgSyncOptions;
    this.tvEstimatedTime = tvEstimatedTime;
    this.tvMaterialCount = tvMaterialCount;
    this.tvPcStatus = tvPcStatus;
    this.tvTotalSize = tvTotalSize;
    this.tvWarningMessage = tvWarningMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBatchSyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatchSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the return value is the inflated root, not parent. The parent
    // only contributes layout params, and addView below attaches the view when asked.
    View root = inflater.inflate(R.layout.dialog_batch_sync, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBatchSyncBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Twelve lookups run in the order of the fields, and a null at any one breaks out with id left
    // on that view's ID. For example, if indicator_pc_status is absent, btn_cancel and
    // btn_start_sync are found first, id stays at R.id.indicator_pc_status, and the later IDs are
    // never looked up.
    missingId: {
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_start_sync;
      MaterialButton btnStartSync = ViewBindings.findChildViewById(rootView, id);
      if (btnStartSync == null) {
        break missingId;
      }

      id = R.id.indicator_pc_status;
      View indicatorPcStatus = ViewBindings.findChildViewById(rootView, id);
      if (indicatorPcStatus == null) {
        break missingId;
      }

      id = R.id.layout_warning;
      LinearLayout layoutWarning = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarning == null) {
        break missingId;
      }

      id = R.id.rb_sync_and_delete;
      MaterialRadioButton rbSyncAndDelete = ViewBindings.findChildViewById(rootView, id);
      if (rbSyncAndDelete == null) {
        break missingId;
      }

      id = R.id.rb_sync_only;
      MaterialRadioButton rbSyncOnly = ViewBindings.findChildViewById(rootView, id);
      if (rbSyncOnly == null) {
        break missingId;
      }

      id = R.id.rg_sync_options;
      // The RadioGroup is looked up after its radio buttons. The order only decides which ID is
      // reported when several are missing.
      RadioGroup rgSyncOptions = ViewBindings.findChildViewById(rootView, id);
      if (rgSyncOptions == null) {
        break missingId;
      }

      id = R.id.tv_estimated_time;
      TextView tvEstimatedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedTime == null) {
        break missingId;
      }

      id = R.id.tv_material_count;
      TextView tvMaterialCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMaterialCount == null) {
        break missingId;
      }

      id = R.id.tv_pc_status;
      TextView tvPcStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPcStatus == null) {
        break missingId;
      }

      id = R.id.tv_total_size;
      TextView tvTotalSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalSize == null) {
        break missingId;
      }

      id = R.id.tv_warning_message;
      TextView tvWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningMessage == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new DialogBatchSyncBinding((LinearLayout) rootView, btnCancel, btnStartSync,
          indicatorPcStatus, layoutWarning, rbSyncAndDelete, rbSyncOnly, rgSyncOptions,
          tvEstimatedTime, tvMaterialCount, tvPcStatus, tvTotalSize, tvWarningMessage);
    }
    // getResourceName maps id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
