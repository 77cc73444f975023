/*
 * Gives typed, final references to the 26 views of the activity_login layout under its ScrollView
 * root. inflate builds the layout and passes the root to bind. bind looks each view up by ID and
 * calls the private constructor only when every lookup succeeds; otherwise it throws a
 * NullPointerException naming the missing ID. Many views come in pairs, one plain and one with an
 * Sms suffix, and each is bound to its own ID, so the two sets never share a view object.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Because the constructor is private and bind checks every lookup, each public field of an
 * instance is non-null and belongs to the view tree under rootView.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * A separate view from btnLoginSms; state set on one, such as enabled or a click listener, does
   * not carry over to the other.
   */
  @NonNull
  public final Button btnLoginPwd;

  @NonNull
  public final Button btnLoginSms;

  @NonNull
  public final Button btnOneClickLogin;

  @NonNull
  public final Button btnSendCode;

  /**
   * cbAgreement and cbAgreementSms are independent checkboxes, so checking one leaves the other's
   * state unchanged unless the caller syncs them.
   */
  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final CheckBox cbAgreementSms;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPhoneSms;

  @NonNull
  public final EditText etSmsCode;

  /**
   * formPwd and formSms are bound as containers in their own right, while the fields inside them,
   * such as etPassword and etSmsCode, are also bound directly, so callers need not search within a
   * form.
   */
  @NonNull
  public final LinearLayout formPwd;

  @NonNull
  public final LinearLayout formSms;

  @NonNull
  public final TextView linkForget;

  @NonNull
  public final TextView linkPrivacyPolicy;

  @NonNull
  public final TextView linkPrivacyPolicySms;

  @NonNull
  public final TextView linkRegister;

  @NonNull
  public final TextView linkRegisterSms;

  @NonNull
  public final TextView linkUserAgreement;

  @NonNull
  public final TextView linkUserAgreementSms;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tabPwd;

  @NonNull
  public final TextView tabSms;

  @NonNull
  public final TextView titleWelcome;

  /**
   * Parameters are positional and many share a type, such as the eleven TextViews, so a swapped
   * argument would still compile and wire the wrong view to a field.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnLoginPwd, @NonNull Button btnLoginSms, @NonNull Button btnOneClickLogin,
      @NonNull Button btnSendCode, @NonNull CheckBox cbAgreement, @NonNull CheckBox cbAgreementSms,
      @NonNull EditText etPassword, @NonNull EditText etPhone, @NonNull EditText etPhoneSms,
      @NonNull EditText etSmsCode, @NonNull LinearLayout formPwd, @NonNull LinearLayout formSms,
      @NonNull TextView linkForget, @NonNull TextView linkPrivacyPolicy,
      @NonNull TextView linkPrivacyPolicySms, @NonNull TextView linkRegister,
      @NonNull TextView linkRegisterSms, @NonNull TextView linkUserAgreement,
      @NonNull TextView linkUserAgreementSms, @NonNull ProgressBar progress,
      @NonNull TextView subtitle, @NonNull LinearLayout tabContainer, @NonNull TextView tabPwd,
      @NonNull TextView tabSms, @NonNull TextView titleWelcome) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLoginPwd = btnLoginPwd;
    this.btnLoginSms = btnLoginSms;
    this.btnOneClickLogin = btnOneClickLogin;
    this.btnSendCode = btnSendCode;
    this.cbAgreement = cbAgreement;
    this.cbAgreementSms = cbAgreementSms;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.etPhoneSms = etPhoneSms;
    this.etSmsCode = etSmsCode;
    this.formPwd = formPwd;
    this.formSms = formSms;
    this.linkForget = linkForget;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkPrivacyPolicySms = linkPrivacyPolicySms;
    this.linkRegister = linkRegister;
    this.linkRegisterSms = linkRegisterSms;
    this.linkUserAgreement = linkUserAgreement;
    this.linkUserAgreementSms = linkUserAgreementSms;
    this.progress = progress;
    this.subtitle = subtitle;
    this.tabContainer = tabContainer;
    this.tabPwd = tabPwd;
    this.tabSms = tabSms;
    this.titleWelcome = titleWelcome;
  }

  /**
   * Returns the same ScrollView passed in at construction, typed narrower than ViewBinding's View
   * so no cast is needed.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller then places getRoot() itself, for
    // example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach flag stays false; when attachToParent is true the root is added
    // with addView instead, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first one missing is reported by its ID.
    int id;
    // Lookups run in alphabetical order of ID name, from btn_back to title_welcome, and the first
    // null breaks out of this block with id naming that view. If et_phone and tab_sms are both
    // missing, the lookup stops at et_phone, ninth in line, and tab_sms is never checked.
    missingId: {
      id = R.id.btn_back;
      // ViewBindings.findChildViewById searches below rootView at any depth, but not rootView
      // itself, so a view nested inside formPwd or formSms is still found from the root.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_login_pwd;
      Button btnLoginPwd = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginPwd == null) {
        break missingId;
      }

      id = R.id.btn_login_sms;
      Button btnLoginSms = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginSms == null) {
        break missingId;
      }

      id = R.id.btn_one_click_login;
      Button btnOneClickLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOneClickLogin == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      Button btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cb_agreement_sms;
      CheckBox cbAgreementSms = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreementSms == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_phone_sms;
      EditText etPhoneSms = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneSms == null) {
        break missingId;
      }

      id = R.id.et_sms_code;
      EditText etSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (etSmsCode == null) {
        break missingId;
      }

      id = R.id.form_pwd;
      LinearLayout formPwd = ViewBindings.findChildViewById(rootView, id);
      if (formPwd == null) {
        break missingId;
      }

      id = R.id.form_sms;
      LinearLayout formSms = ViewBindings.findChildViewById(rootView, id);
      if (formSms == null) {
        break missingId;
      }

      id = R.id.link_forget;
      TextView linkForget = ViewBindings.findChildViewById(rootView, id);
      if (linkForget == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy_sms;
      TextView linkPrivacyPolicySms = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicySms == null) {
        break missingId;
      }

      id = R.id.link_register;
      TextView linkRegister = ViewBindings.findChildViewById(rootView, id);
      if (linkRegister == null) {
        break missingId;
      }

      id = R.id.link_register_sms;
      TextView linkRegisterSms = ViewBindings.findChildViewById(rootView, id);
      if (linkRegisterSms == null) {
        break missingId;
      }

      id = R.id.link_user_agreement;
      TextView linkUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreement == null) {
        break missingId;
      }

      id = R.id.link_user_agreement_sms;
      TextView linkUserAgreementSms = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreementSms == null) {
        break missingId;
      }

      // The same progress ID name is used by the pick layout; the lookup is unaffected because it
      // searches only this rootView's tree.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tab_container;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tab_pwd;
      TextView tabPwd = ViewBindings.findChildViewById(rootView, id);
      if (tabPwd == null) {
        break missingId;
      }

      id = R.id.tab_sms;
      TextView tabSms = ViewBindings.findChildViewById(rootView, id);
      if (tabSms == null) {
        break missingId;
      }

      id = R.id.title_welcome;
      TextView titleWelcome = ViewBindings.findChildViewById(rootView, id);
      if (titleWelcome == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after all 26 lookups pass; a root of another type then
      // throws ClassCastException instead of the missing-view error.
      return new ActivityLoginBinding((ScrollView) rootView, btnBack, btnLoginPwd, btnLoginSms,
          btnOneClickLogin, btnSendCode, cbAgreement, cbAgreementSms, etPassword, etPhone,
          etPhoneSms, etSmsCode, formPwd, formSms, linkForget, linkPrivacyPolicy,
          linkPrivacyPolicySms, linkRegister, linkRegisterSms, linkUserAgreement,
          linkUserAgreementSms, progress, subtitle, tabContainer, tabPwd, tabSms, titleWelcome);
    }
    // getResourceName gives the full package:type/name form, such as "com.prilara.app:id/tab_sms",
    // which ends up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so by exception type alone a caller
    // cannot tell this case from a plain null dereference; the message text is what tells them
    // apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
