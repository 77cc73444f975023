/*
 * Holds typed references to the buttons, overlays, joystick views and sidebar container of the
 * include_workspace_desktop_controls layout. inflate builds that layout and passes its root to
 * bind, and bind can also be called on a root inflated elsewhere. bind fetches each child in a
 * fixed order and constructs the binding only once all twenty-four lookups succeed, so no field is
 * null on a returned instance. The root FrameLayout is reachable both through getRoot and through
 * wsNativeControlsOverlay, which hold the same object.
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
import com.prilara.app.ui.remote.VirtualJoystickView;

/**
 * Gamepad overlay, dual joysticks, and sidebar controls for desktop mode.
 */
public final class IncludeWorkspaceDesktopControlsBinding implements ViewBinding {
  /**
   * The layout root; wsNativeControlsOverlay points at this same FrameLayout, so changes made
   * through either field affect one view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button wsBtnShowControls;

  @NonNull
  public final FrameLayout wsGamepadOverlay;

  @NonNull
  public final VirtualJoystickView wsJoystickLeft;

  @NonNull
  public final VirtualJoystickView wsJoystickRight;

  /**
   * Not looked up by ID: bind fills it with the root itself, cast to FrameLayout, so it equals
   * getRoot().
   */
  @NonNull
  public final FrameLayout wsNativeControlsOverlay;

  @NonNull
  public final Button wsPadA;

  @NonNull
  public final Button wsPadB;

  @NonNull
  public final Button wsPadDpadDown;

  @NonNull
  public final Button wsPadDpadLeft;

  @NonNull
  public final Button wsPadDpadRight;

  @NonNull
  public final Button wsPadDpadUp;

  @NonNull
  public final Button wsPadLb;

  @NonNull
  public final Button wsPadLt;

  @NonNull
  public final Button wsPadRb;

  @NonNull
  public final Button wsPadRt;

  @NonNull
  public final Button wsPadX;

  @NonNull
  public final Button wsPadY;

  @NonNull
  public final Button wsSbGamepad;

  @NonNull
  public final Button wsSbKeyboard;

  @NonNull
  public final Button wsSbModeMouse;

  @NonNull
  public final Button wsSbModeTouch;

  @NonNull
  public final Button wsSbOutfit;

  @NonNull
  public final Button wsSbRightClick;

  @NonNull
  public final Button wsSbToggleKeys;

  @NonNull
  public final LinearLayout wsSidebarControls;

