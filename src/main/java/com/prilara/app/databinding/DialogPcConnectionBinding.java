/*
 * Keeps direct references to the buttons, the server address input with its TextInputLayout, and
 * the connection status row, text and indicator of the dialog_pc_connection layout. inflate builds
 * the tree and hands the root to bind, which looks up all seven children in a fixed order. It
 * returns a binding only if each child is found. The first missing child ends the lookups and
 * triggers a NullPointerException naming its resource.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prilara.app.R;

public final class DialogPcConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConnect;

  /**
   * The edit text and its TextInputLayout are bound separately by their own ids, so each must
   * carry an id in the layout.
   */
  @NonNull
  public final TextInputEditText etServerAddress;

  @NonNull
  public final TextInputLayout inputLayoutServer;

  @NonNull
  public final LinearLayout layoutConnectionStatus;

  @NonNull
  public final TextView tvConnectionStatus;

  /**
   * Typed as plain View, so a view of any class with this id satisfies bind.
   */
  @NonNull
  public final View viewStatusIndicator;

  /**
   * Private: instances come only from bind, which supplies non-null views for every parameter.
   */
  private DialogPcConnectionBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConnect, @NonNull TextInputEditText etServerAddress,
      @NonNull TextInputLayout inputLayoutServer, @NonNull LinearLayout layoutConnectionStatus,
      @NonNull TextView tvConnectionStatus, @NonNull View viewStatusIndicator) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConnect = btnConnect;
    this.etServerAddress = etServerAddress;
    this.inputLayoutServer = inputLayoutServer;
    this.layoutConnectionStatus = layoutConnectionStatus;
    this.tvConnectionStatus = tvConnectionStatus;
    this.viewStatusIndicator = viewStatusIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPcConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPcConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout's own root, which bind needs. The parent,
    // when given, only supplies layout parameters, and it must be non-null if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_pc_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPcConnectionBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set just before each lookup, a failure reports the view where the chain
    // stopped; if btn_cancel and btn_connect exist but et_server_address does not, the error names
    // et_server_address.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.et_server_address;
      // The generic result is cast to TextInputEditText on assignment, so a plain EditText under
      // this id fails with ClassCastException, not with the missing-view error.
      TextInputEditText etServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (etServerAddress == null) {
        break missingId;
      }

      id = R.id.input_layout_server;
      TextInputLayout inputLayoutServer = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutServer == null) {
        break missingId;
      }

      id = R.id.layout_connection_status;
      LinearLayout layoutConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tv_connection_status;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.view_status_indicator;
      View viewStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusIndicator == null) {
        break missingId;
      }

      return new DialogPcConnectionBinding((LinearLayout) rootView, btnCancel, btnConnect,
          etServerAddress, inputLayoutServer, layoutConnectionStatus, tvConnectionStatus,
          viewStatusIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
