/*
 * Binds the fragment_profile_dark layout to a CoordinatorLayout root and twenty typed child views.
 * The inflate overloads build the view tree and pass it to bind, the sole caller of the private
 * constructor. bind looks up each id beneath the root in a fixed order and stops at the first
 * miss, throwing NullPointerException naming that resource. Many ids, such as btn_edit_profile and
 * text_uid, are the same R.id constants used for fragment_profile, but the view types expected
 * here differ in places.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentProfileDarkBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as TextView even though the id reads like a button; since Button extends TextView,
   * either class binds here.
   */
  @NonNull
  public final TextView btnEditProfile;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final Button btnOpenMembership;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final CardView cardProfile;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final LinearLayout rowAccountSecurity;

  @NonNull
  public final LinearLayout rowCreatorPoints;

  @NonNull
  public final LinearLayout rowDeviceManagement;

  @NonNull
  public final LinearLayout rowLogout;

  @NonNull
  public final LinearLayout rowNotificationsPermissions;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  /**
   * Spinner and the two SwitchCompat fields exist only in this layout, so their ids must be
   * present in fragment_profile_dark or bind fails.
   */
  @NonNull
  public final Spinner spinnerSampleStep;

  @NonNull
  public final SwitchCompat switchOcr;

  @NonNull
  public final SwitchCompat switchWechatDetection;

  @NonNull
  public final TextView textAssetsCount;

  @NonNull
  public final TextView textMembership;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textProjectsCount;

  @NonNull
  public final TextView textUid;

  /**
   * Argument order at the call in bind must match this list exactly; runs of same-typed
   * LinearLayouts and TextViews mean a swap would compile unnoticed.
   */
  private FragmentProfileDarkBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnEditProfile, @NonNull ImageButton btnNotifications,
      @NonNull Button btnOpenMembership, @NonNull ImageButton btnSettings,
      @NonNull CardView cardProfile, @NonNull ImageView imgAvatar,
      @NonNull LinearLayout rowAccountSecurity, @NonNull LinearLayout rowCreatorPoints,
      @NonNull LinearLayout rowDeviceManagement, @NonNull LinearLayout rowLogout,
      @NonNull LinearLayout rowNotificationsPermissions, @NonNull LinearLayout rowPrivacyPolicy,
      @NonNull Spinner spinnerSampleStep, @NonNull SwitchCompat switchOcr,
      @NonNull SwitchCompat switchWechatDetection, @NonNull TextView textAssetsCount,
      @NonNull TextView textMembership, @NonNull TextView textNickname,
      @NonNull TextView textProjectsCount, @NonNull TextView textUid) {
    this.rootView = rootView;
    this.btnEditProfile = btnEditProfile;
    this.btnNotifications = btnNotifications;
    this.btnOpenMembership = btnOpenMembership;
    this.btnSettings = btnSettings;
    this.cardProfile = cardProfile;
    this.imgAvatar = imgAvatar;
    this.rowAccountSecurity = rowAccountSecurity;
    this.rowCreatorPoints = rowCreatorPoints;
    this.rowDeviceManagement = rowDeviceManagement;
    this.rowLogout = rowLogout;
    this.rowNotificationsPermissions = rowNotificationsPermissions;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.spinnerSampleStep = spinnerSampleStep;
    this.switchOcr = switchOcr;
    this.switchWechatDetection = switchWechatDetection;
    this.textAssetsCount = textAssetsCount;
    this.textMembership = textMembership;
    this.textNickname = textNickname;
    this.textProjectsCount = textProjectsCount;
    this.textUid = textUid;
  }

  /**
   * The override returns the narrower CoordinatorLayout type, and the same instance each time.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // The overload inflates with no parent, so the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_profile_dark, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileDarkBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    // Each step stores the id before the lookup so that a break leaves it naming the view that
    // failed; if card_profile is missing, id is R.id.card_profile, and img_avatar and the later
    // ids go unchecked.
    missingId: {
      id = R.id.btn_edit_profile;
      // The assignment casts the found view to TextView; a view with this id that is not a
      // TextView throws ClassCastException.
      TextView btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_notifications;
      ImageButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btn_open_membership;
      Button btnOpenMembership = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMembership == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.card_profile;
      CardView cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      id = R.id.img_avatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.row_account_security;
      LinearLayout rowAccountSecurity = ViewBindings.findChildViewById(rootView, id);
      if (rowAccountSecurity == null) {
        break missingId;
      }

      id = R.id.row_creator_points;
      LinearLayout rowCreatorPoints = ViewBindings.findChildViewById(rootView, id);
      if (rowCreatorPoints == null) {
        break missingId;
      }

      id = R.id.row_device_management;
      LinearLayout rowDeviceManagement = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceManagement == null) {
        break missingId;
      }

      id = R.id.row_logout;
      LinearLayout rowLogout = ViewBindings.findChildViewById(rootView, id);
      if (rowLogout == null) {
        break missingId;
      }

      id = R.id.row_notifications_permissions;
      LinearLayout rowNotificationsPermissions = ViewBindings.findChildViewById(rootView, id);
      if (rowNotificationsPermissions == null) {
        break missingId;
      }

      id = R.id.row_privacy_policy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      // The assignment casts the found view to Spinner, so a view with this id of any other class
      // fails there.
      id = R.id.spinner_sample_step;
      Spinner spinnerSampleStep = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSampleStep == null) {
        break missingId;
      }

      // Both switch lookups cast to the AppCompat SwitchCompat class, so a view with either id
      // that is not a SwitchCompat or a subclass stops binding with ClassCastException.
      id = R.id.switch_ocr;
      SwitchCompat switchOcr = ViewBindings.findChildViewById(rootView, id);
      if (switchOcr == null) {
        break missingId;
      }

      id = R.id.switch_wechat_detection;
      SwitchCompat switchWechatDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchWechatDetection == null) {
        break missingId;
      }

      id = R.id.text_assets_count;
      TextView textAssetsCount = ViewBindings.findChildViewById(rootView, id);
      if (textAssetsCount == null) {
        break missingId;
      }

      id = R.id.text_membership;
      TextView textMembership = ViewBindings.findChildViewById(rootView, id);
      if (textMembership == null) {
        break missingId;
      }

      id = R.id.text_nickname;
      TextView textNickname = ViewBindings.findChildViewById(rootView, id);
      if (textNickname == null) {
        break missingId;
      }

      id = R.id.text_projects_count;
      TextView textProjectsCount = ViewBindings.findChildViewById(rootView, id);
      if (textProjectsCount == null) {
        break missingId;
      }

      // This is the last required view; passing it means all twenty lookups succeeded.
      id = R.id.text_uid;
      TextView textUid = ViewBindings.findChildViewById(rootView, id);
      if (textUid == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here even though every
      // child was found.
      return new FragmentProfileDarkBinding((CoordinatorLayout) rootView, btnEditProfile,
          btnNotifications, btnOpenMembership, btnSettings, cardProfile, imgAvatar,
          rowAccountSecurity, rowCreatorPoints, rowDeviceManagement, rowLogout,
          rowNotificationsPermissions, rowPrivacyPolicy, spinnerSampleStep, switchOcr,
          switchWechatDetection, textAssetsCount, textMembership, textNickname, textProjectsCount,
          textUid);
    }
    // The message carries the resource name in package:type/entry form of the first missing id,
    // such as ...:id/switch_ocr.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
