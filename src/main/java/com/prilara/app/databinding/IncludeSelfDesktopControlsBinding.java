/*
 * Wraps the views of the include_self_desktop_controls layout in typed, final fields. The flow is
 * the same as in the other binding: inflate builds the layout detached and adds it to the parent
 * only on request, then bind looks up each required child and either returns a new binding or
 * throws a NullPointerException naming the first missing id. The root FrameLayout is exposed both
 * through getRoot and as nativeControlsOverlay. The layout's button, mode and settings controls
 * all arrive as Button fields, alongside the sidebarControls container.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class IncludeSelfDesktopControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnShowControls;

  /**
   * Not found by id: bind casts the root itself, so this is the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout nativeControlsOverlay;

  @NonNull
  public final Button sbDisconnect;

  @NonNull
  public final Button sbKeyboard;

  @NonNull
  public final Button sbModeMouse;

  @NonNull
  public final Button sbModeTouch;

  @NonNull
  public final Button sbRightClick;

  @NonNull
  public final Button sbSettings;

  @NonNull
  public final LinearLayout sidebarControls;

  /**
   * Private, so only bind creates instances, and the arguments are assumed non-null from bind's
   * checks. Several parameters are Buttons, so the argument order in bind must match this
   * signature exactly.
   */
  private IncludeSelfDesktopControlsBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnShowControls, @NonNull FrameLayout nativeControlsOverlay,
      @NonNull Button sbDisconnect, @NonNull Button sbKeyboard, @NonNull Button sbModeMouse,
      @NonNull Button sbModeTouch, @NonNull Button sbRightClick, @NonNull Button sbSettings,
      @NonNull LinearLayout sidebarControls) {
    this.rootView = rootView;
    this.btnShowControls = btnShowControls;
    this.nativeControlsOverlay = nativeControlsOverlay;
    this.sbDisconnect = sbDisconnect;
    this.sbKeyboard = sbKeyboard;
    this.sbModeMouse = sbModeMouse;
    this.sbModeTouch = sbModeTouch;
    this.sbRightClick = sbRightClick;
    this.sbSettings = sbSettings;
    this.sidebarControls = sidebarControls;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSelfDesktopControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSelfDesktopControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent;
    // attaching, when requested, happens below with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.include_self_desktop_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other binding, the root cast comes after the first lookup, so the failure reported
   * depends on both checks.
   */
  @NonNull
  public static IncludeSelfDesktopControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The btn_show_controls lookup runs before the root cast. If the root is not a FrameLayout
      // and this button is missing, the result is the missing-view NullPointerException. If the
      // button is present, the cast on the next step throws ClassCastException instead.
      id = R.id.btn_show_controls;
      Button btnShowControls = ViewBindings.findChildViewById(rootView, id);
      if (btnShowControls == null) {
        break missingId;
      }

      FrameLayout nativeControlsOverlay = (FrameLayout) rootView;

      id = R.id.sb_disconnect;
      Button sbDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (sbDisconnect == null) {
        break missingId;
      }

      id = R.id.sb_keyboard;
      Button sbKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (sbKeyboard == null) {
        break missingId;
      }

      id = R.id.sb_mode_mouse;
      Button sbModeMouse = ViewBindings.findChildViewById(rootView, id);
      if (sbModeMouse == null) {
        break missingId;
      }

      id = R.id.sb_mode_touch;
      Button sbModeTouch = ViewBindings.findChildViewById(rootView, id);
      if (sbModeTouch == null) {
        break missingId;
      }

      id = R.id.sb_right_click;
      Button sbRightClick = ViewBindings.findChildViewById(rootView, id);
      if (sbRightClick == null) {
        break missingId;
      }

      id = R.id.sb_settings;
      Button sbSettings = ViewBindings.findChildViewById(rootView, id);
      if (sbSettings == null) {
        break missingId;
      }

      id = R.id.sidebar_controls;
      LinearLayout sidebarControls = ViewBindings.findChildViewById(rootView, id);
      if (sidebarControls == null) {
        break missingId;
      }

      return new IncludeSelfDesktopControlsBinding((FrameLayout) rootView, btnShowControls,
          nativeControlsOverlay, sbDisconnect, sbKeyboard, sbModeMouse, sbModeTouch, sbRightClick,
          sbSettings, sidebarControls);
    }
    // id still holds the last id tried. If sb_keyboard is the first absent view, the message ends
    // with its full resource name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