  /**
   * Private so instances come only from bind, which guarantees every view argument is non-null and
   * comes from one root.
   */
  private IncludeWorkspaceDesktopControlsBinding(@NonNull FrameLayout rootView,
      @NonNull Button wsBtnShowControls, @NonNull FrameLayout wsGamepadOverlay,
      @NonNull VirtualJoystickView wsJoystickLeft, @NonNull VirtualJoystickView wsJoystickRight,
      @NonNull FrameLayout wsNativeControlsOverlay, @NonNull Button wsPadA, @NonNull Button wsPadB,
      @NonNull Button wsPadDpadDown, @NonNull Button wsPadDpadLeft, @NonNull Button wsPadDpadRight,
      @NonNull Button wsPadDpadUp, @NonNull Button wsPadLb, @NonNull Button wsPadLt,
      @NonNull Button wsPadRb, @NonNull Button wsPadRt, @NonNull Button wsPadX,
      @NonNull Button wsPadY, @NonNull Button wsSbGamepad, @NonNull Button wsSbKeyboard,
      @NonNull Button wsSbModeMouse, @NonNull Button wsSbModeTouch, @NonNull Button wsSbOutfit,
      @NonNull Button wsSbRightClick, @NonNull Button wsSbToggleKeys,
      @NonNull LinearLayout wsSidebarControls) {
    this.rootView = rootView;
    this.wsBtnShowControls = wsBtnShowControls;
    this.wsGamepadOverlay = wsGamepadOverlay;
    this.wsJoystickLeft = wsJoystickLeft;
    this.wsJoystickRight = wsJoystickRight;
    this.wsNativeControlsOverlay = wsNativeControlsOverlay;
    this.wsPadA = wsPadA;
    this.wsPadB = wsPadB;
    this.wsPadDpadDown = wsPadDpadDown;
    this.wsPadDpadLeft = wsPadDpadLeft;
    this.wsPadDpadRight = wsPadDpadRight;
    this.wsPadDpadUp = wsPadDpadUp;
    this.wsPadLb = wsPadLb;
    this.wsPadLt = wsPadLt;
    this.wsPadRb = wsPadRb;
    this.wsPadRt = wsPadRt;
    this.wsPadX = wsPadX;
    this.wsPadY = wsPadY;
    this.wsSbGamepad = wsSbGamepad;
    this.wsSbKeyboard = wsSbKeyboard;
    this.wsSbModeMouse = wsSbModeMouse;
    this.wsSbModeTouch = wsSbModeTouch;
    this.wsSbOutfit = wsSbOutfit;
    this.wsSbRightClick = wsSbRightClick;
    this.wsSbToggleKeys = wsSbToggleKeys;
    this.wsSidebarControls = wsSidebarControls;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWorkspaceDesktopControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent: no container LayoutParams are
    // applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeWorkspaceDesktopControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach false even when attachToParent is true, because attaching there
    // would make it return parent rather than the layout root; passing parent still lets the root
    // receive LayoutParams suited to that container.
    View root = inflater.inflate(R.layout.include_workspace_desktop_controls, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeWorkspaceDesktopControlsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID into id before searching, so when one comes back null the break
    // leaves id on that view and the error message names it.
    missingId: {
      id = R.id.ws_btn_show_controls;
      // ViewBindings.findChildViewById searches the root's children and their descendants but not
      // the root itself, and returns null when the root is not a ViewGroup; in that case this
      // first lookup fails and the error reports ws_btn_show_controls.
      Button wsBtnShowControls = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnShowControls == null) {
        break missingId;
      }

      id = R.id.ws_gamepad_overlay;
      FrameLayout wsGamepadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (wsGamepadOverlay == null) {
        break missingId;
      }

      id = R.id.ws_joystick_left;
      VirtualJoystickView wsJoystickLeft = ViewBindings.findChildViewById(rootView, id);
      if (wsJoystickLeft == null) {
        break missingId;
      }

      id = R.id.ws_joystick_right;
      VirtualJoystickView wsJoystickRight = ViewBindings.findChildViewById(rootView, id);
      if (wsJoystickRight == null) {
        break missingId;
      }

      // findChildViewById skips the root, so this field is taken by casting the root directly,
      // with no ID lookup and no break; a root that is not a FrameLayout throws ClassCastException
      // here, before any later lookup.
      FrameLayout wsNativeControlsOverlay = (FrameLayout) rootView;

      // Lookups continue in field order, so if for instance ws_pad_a and ws_pad_lt were both
      // absent, only ws_pad_a would be reported.
      id = R.id.ws_pad_a;
      Button wsPadA = ViewBindings.findChildViewById(rootView, id);
      if (wsPadA == null) {
        break missingId;
      }

      id = R.id.ws_pad_b;
      Button wsPadB = ViewBindings.findChildViewById(rootView, id);
      if (wsPadB == null) {
        break missingId;
      }

      id = R.id.ws_pad_dpad_down;
      Button wsPadDpadDown = ViewBindings.findChildViewById(rootView, id);
      if (wsPadDpadDown == null) {
        break missingId;
      }

      id = R.id.ws_pad_dpad_left;
      Button wsPadDpadLeft = ViewBindings.findChildViewById(rootView, id);
      if (wsPadDpadLeft == null) {
        break missingId;
      }

      id = R.id.ws_pad_dpad_right;
      Button wsPadDpadRight = ViewBindings.findChildViewById(rootView, id);
      if (wsPadDpadRight == null) {
        break missingId;
      }

      id = R.id.ws_pad_dpad_up;
      Button wsPadDpadUp = ViewBindings.findChildViewById(rootView, id);
      if (wsPadDpadUp == null) {
        break missingId;
      }

      id = R.id.ws_pad_lb;
      Button wsPadLb = ViewBindings.findChildViewById(rootView, id);
      if (wsPadLb == null) {
        break missingId;
      }

      id = R.id.ws_pad_lt;
      Button wsPadLt = ViewBindings.findChildViewById(rootView, id);
      if (wsPadLt == null) {
        break missingId;
      }

      id = R.id.ws_pad_rb;
      Button wsPadRb = ViewBindings.findChildViewById(rootView, id);
      if (wsPadRb == null) {
        break missingId;
      }

      id = R.id.ws_pad_rt;
      Button wsPadRt = ViewBindings.findChildViewById(rootView, id);
      if (wsPadRt == null) {
        break missingId;
      }

      id = R.id.ws_pad_x;
      Button wsPadX = ViewBindings.findChildViewById(rootView, id);
      if (wsPadX == null) {
        break missingId;
      }

      id = R.id.ws_pad_y;
      Button wsPadY = ViewBindings.findChildViewById(rootView, id);
      if (wsPadY == null) {
        break missingId;
      }

      id = R.id.ws_sb_gamepad;
      Button wsSbGamepad = ViewBindings.findChildViewById(rootView, id);
      if (wsSbGamepad == null) {
        break missingId;
      }

      id = R.id.ws_sb_keyboard;
      Button wsSbKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (wsSbKeyboard == null) {
        break missingId;
      }

      id = R.id.ws_sb_mode_mouse;
      Button wsSbModeMouse = ViewBindings.findChildViewById(rootView, id);
      if (wsSbModeMouse == null) {
        break missingId;
      }

      id = R.id.ws_sb_mode_touch;
      Button wsSbModeTouch = ViewBindings.findChildViewById(rootView, id);
      if (wsSbModeTouch == null) {
        break missingId;
      }

      id = R.id.ws_sb_outfit;
      Button wsSbOutfit = ViewBindings.findChildViewById(rootView, id);
      if (wsSbOutfit == null) {
        break missingId;
      }

      id = R.id.ws_sb_right_click;
      Button wsSbRightClick = ViewBindings.findChildViewById(rootView, id);
      if (wsSbRightClick == null) {
        break missingId;
      }

      id = R.id.ws_sb_toggle_keys;
      Button wsSbToggleKeys = ViewBindings.findChildViewById(rootView, id);
      if (wsSbToggleKeys == null) {
        break missingId;
      }

      // Last lookup; only after it succeeds is the constructor reached, so a partial binding is
      // never created.
      id = R.id.ws_sidebar_controls;
      LinearLayout wsSidebarControls = ViewBindings.findChildViewById(rootView, id);
      if (wsSidebarControls == null) {
        break missingId;
      }

      // Constructor arguments follow the field order; swapping two views of the same type, such as
      // two Buttons, would compile but bind them to the wrong fields.
      return new IncludeWorkspaceDesktopControlsBinding((FrameLayout) rootView, wsBtnShowControls,
          wsGamepadOverlay, wsJoystickLeft, wsJoystickRight, wsNativeControlsOverlay, wsPadA, wsPadB,
          wsPadDpadDown, wsPadDpadLeft, wsPadDpadRight, wsPadDpadUp, wsPadLb, wsPadLt, wsPadRb,
          wsPadRt, wsPadX, wsPadY, wsSbGamepad, wsSbKeyboard, wsSbModeMouse, wsSbModeTouch,
          wsSbOutfit, wsSbRightClick, wsSbToggleKeys, wsSidebarControls);
    }
    // Reached only through a break; getResourceName turns the int ID into its package-qualified
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown rather than returning null, so callers get either a complete
    // binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
