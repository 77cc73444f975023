/*
 * Inflates the panel_floating_mouse layout into a caller-supplied container and gathers ten of its
 * descendant views into typed public fields. inflate adds the layout's views straight into parent
 * and then hands parent to bind, so the binding's root is that container, not a newly created
 * view. bind looks up each ID under the root in a fixed order and builds the binding only once all
 * ten are found; otherwise it throws. The fields are final, so a binding never changes after bind
 * builds it.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class PanelFloatingMouseBinding implements ViewBinding {
  /**
   * The view passed to bind; after inflate this is the parent container itself, and getRoot
   * returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView btnMouseDragHandle;

  @NonNull
  public final Button btnMouseLeft;

  @NonNull
  public final FrameLayout btnMouseMovePad;

  @NonNull
  public final ImageButton btnMousePanelClose;

  @NonNull
  public final Button btnMouseRight;

  @NonNull
  public final LinearLayout btnMouseScroll;

  @NonNull
  public final ImageButton btnMouseScrollDown;

  @NonNull
  public final ImageButton btnMouseScrollUp;

  @NonNull
  public final ImageButton btnShowMousePanel;

  /**
   * Found by ID beneath the root like the other fields, so it is a descendant, not the root view.
   */
  @NonNull
  public final FrameLayout mouseOverlay;

  /**
   * Private, so bind is the only caller, and every field is assigned exactly once here.
   */
  private PanelFloatingMouseBinding(@NonNull View rootView,
      @NonNull TextView btnMouseDragHandle, @NonNull Button btnMouseLeft,
      @NonNull FrameLayout btnMouseMovePad, @NonNull ImageButton btnMousePanelClose,
      @NonNull Button btnMouseRight, @NonNull LinearLayout btnMouseScroll,
      @NonNull ImageButton btnMouseScrollDown, @NonNull ImageButton btnMouseScrollUp,
      @NonNull ImageButton btnShowMousePanel, @NonNull FrameLayout mouseOverlay) {
    this.rootView = rootView;
    this.btnMouseDragHandle = btnMouseDragHandle;
    this.btnMouseLeft = btnMouseLeft;
    this.btnMouseMovePad = btnMouseMovePad;
    this.btnMousePanelClose = btnMousePanelClose;
    this.btnMouseRight = btnMouseRight;
    this.btnMouseScroll = btnMouseScroll;
    this.btnMouseScrollDown = btnMouseScrollDown;
    this.btnMouseScrollUp = btnMouseScrollUp;
    this.btnShowMousePanel = btnShowMousePanel;
    this.mouseOverlay = mouseOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFloatingMouseBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at run time, so this check throws a NullPointerException
    // naming the argument before the inflater is used.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
    // parent, so calling this twice on one container adds the views a second time.
    inflater.inflate(R.layout.panel_floating_mouse, parent);
    // Binding parent rather than a returned view is what makes the container the root.
    return bind(parent);
  }

  @NonNull
  public static PanelFloatingMouseBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its ID.
    int id;
    missingId: {
      // id is overwritten before each lookup, so after a break it still holds the ID that was not
      // found; the lookup order decides which ID is named when several are missing.
      id = R.id.btn_mouse_drag_handle;
      TextView btnMouseDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseDragHandle == null) {
        break missingId;
      }

      id = R.id.btn_mouse_left;
      Button btnMouseLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseLeft == null) {
        break missingId;
      }

      id = R.id.btn_mouse_move_pad;
      FrameLayout btnMouseMovePad = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseMovePad == null) {
        break missingId;
      }

      id = R.id.btn_mouse_panel_close;
      ImageButton btnMousePanelClose = ViewBindings.findChildViewById(rootView, id);
      if (btnMousePanelClose == null) {
        break missingId;
      }

      id = R.id.btn_mouse_right;
      Button btnMouseRight = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseRight == null) {
        break missingId;
      }

      id = R.id.btn_mouse_scroll;
      LinearLayout btnMouseScroll = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseScroll == null) {
        break missingId;
      }

      id = R.id.btn_mouse_scroll_down;
      ImageButton btnMouseScrollDown = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseScrollDown == null) {
        break missingId;
      }

      id = R.id.btn_mouse_scroll_up;
      ImageButton btnMouseScrollUp = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseScrollUp == null) {
        break missingId;
      }

      id = R.id.btn_show_mouse_panel;
      ImageButton btnShowMousePanel = ViewBindings.findChildViewById(rootView, id);
      if (btnShowMousePanel == null) {
        break missingId;
      }

      id = R.id.mouse_overlay;
      FrameLayout mouseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mouseOverlay == null) {
        break missingId;
      }

      return new PanelFloatingMouseBinding(rootView, btnMouseDragHandle, btnMouseLeft,
          btnMouseMovePad, btnMousePanelClose, btnMouseRight, btnMouseScroll, btnMouseScrollDown,
          btnMouseScrollUp, btnShowMousePanel, mouseOverlay);
    }
    // getResourceName turns the int into its full package:type/name form; for example, if only
    // btn_mouse_right is missing, the first four lookups succeed, the fifth breaks out, and the
    // message ends with id/btn_mouse_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
