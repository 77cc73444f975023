/*
 * Binds the dialog_bind_phone layout: a LinearLayout root, two EditTexts, two Buttons and one
 * TextView, kept as final fields. inflate hands the inflated root to bind, which finds each child
 * by ID. It returns the holder only when all five exist and otherwise throws with the name of the
 * first missing ID.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogBindPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field type is TextView, unlike the two Buttons, so the view under this ID only needs to be
   * a TextView.
   */
  @NonNull
  public final TextView btnBindCancel;

  @NonNull
  public final Button btnBindConfirm;

  @NonNull
  public final Button btnBindSendCode;

  @NonNull
  public final EditText etBindCode;

  @NonNull
  public final EditText etBindPhone;

  /**
   * Private; only bind builds the holder, after every lookup has succeeded.
   */
  private DialogBindPhoneBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBindCancel,
      @NonNull Button btnBindConfirm, @NonNull Button btnBindSendCode, @NonNull EditText etBindCode,
      @NonNull EditText etBindPhone) {
    this.rootView = rootView;
    this.btnBindCancel = btnBindCancel;
    this.btnBindConfirm = btnBindConfirm;
    this.btnBindSendCode = btnBindSendCode;
    this.etBindCode = etBindCode;
    this.etBindPhone = etBindPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the layout's root, which bind
    // expects. parent, if given, only provides layout params.
    View root = inflater.inflate(R.layout.dialog_bind_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBindPhoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each search, so after a break it holds the ID that failed. If
    // et_bind_code is missing, the three views found before it are discarded and et_bind_phone is
    // never searched.
    missingId: {
      id = R.id.btn_bind_cancel;
      TextView btnBindCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnBindCancel == null) {
        break missingId;
      }

      id = R.id.btn_bind_confirm;
      Button btnBindConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnBindConfirm == null) {
        break missingId;
      }

      id = R.id.btn_bind_send_code;
      Button btnBindSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnBindSendCode == null) {
        break missingId;
      }

      id = R.id.et_bind_code;
      EditText etBindCode = ViewBindings.findChildViewById(rootView, id);
      if (etBindCode == null) {
        break missingId;
      }

      id = R.id.et_bind_phone;
      EditText etBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (etBindPhone == null) {
        break missingId;
      }

      // Throws ClassCastException when the bound root is not a LinearLayout.
      return new DialogBindPhoneBinding((LinearLayout) rootView, btnBindCancel, btnBindConfirm,
          btnBindSendCode, etBindCode, etBindPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
