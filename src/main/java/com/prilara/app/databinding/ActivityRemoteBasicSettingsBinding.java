/*
 * Binds the remote basic settings layout to typed, final fields so an activity can reach its back
 * button, three quality buttons, two seek bars and two switches without repeated lookups. Either
 * inflate overload inflates the layout and hands the root to bind. bind looks up each required
 * child by id in a fixed order and builds the binding only when all eight are found. Otherwise it
 * throws, naming the first missing id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityRemoteBasicSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnQualityHd;

  @NonNull
  public final Button btnQualitySmooth;

  @NonNull
  public final Button btnQualityUhd;

  @NonNull
  public final SeekBar seekControlsAlpha;

  @NonNull
  public final SeekBar seekMouseSensitivity;

  @NonNull
  public final SwitchCompat switchPadEditable;

  @NonNull
  public final SwitchCompat switchWheelInvert;

  /**
   * Only bind calls this, after every lookup returned a view, so each field is non-null for the
   * life of the binding.
   */
  private ActivityRemoteBasicSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnQualityHd, @NonNull Button btnQualitySmooth,
      @NonNull Button btnQualityUhd, @NonNull SeekBar seekControlsAlpha,
      @NonNull SeekBar seekMouseSensitivity, @NonNull SwitchCompat switchPadEditable,
      @NonNull SwitchCompat switchWheelInvert) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnQualityHd = btnQualityHd;
    this.btnQualitySmooth = btnQualitySmooth;
    this.btnQualityUhd = btnQualityUhd;
    this.seekControlsAlpha = seekControlsAlpha;
    this.seekMouseSensitivity = seekMouseSensitivity;
    this.switchPadEditable = switchPadEditable;
    this.switchWheelInvert = switchWheelInvert;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteBasicSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteBasicSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a parent only supplies layout params here;
    // attaching happens on the next line, once, when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_remote_basic_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteBasicSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Lookups run in declaration order, so if both seek bars are missing, id still holds
    // R.id.seek_controls_alpha when the block is left and that is the name reported.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_quality_hd;
      Button btnQualityHd = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityHd == null) {
        break missingId;
      }

      id = R.id.btn_quality_smooth;
      Button btnQualitySmooth = ViewBindings.findChildViewById(rootView, id);
      if (btnQualitySmooth == null) {
        break missingId;
      }

      id = R.id.btn_quality_uhd;
      Button btnQualityUhd = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityUhd == null) {
        break missingId;
      }

      id = R.id.seek_controls_alpha;
      SeekBar seekControlsAlpha = ViewBindings.findChildViewById(rootView, id);
      if (seekControlsAlpha == null) {
        break missingId;
      }

      id = R.id.seek_mouse_sensitivity;
      SeekBar seekMouseSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (seekMouseSensitivity == null) {
        break missingId;
      }

      id = R.id.switch_pad_editable;
      SwitchCompat switchPadEditable = ViewBindings.findChildViewById(rootView, id);
      if (switchPadEditable == null) {
        break missingId;
      }

      id = R.id.switch_wheel_invert;
      SwitchCompat switchWheelInvert = ViewBindings.findChildViewById(rootView, id);
      if (switchWheelInvert == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the block ends in this return, so the code
      // after it runs only through a break.
      return new ActivityRemoteBasicSettingsBinding((LinearLayout) rootView, btnBack, btnQualityHd,
          btnQualitySmooth, btnQualityUhd, seekControlsAlpha, seekMouseSensitivity,
          switchPadEditable, switchWheelInvert);
    }
    // id holds the last value assigned before the break, which is the missing view's id;
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
