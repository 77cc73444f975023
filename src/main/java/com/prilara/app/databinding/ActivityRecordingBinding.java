/*
 * Gives typed references to the eight views the recording layout must contain: two
 * MaterialButtons, two RadioButtons with their RadioGroup, two ToggleButtons and a status
 * TextView. inflate builds the tree from R.layout.activity_recording and hands its root to bind,
 * which looks up each view by ID in declaration order and throws naming the first ID not found. An
 * instance exists only after all eight lookups succeed, and its fields never change.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.prilara.app.R;

public final class ActivityRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnStartRecord;

  @NonNull
  public final MaterialButton btnStopRecord;

  /**
   * rbAudio, rbVideo and rgMode are held as three separate references; which button is checked
   * must be read from rgMode or the buttons themselves, since this class tracks no selection.
   */
  @NonNull
  public final RadioButton rbAudio;

  @NonNull
  public final RadioButton rbVideo;

  @NonNull
  public final RadioGroup rgMode;

  /**
   * ToggleButtons keep their own checked state; this class neither reads nor sets it.
   */
  @NonNull
  public final ToggleButton tgExtract;

  @NonNull
  public final ToggleButton tgOverlay;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private and reached only from bind, which guarantees every argument is non-null.
   */
  private ActivityRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnStartRecord, @NonNull MaterialButton btnStopRecord,
      @NonNull RadioButton rbAudio, @NonNull RadioButton rbVideo, @NonNull RadioGroup rgMode,
      @NonNull ToggleButton tgExtract, @NonNull ToggleButton tgOverlay, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnStartRecord = btnStartRecord;
    this.btnStopRecord = btnStopRecord;
    this.rbAudio = rbAudio;
    this.rbVideo = rbVideo;
    this.rgMode = rgMode;
    this.tgExtract = tgExtract;
    this.tgOverlay = tgOverlay;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the same LinearLayout passed in at construction.
    return rootView;
  }

  @NonNull
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the optional addView below does it instead, and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null; since id is assigned just before each lookup, after a break
    // it names exactly the view that failed, for example R.id.rg_mode when both radio buttons
    // exist but the group does not.
    missingId: {
      id = R.id.btn_start_record;
      MaterialButton btnStartRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecord == null) {
        break missingId;
      }

      id = R.id.btn_stop_record;
      MaterialButton btnStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnStopRecord == null) {
        break missingId;
      }

      id = R.id.rb_audio;
      RadioButton rbAudio = ViewBindings.findChildViewById(rootView, id);
      if (rbAudio == null) {
        break missingId;
      }

      id = R.id.rb_video;
      RadioButton rbVideo = ViewBindings.findChildViewById(rootView, id);
      if (rbVideo == null) {
        break missingId;
      }

      id = R.id.rg_mode;
      RadioGroup rgMode = ViewBindings.findChildViewById(rootView, id);
      if (rgMode == null) {
        break missingId;
      }

      id = R.id.tg_extract;
      ToggleButton tgExtract = ViewBindings.findChildViewById(rootView, id);
      if (tgExtract == null) {
        break missingId;
      }

      id = R.id.tg_overlay;
      ToggleButton tgOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tgOverlay == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all eight views were found; throws ClassCastException if the root is not
      // a LinearLayout.
      return new ActivityRecordingBinding((LinearLayout) rootView, btnStartRecord, btnStopRecord,
          rbAudio, rbVideo, rgMode, tgExtract, tgOverlay, tvStatus);
    }
    // Converts the failing ID to its resource name so the NullPointerException message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
