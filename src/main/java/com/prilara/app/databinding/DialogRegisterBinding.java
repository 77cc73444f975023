/*
 * Wraps the register dialog layout. The inflate methods build the view tree from
 * R.layout.dialog_register and pass its root to bind. Bind resolves ten required child views by id
 * and stores them in public final fields of a new instance. Callers can also hand an already
 * inflated root straight to bind, so every path gets the same missing-view check. If any view is
 * absent, bind throws rather than return a partly filled binding.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogRegisterBinding implements ViewBinding {
  /**
   * Root of the tree, typed LinearLayout because bind casts the root to that type; reachable only
   * through getRoot.
   */
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once in the constructor and, per the annotations, is
   * non-null once bind has returned.
   */
  public final Button btnCancelRegister;

  public final Button btnRegister;

  public final Button btnSendCodeRegister;

  public final CheckBox cbAgreementRegister;

  public final EditText etPasswordConfirm;

  public final EditText etPasswordRegister;

  public final EditText etPhoneRegister;

  public final EditText etSmsCodeRegister;

  public final TextView linkPrivacyPolicyRegister;

  public final TextView linkUserAgreementRegister;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogRegisterBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancelRegister,
      @NonNull Button btnRegister, @NonNull Button btnSendCodeRegister,
      @NonNull CheckBox cbAgreementRegister, @NonNull EditText etPasswordConfirm,
      @NonNull EditText etPasswordRegister, @NonNull EditText etPhoneRegister,
      @NonNull EditText etSmsCodeRegister, @NonNull TextView linkPrivacyPolicyRegister,
      @NonNull TextView linkUserAgreementRegister) {
    this.rootView = rootView;
    this.btnCancelRegister = btnCancelRegister;
    this.btnRegister = btnRegister;
    this.btnSendCodeRegister = btnSendCodeRegister;
    this.cbAgreementRegister = cbAgreementRegister;
    this.etPasswordConfirm = etPasswordConfirm;
    this.etPasswordRegister = etPasswordRegister;
    this.etPhoneRegister = etPhoneRegister;
    this.etSmsCodeRegister = etSmsCodeRegister;
    this.linkPrivacyPolicyRegister = linkPrivacyPolicyRegister;
    this.linkUserAgreementRegister = linkUserAgreementRegister;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from the
    // parent while leaving attachment to the next step.
    View root = inflater.inflate(R.layout.dialog_register, parent, false);
    if (attachToParent) {
      // Attachment happens before bind, so the view is already inside the parent when its children
      // are resolved.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_cancel_register;
      // Lookups run in this fixed order, and the first null one decides which id is reported: with
      // both btn_register and et_phone_register missing, the message names btn_register.
      Button btnCancelRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelRegister == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_send_code_register;
      Button btnSendCodeRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCodeRegister == null) {
        break missingId;
      }

      id = R.id.cb_agreement_register;
      CheckBox cbAgreementRegister = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreementRegister == null) {
        break missingId;
      }

      id = R.id.et_password_confirm;
      EditText etPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.et_password_register;
      EditText etPasswordRegister = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordRegister == null) {
        break missingId;
      }

      id = R.id.et_phone_register;
      EditText etPhoneRegister = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneRegister == null) {
        break missingId;
      }

      id = R.id.et_sms_code_register;
      EditText etSmsCodeRegister = ViewBindings.findChildViewById(rootView, id);
      if (etSmsCodeRegister == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy_register;
      TextView linkPrivacyPolicyRegister = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicyRegister == null) {
        break missingId;
      }

      id = R.id.link_user_agreement_register;
      TextView linkUserAgreementRegister = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreementRegister == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast throws ClassCastException if the root
      // given to bind is not a LinearLayout.
      return new DialogRegisterBinding((LinearLayout) rootView, btnCancelRegister, btnRegister,
          btnSendCodeRegister, cbAgreementRegister, etPasswordConfirm, etPasswordRegister,
          etPhoneRegister, etSmsCodeRegister, linkPrivacyPolicyRegister,
          linkUserAgreementRegister);
    }
    // Turns the numeric id still held in id into its resource name, so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
