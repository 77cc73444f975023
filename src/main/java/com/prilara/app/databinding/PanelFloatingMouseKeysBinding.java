/*
 * Inflates the panel_floating_mouse_keys layout into a caller's container and collects five of its
 * views into typed public fields. inflate attaches the layout to parent and binds parent, so
 * getRoot returns the container that was passed in. bind checks the five IDs in order and throws
 * on the first one that is absent, so a returned binding never holds a null field.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class PanelFloatingMouseKeysBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton btnMouseKeysClose;

  @NonNull
  public final TextView btnMouseKeysDragHandle;

  @NonNull
  public final ImageButton btnMouseKeysLeft;

  @NonNull
  public final ImageButton btnMouseKeysRight;

  @NonNull
  public final FrameLayout mouseKeysOverlay;

  private PanelFloatingMouseKeysBinding(@NonNull View rootView,
      @NonNull ImageButton btnMouseKeysClose, @NonNull TextView btnMouseKeysDragHandle,
      @NonNull ImageButton btnMouseKeysLeft, @NonNull ImageButton btnMouseKeysRight,
      @NonNull FrameLayout mouseKeysOverlay) {
    this.rootView = rootView;
    this.btnMouseKeysClose = btnMouseKeysClose;
    this.btnMouseKeysDragHandle = btnMouseKeysDragHandle;
    this.btnMouseKeysLeft = btnMouseKeysLeft;
    this.btnMouseKeysRight = btnMouseKeysRight;
    this.mouseKeysOverlay = mouseKeysOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFloatingMouseKeysBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent at run time, which the annotation alone does not do.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent as root attaches the new views to it; a second call on the same container
    // adds them again.
    inflater.inflate(R.layout.panel_floating_mouse_keys, parent);
    return bind(parent);
  }

  @NonNull
  public static PanelFloatingMouseKeysBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its ID.
    int id;
    missingId: {
      // Each lookup first records its ID, so a break leaves the missing view's ID in id for the
      // error message.
      id = R.id.btn_mouse_keys_close;
      ImageButton btnMouseKeysClose = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseKeysClose == null) {
        break missingId;
      }

      id = R.id.btn_mouse_keys_drag_handle;
      TextView btnMouseKeysDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseKeysDragHandle == null) {
        break missingId;
      }

      id = R.id.btn_mouse_keys_left;
      ImageButton btnMouseKeysLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseKeysLeft == null) {
        break missingId;
      }

      id = R.id.btn_mouse_keys_right;
      ImageButton btnMouseKeysRight = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseKeysRight == null) {
        break missingId;
      }

      id = R.id.mouse_keys_overlay;
      FrameLayout mouseKeysOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mouseKeysOverlay == null) {
        break missingId;
      }

      return new PanelFloatingMouseKeysBinding(rootView, btnMouseKeysClose, btnMouseKeysDragHandle,
          btnMouseKeysLeft, btnMouseKeysRight, mouseKeysOverlay);
    }
    // Runs only after a break: for example, if btn_mouse_keys_left is absent, the close button and
    // drag handle are found, the third lookup breaks, and the message carries the left button's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
