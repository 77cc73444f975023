/*
 * Inflates panel_floating_mouse_scroll into a caller's container and binds its two required
 * descendants, keeping the container as the root.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class PanelFloatingMouseScrollBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed as plain View, so callers need a cast to reach any widget-specific methods.
   */
  @NonNull
  public final View btnMouseScrollDrag;

  @NonNull
  public final FrameLayout mouseScrollOverlay;

  private PanelFloatingMouseScrollBinding(@NonNull View rootView,
      @NonNull View btnMouseScrollDrag, @NonNull FrameLayout mouseScrollOverlay) {
    this.rootView = rootView;
    this.btnMouseScrollDrag = btnMouseScrollDrag;
    this.mouseScrollOverlay = mouseScrollOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFloatingMouseScrollBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, and bind(parent) then searches that container,
    // which getRoot later returns.
    inflater.inflate(R.layout.panel_floating_mouse_scroll, parent);
    return bind(parent);
  }

  @NonNull
  public static PanelFloatingMouseScrollBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its ID.
    int id;
    missingId: {
      // If this first lookup fails, the second is never tried, and the error names
      // btn_mouse_scroll_drag even when mouse_scroll_overlay is missing too.
      id = R.id.btn_mouse_scroll_drag;
      View btnMouseScrollDrag = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseScrollDrag == null) {
        break missingId;
      }

      id = R.id.mouse_scroll_overlay;
      FrameLayout mouseScrollOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mouseScrollOverlay == null) {
        break missingId;
      }

      return new PanelFloatingMouseScrollBinding(rootView, btnMouseScrollDrag, mouseScrollOverlay);
    }
    // Reached only through a break; id then holds the resource whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
