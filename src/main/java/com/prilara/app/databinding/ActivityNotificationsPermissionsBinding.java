/*
 * Holds typed references to the root and seven child views of the
 * activity_notifications_permissions layout so callers can reach them without repeated lookups.
 * Either inflate overload builds the view tree and passes it to bind, which resolves every child
 * by id and only then calls the private constructor. bind can also be called directly on a tree
 * that already exists. Once created, an instance's fields never change, and each is non-null
 * because bind throws before construction if any lookup fails.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityNotificationsPermissionsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout rowCameraPermission;

  @NonNull
  public final LinearLayout rowMicrophonePermission;

  @NonNull
  public final LinearLayout rowNotificationSettings;

  @NonNull
  public final LinearLayout rowOverlayPermission;

  @NonNull
  public final LinearLayout rowPermissionSettings;

  @NonNull
  public final LinearLayout rowStoragePermission;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ActivityNotificationsPermissionsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout rowCameraPermission, @NonNull LinearLayout rowMicrophonePermission,
      @NonNull LinearLayout rowNotificationSettings, @NonNull LinearLayout rowOverlayPermission,
      @NonNull LinearLayout rowPermissionSettings, @NonNull LinearLayout rowStoragePermission,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rowCameraPermission = rowCameraPermission;
    this.rowMicrophonePermission = rowMicrophonePermission;
    this.rowNotificationSettings = rowNotificationSettings;
    this.rowOverlayPermission = rowOverlayPermission;
    this.rowPermissionSettings = rowPermissionSettings;
    this.rowStoragePermission = rowStoragePermission;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same CoordinatorLayout that bind cast from its argument, which is the top of the
    // inflated tree.
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent to the inflater but always false for attaching, so parent only supplies layout
    // params; when an attach is asked for, addView below does it, and that needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_notifications_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsPermissionsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      // Assigning id before each lookup keeps it naming the view just tried, so after a break it
      // is the one that was missing, and the views after it are not looked up.
      id = R.id.row_camera_permission;
      LinearLayout rowCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (rowCameraPermission == null) {
        break missingId;
      }

      id = R.id.row_microphone_permission;
      LinearLayout rowMicrophonePermission = ViewBindings.findChildViewById(rootView, id);
      if (rowMicrophonePermission == null) {
        break missingId;
      }

      id = R.id.row_notification_settings;
      LinearLayout rowNotificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowNotificationSettings == null) {
        break missingId;
      }

      id = R.id.row_overlay_permission;
      LinearLayout rowOverlayPermission = ViewBindings.findChildViewById(rootView, id);
      if (rowOverlayPermission == null) {
        break missingId;
      }

      id = R.id.row_permission_settings;
      LinearLayout rowPermissionSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowPermissionSettings == null) {
        break missingId;
      }

      id = R.id.row_storage_permission;
      LinearLayout rowStoragePermission = ViewBindings.findChildViewById(rootView, id);
      if (rowStoragePermission == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CoordinatorLayout; any other root view type throws
      // ClassCastException here.
      return new ActivityNotificationsPermissionsBinding((CoordinatorLayout) rootView,
          rowCameraPermission, rowMicrophonePermission, rowNotificationSettings,
          rowOverlayPermission, rowPermissionSettings, rowStoragePermission, toolbar);
    }
    // Reached only through a break; for example, if the overlay row is absent, the first three
    // rows are found, id holds R.id.row_overlay_permission, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
