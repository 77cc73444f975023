/*
 * Gives typed, non-null access to the eight child views of the device management layout and to its
 * CoordinatorLayout root. Inflation always ends in bind. bind finds every required view by id in a
 * fixed order and either builds the instance or throws, naming the first id it could not find.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityDeviceManagementBinding implements ViewBinding {
  /**
   * getRoot returns this as a CoordinatorLayout, narrowing the View type that ViewBinding
   * declares.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnDiagnostics;

  @NonNull
  public final Button btnReconnect;

  @NonNull
  public final LinearLayout rowDeviceList;

  @NonNull
  public final LinearLayout rowPcConnection;

  @NonNull
  public final LinearLayout rowRemoteControl;

  @NonNull
  public final LinearLayout rowSyncSettings;

  @NonNull
  public final TextView textPcConnectionStatus;

  /**
   * This is the androidx appcompat Toolbar, not the platform one, and the layout's view under this
   * id must be an instance of it for bind to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivityDeviceManagementBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnDiagnostics, @NonNull Button btnReconnect,
      @NonNull LinearLayout rowDeviceList, @NonNull LinearLayout rowPcConnection,
      @NonNull LinearLayout rowRemoteControl, @NonNull LinearLayout rowSyncSettings,
      @NonNull TextView textPcConnectionStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnDiagnostics = btnDiagnostics;
    this.btnReconnect = btnReconnect;
    this.rowDeviceList = rowDeviceList;
    this.rowPcConnection = rowPcConnection;
    this.rowRemoteControl = rowRemoteControl;
    this.rowSyncSettings = rowSyncSettings;
    this.textPcConnectionStatus = textPcConnectionStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root that has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching there makes the inflater return the layout root
    // rather than parent. An attachToParent of true with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_device_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceManagementBinding bind(@NonNull View rootView) {
    // Set before each lookup so it identifies the failed view once control breaks out of the
    // block.
    int id;
    missingId: {
      id = R.id.btn_diagnostics;
      Button btnDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (btnDiagnostics == null) {
        break missingId;
      }

      id = R.id.btn_reconnect;
      Button btnReconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnReconnect == null) {
        break missingId;
      }

      // Each of the four row lookups must succeed. A view under the id with a class other than
      // LinearLayout throws ClassCastException instead of the missing-view exception.
      id = R.id.row_device_list;
      LinearLayout rowDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceList == null) {
        break missingId;
      }

      id = R.id.row_pc_connection;
      LinearLayout rowPcConnection = ViewBindings.findChildViewById(rootView, id);
      if (rowPcConnection == null) {
        break missingId;
      }

      id = R.id.row_remote_control;
      LinearLayout rowRemoteControl = ViewBindings.findChildViewById(rootView, id);
      if (rowRemoteControl == null) {
        break missingId;
      }

      id = R.id.row_sync_settings;
      LinearLayout rowSyncSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowSyncSettings == null) {
        break missingId;
      }

      id = R.id.text_pc_connection_status;
      TextView textPcConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textPcConnectionStatus == null) {
        break missingId;
      }

      // Checked last, so if the toolbar and an earlier view are both missing, the earlier one is
      // reported.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded; the root must be a CoordinatorLayout for the cast.
      return new ActivityDeviceManagementBinding((CoordinatorLayout) rootView, btnDiagnostics,
          btnReconnect, rowDeviceList, rowPcConnection, rowRemoteControl, rowSyncSettings,
          textPcConnectionStatus, toolbar);
    }
    // For example a missing row_sync_settings yields "Missing required view with ID:
    // com.prilara.app:id/row_sync_settings".
    String missingId = rootView.getResources().getResourceName(id);
    // Stopping here means no instance with a null field is ever created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
