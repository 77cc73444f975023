/*
 * Gives typed, non-null access to the ScrollView root and nine child views of the
 * activity_one_click_login layout: two buttons, an image, a checkbox and five text views. The
 * inflate overloads create the tree from that layout and hand it to bind. bind looks up each child
 * by id in field order, constructs the binding only when all nine are present, and otherwise
 * throws. bind can also wrap a tree inflated elsewhere, as long as its root is a ScrollView.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityOneClickLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnOtherLogin;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView numberTextview;

  @NonNull
  public final CheckBox privacyCheckbox;

  @NonNull
  public final TextView privacyTextview;

  @NonNull
  public final TextView sloganTextview;

  @NonNull
  public final TextView tvPhonePermissionPurpose;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private ActivityOneClickLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnOtherLogin, @NonNull ImageView ivLogo, @NonNull Button loginButton,
      @NonNull TextView numberTextview, @NonNull CheckBox privacyCheckbox,
      @NonNull TextView privacyTextview, @NonNull TextView sloganTextview,
      @NonNull TextView tvPhonePermissionPurpose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOtherLogin = btnOtherLogin;
    this.ivLogo = ivLogo;
    this.loginButton = loginButton;
    this.numberTextview = numberTextview;
    this.privacyCheckbox = privacyCheckbox;
    this.privacyTextview = privacyTextview;
    this.sloganTextview = sloganTextview;
    this.tvPhonePermissionPurpose = tvPhonePermissionPurpose;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root that bind received, not a child view.
    return rootView;
  }

  @NonNull
  public static ActivityOneClickLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOneClickLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params; attaching is left to the addView call,
    // so a null parent is allowed whenever attachToParent is false.
    View root = inflater.inflate(R.layout.activity_one_click_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOneClickLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      // id is updated before each lookup so that, on a break, it still holds the id of the first
      // missing child; later children are never searched.
      id = R.id.btn_other_login;
      Button btnOtherLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherLogin == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.number_textview;
      TextView numberTextview = ViewBindings.findChildViewById(rootView, id);
      if (numberTextview == null) {
        break missingId;
      }

      id = R.id.privacy_checkbox;
      CheckBox privacyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckbox == null) {
        break missingId;
      }

      id = R.id.privacy_textview;
      TextView privacyTextview = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextview == null) {
        break missingId;
      }

      id = R.id.slogan_textview;
      TextView sloganTextview = ViewBindings.findChildViewById(rootView, id);
      if (sloganTextview == null) {
        break missingId;
      }

      id = R.id.tv_phone_permission_purpose;
      TextView tvPhonePermissionPurpose = ViewBindings.findChildViewById(rootView, id);
      if (tvPhonePermissionPurpose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All nine lookups have passed at this point; the cast throws ClassCastException if the
      // layout root is not a ScrollView.
      return new ActivityOneClickLoginBinding((ScrollView) rootView, btnOtherLogin, ivLogo,
          loginButton, numberTextview, privacyCheckbox, privacyTextview, sloganTextview,
          tvPhonePermissionPurpose, tvTitle);
    }
    // Turns the numeric id into its full resource name, e.g. com.prilara.app:id/tv_title, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the signal for a layout that lacks a required view; for example, a
    // tree missing privacy_checkbox fails after four successful lookups, with that checkbox's name
    // in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
