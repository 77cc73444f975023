/*
 * Binds the widgets of the fragment_remote_pc layout, whose top view is a ScrollView, to typed
 * final fields: inflate produces the tree, bind looks up each of the six ids in turn, and the
 * object is built only when all of them are found. A missing id ends in a NullPointerException
 * whose message names it, and a root that is not a ScrollView fails at the cast in bind.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentRemotePcBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddDevice;

  @NonNull
  public final LinearLayout cloudTiersContainer;

  @NonNull
  public final LinearLayout connectionCodeSection;

  @NonNull
  public final TextView connectionCodeText;

  @NonNull
  public final LinearLayout devicesContainer;

  @NonNull
  public final ImageView qrCodeImage;

  private FragmentRemotePcBinding(@NonNull ScrollView rootView, @NonNull Button btnAddDevice,
      @NonNull LinearLayout cloudTiersContainer, @NonNull LinearLayout connectionCodeSection,
      @NonNull TextView connectionCodeText, @NonNull LinearLayout devicesContainer,
      @NonNull ImageView qrCodeImage) {
    this.rootView = rootView;
    this.btnAddDevice = btnAddDevice;
    this.cloudTiersContainer = cloudTiersContainer;
    this.connectionCodeSection = connectionCodeSection;
    this.connectionCodeText = connectionCodeText;
    this.devicesContainer = devicesContainer;
    this.qrCodeImage = qrCodeImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout_ attributes on the root element are not applied as
   * LayoutParams.
   */
  @NonNull
  public static FragmentRemotePcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; it is passed to inflate with attach set
   * to false, so the returned view is the ScrollView itself, which bind requires.
   */
  @NonNull
  public static FragmentRemotePcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_remote_pc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemotePcBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A null lookup breaks to the code after this block with id still holding the failed value;
    // for example, if connection_code_text is absent, the first three lookups succeed and the
    // message names connection_code_text.
    missingId: {
      id = R.id.btn_add_device;
      Button btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = R.id.cloud_tiers_container;
      LinearLayout cloudTiersContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudTiersContainer == null) {
        break missingId;
      }

      id = R.id.connection_code_section;
      LinearLayout connectionCodeSection = ViewBindings.findChildViewById(rootView, id);
      if (connectionCodeSection == null) {
        break missingId;
      }

      id = R.id.connection_code_text;
      TextView connectionCodeText = ViewBindings.findChildViewById(rootView, id);
      if (connectionCodeText == null) {
        break missingId;
      }

      id = R.id.devices_container;
      LinearLayout devicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (devicesContainer == null) {
        break missingId;
      }

      id = R.id.qr_code_image;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all six lookups succeed, so a missing id is always
      // reported before a wrong root type.
      return new FragmentRemotePcBinding((ScrollView) rootView, btnAddDevice, cloudTiersContainer,
          connectionCodeSection, connectionCodeText, devicesContainer, qrCodeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
