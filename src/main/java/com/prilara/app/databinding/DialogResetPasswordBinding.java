/*
 * Applies the same binding pattern to the reset password dialog. Inflate builds
 * R.layout.dialog_reset_password and passes the root to bind, which requires four child views and
 * throws, naming the first one missing.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogResetPasswordBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button btnSendCodeReset;

  public final EditText etCodeReset;

  public final EditText etPhoneReset;

  public final EditText etPwdReset;

  /**
   * Private; instances come only from bind, after all four views were found.
   */
  private DialogResetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSendCodeReset, @NonNull EditText etCodeReset,
      @NonNull EditText etPhoneReset, @NonNull EditText etPwdReset) {
    this.rootView = rootView;
    this.btnSendCodeReset = btnSendCodeReset;
    this.etCodeReset = etCodeReset;
    this.etPhoneReset = etPhoneReset;
    this.etPwdReset = etPwdReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives the root the parent's layout
    // params, and any attaching is done separately on the next line.
    View root = inflater.inflate(R.layout.dialog_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResetPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order below, so if et_code_reset and et_pwd_reset are both absent,
      // et_code_reset is the one reported.
      id = R.id.btn_send_code_reset;
      Button btnSendCodeReset = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCodeReset == null) {
        break missingId;
      }

      id = R.id.et_code_reset;
      EditText etCodeReset = ViewBindings.findChildViewById(rootView, id);
      if (etCodeReset == null) {
        break missingId;
      }

      id = R.id.et_phone_reset;
      EditText etPhoneReset = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneReset == null) {
        break missingId;
      }

      id = R.id.et_pwd_reset;
      EditText etPwdReset = ViewBindings.findChildViewById(rootView, id);
      if (etPwdReset == null) {
        break missingId;
      }

      // The cast runs only after all four lookups pass, so a wrong root type surfaces as
      // ClassCastException, not as the missing-view error.
      return new DialogResetPasswordBinding((LinearLayout) rootView, btnSendCodeReset, etCodeReset,
          etPhoneReset, etPwdReset);
    }
    // Here id still holds the last value assigned, which is the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
