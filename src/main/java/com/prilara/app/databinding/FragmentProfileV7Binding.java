/*
 * Gives typed references to the widgets of the fragment_profile_v7 layout, so callers reach them
 * through fields instead of repeated id lookups. A caller either inflates the layout through one
 * of the two inflate methods, which both end in bind, or passes an already inflated tree straight
 * to bind. bind resolves every id against the tree once, in a fixed order, and builds the object
 * only when all of them are found; otherwise it throws, naming the first id it could not resolve.
 * After construction the fields never change, and getRoot returns the scroll container at the top
 * of the tree.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Every reference is set once by the private constructor, so an instance can only come from
 * inflate or bind, and each reference stays tied to the same view tree for the life of the object.
 * Implementing ViewBinding lets generic code fetch the top view through getRoot without knowing
 * this class.
 */
public final class FragmentProfileV7Binding implements ViewBinding {
  /**
   * Top of the inflated tree, exposed only through getRoot; it is typed as NestedScrollView
   * because bind casts the view it receives to that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView badgeCloudGift;

  @NonNull
  public final TextView badgeTrialGift;

  @NonNull
  public final TextView btnCloudPcWallet;

  @NonNull
  public final TextView btnEditProfile;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final TextView btnTrialCheckin;

  @NonNull
  public final TextView btnTrialClaim;

  @NonNull
  public final TextView btnTrialDetail;

  @NonNull
  public final CardView cardAuthStatus;

  @NonNull
  public final LinearLayout cardCloudPcWallet;

  @NonNull
  public final CardView cardProfile;

  @NonNull
  public final LinearLayout cardTrialClaim;

  @NonNull
  public final LinearLayout cardTrialTasks;

  @NonNull
  public final LinearLayout cardTrialWallet;

  /**
   * The three dividers are held as plain View, so only View methods such as setVisibility can be
   * called on them without a cast.
   */
  @NonNull
  public final View dividerAfterFeedback;

  @NonNull
  public final View dividerAfterRemotePlay;

  @NonNull
  public final View dividerBeforeRemotePlay;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final LinearLayout rowAccountSecurity;

  @NonNull
  public final LinearLayout rowCreatorPoints;

  @NonNull
  public final LinearLayout rowDeviceManagement;

  @NonNull
  public final LinearLayout rowFeedback;

  @NonNull
  public final LinearLayout rowLogout;

  @NonNull
  public final LinearLayout rowMaterialLibrary;

  @NonNull
  public final LinearLayout rowMyOrders;

  @NonNull
  public final LinearLayout rowMySkills;

  @NonNull
  public final LinearLayout rowNotificationsPermissions;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowRemotePlay;

  @NonNull
  public final LinearLayout rowUnlockHot;

  @NonNull
  public final LinearLayout rowUnlockMonthly;

  @NonNull
  public final LinearLayout rowUnlockStarter;

  @NonNull
  public final TextView textAuthStatus;

  @NonNull
  public final TextView textCloudPcBalance;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textSkillsCount;

  @NonNull
  public final TextView textTrialBalance;

  @NonNull
  public final TextView textTrialCheckinSub;

  @NonNull
  public final TextView textUid;

  @NonNull
  public final TextView v7AboutBtn;

  /**
   * Private so that every instance goes through bind, which has already checked each argument for
   * null; the constructor itself does no checks and only copies references.
   */
  private FragmentProfileV7Binding(@NonNull NestedScrollView rootView,
      @NonNull TextView badgeCloudGift, @NonNull TextView badgeTrialGift,
      @NonNull TextView btnCloudPcWallet, @NonNull TextView btnEditProfile,
      @NonNull ImageButton btnNotifications, @NonNull ImageButton btnSettings,
      @NonNull TextView btnTrialCheckin, @NonNull TextView btnTrialClaim,
      @NonNull TextView btnTrialDetail, @NonNull CardView cardAuthStatus,
      @NonNull LinearLayout cardCloudPcWallet, @NonNull CardView cardProfile,
      @NonNull LinearLayout cardTrialClaim, @NonNull LinearLayout cardTrialTasks,
      @NonNull LinearLayout cardTrialWallet, @NonNull View dividerAfterFeedback,
      @NonNull View dividerAfterRemotePlay, @NonNull View dividerBeforeRemotePlay,
      @NonNull ImageView imgAvatar, @NonNull LinearLayout rowAccountSecurity,
      @NonNull LinearLayout rowCreatorPoints, @NonNull LinearLayout rowDeviceManagement,
      @NonNull LinearLayout rowFeedback, @NonNull LinearLayout rowLogout,
      @NonNull LinearLayout rowMaterialLibrary, @NonNull LinearLayout rowMyOrders,
      @NonNull LinearLayout rowMySkills, @NonNull LinearLayout rowNotificationsPermissions,
      @NonNull LinearLayout rowPrivacyPolicy, @NonNull LinearLayout rowRemotePlay,
      @NonNull LinearLayout rowUnlockHot, @NonNull LinearLayout rowUnlockMonthly,
      @NonNull LinearLayout rowUnlockStarter, @NonNull TextView textAuthStatus,
      @NonNull TextView textCloudPcBalance, @NonNull TextView textNickname,
      @NonNull TextView textSkillsCount, @NonNull TextView textTrialBalance,
      @NonNull TextView textTrialCheckinSub, @NonNull TextView textUid,
      @NonNull TextView v7AboutBtn) {
    this.rootView = rootView;
    this.badgeCloudGift = badgeCloudGift;
    this.badgeTrialGift = badgeTrialGift;
    this.btnCloudPcWallet = btnCloudPcWallet;
    this.btnEditProfile = btnEditProfile;
    this.btnNotifications = btnNotifications;
    this.btnSettings = btnSettings;
    this.btnTrialCheckin = btnTrialCheckin;
    this.btnTrialClaim = btnTrialClaim;
    this.btnTrialDetail = btnTrialDetail;
    this.cardAuthStatus = cardAuthStatus;
    this.cardCloudPcWallet = cardCloudPcWallet;
    this.cardProfile = cardProfile;
    this.cardTrialClaim = cardTrialClaim;
    this.cardTrialTasks = cardTrialTasks;
    this.cardTrialWallet = cardTrialWallet;
    this.dividerAfterFeedback = dividerAfterFeedback;
    this.dividerAfterRemotePlay = dividerAfterRemotePlay;
    this.dividerBeforeRemotePlay = dividerBeforeRemotePlay;
    this.imgAvatar = imgAvatar;
    this.rowAccountSecurity = rowAccountSecurity;
    this.rowCreatorPoints = rowCreatorPoints;
    this.rowDeviceManagement = rowDeviceManagement;
    this.rowFeedback = rowFeedback;
    this.rowLogout = rowLogout;
    this.rowMaterialLibrary = rowMaterialLibrary;
    this.rowMyOrders = rowMyOrders;
    this.rowMySkills = rowMySkills;
    this.rowNotificationsPermissions = rowNotificationsPermissions;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowRemotePlay = rowRemotePlay;
    this.rowUnlockHot = rowUnlockHot;
    this.rowUnlockMonthly = rowUnlockMonthly;
    this.rowUnlockStarter = rowUnlockStarter;
    this.textAuthStatus = textAuthStatus;
    this.textCloudPcBalance = textCloudPcBalance;
    this.textNickname = textNickname;
    this.textSkillsCount = textSkillsCount;
    this.textTrialBalance = textTrialBalance;
    this.textTrialCheckinSub = textTrialCheckinSub;
    this.textUid = textUid;
    this.v7AboutBtn = v7AboutBtn;
  }

  /**
   * Returns the same NestedScrollView that bind received, which is the view a fragment would hand
   * back as its content; the covariant return type spares callers a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build LayoutParams from, so the layout_
   * attributes on the root element of the layout are not applied; this form suits callers that add
   * the view somewhere themselves.
   */
  @NonNull
  public static FragmentProfileV7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because the view is then added to it with
   * addView; when attachToParent is false, parent may be null and is used only during inflation.
   */
  @NonNull
  public static FragmentProfileV7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the inflated NestedScrollView rather than
    // the parent, which is the view bind must receive, while a non-null parent still lets
    // LayoutInflater build LayoutParams that match the parent type.
    View root = inflater.inflate(R.layout.fragment_profile_v7, parent, false);
    // Adding the view after inflation gives the same tree as inflating with attach set to true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from a tree that already contains this layout. rootView must itself be a
   * NestedScrollView and must contain every required id beneath it; a missing id ends in a
   * NullPointerException, and a root of another type ends in a ClassCastException at the final
   * cast.
   */
  @NonNull
  public static FragmentProfileV7Binding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A lookup that returns null breaks out of this labelled block and skips the constructor call,
    // with id still holding the value that failed. Reaching the end of the block always returns,
    // so the throw after it runs only after a break.
    missingId: {
      // findChildViewById searches beneath rootView and returns null when nothing matches; its
      // generic result is cast to the declared variable type, so a view of the wrong class fails
      // at the assignment with a ClassCastException rather than with the missing-view message.
      id = R.id.badge_cloud_gift;
      TextView badgeCloudGift = ViewBindings.findChildViewById(rootView, id);
      if (badgeCloudGift == null) {
        break missingId;
      }

      id = R.id.badge_trial_gift;
      TextView badgeTrialGift = ViewBindings.findChildViewById(rootView, id);
      if (badgeTrialGift == null) {
        break missingId;
      }

      id = R.id.btn_cloud_pc_wallet;
      TextView btnCloudPcWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudPcWallet == null) {
        break missingId;
      }

      id = R.id.btn_edit_profile;
      TextView btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_notifications;
      ImageButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_trial_checkin;
      TextView btnTrialCheckin = ViewBindings.findChildViewById(rootView, id);
      if (btnTrialCheckin == null) {
        break missingId;
      }

      id = R.id.btn_trial_claim;
      TextView btnTrialClaim = ViewBindings.findChildViewById(rootView, id);
      if (btnTrialClaim == null) {
        break missingId;
      }

      id = R.id.btn_trial_detail;
      TextView btnTrialDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnTrialDetail == null) {
        break missingId;
      }

      id = R.id.card_auth_status;
      CardView cardAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardAuthStatus == null) {
        break missingId;
      }

      id = R.id.card_cloud_pc_wallet;
      LinearLayout cardCloudPcWallet = ViewBindings.findChildViewById(rootView, id);
      if (cardCloudPcWallet == null) {
        break missingId;
      }

      id = R.id.card_profile;
      CardView cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      id = R.id.card_trial_claim;
      LinearLayout cardTrialClaim = ViewBindings.findChildViewById(rootView, id);
      if (cardTrialClaim == null) {
        break missingId;
      }

      id = R.id.card_trial_tasks;
      LinearLayout cardTrialTasks = ViewBindings.findChildViewById(rootView, id);
      if (cardTrialTasks == null) {
        break missingId;
      }

      id = R.id.card_trial_wallet;
      LinearLayout cardTrialWallet = ViewBindings.findChildViewById(rootView, id);
      if (cardTrialWallet == null) {
        break missingId;
      }

      // The divider variables accept any View, so for these three ids only absence is checked, and
      // the widget class of the matching view does not matter.
      id = R.id.divider_after_feedback;
      View dividerAfterFeedback = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterFeedback == null) {
        break missingId;
      }

      id = R.id.divider_after_remote_play;
      View dividerAfterRemotePlay = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterRemotePlay == null) {
        break missingId;
      }

      id = R.id.divider_before_remote_play;
      View dividerBeforeRemotePlay = ViewBindings.findChildViewById(rootView, id);
      if (dividerBeforeRemotePlay == null) {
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

      id = R.id.row_feedback;
      LinearLayout rowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (rowFeedback == null) {
        break missingId;
      }

      id = R.id.row_logout;
      LinearLayout rowLogout = ViewBindings.findChildViewById(rootView, id);
      if (rowLogout == null) {
        break missingId;
      }

      id = R.id.row_material_library;
      LinearLayout rowMaterialLibrary = ViewBindings.findChildViewById(rootView, id);
      if (rowMaterialLibrary == null) {
        break missingId;
      }

      id = R.id.row_my_orders;
      LinearLayout rowMyOrders = ViewBindings.findChildViewById(rootView, id);
      if (rowMyOrders == null) {
        break missingId;
      }

      id = R.id.row_my_skills;
      LinearLayout rowMySkills = ViewBindings.findChildViewById(rootView, id);
      if (rowMySkills == null) {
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

      id = R.id.row_remote_play;
      LinearLayout rowRemotePlay = ViewBindings.findChildViewById(rootView, id);
      if (rowRemotePlay == null) {
        break missingId;
      }

      id = R.id.row_unlock_hot;
      LinearLayout rowUnlockHot = ViewBindings.findChildViewById(rootView, id);
      if (rowUnlockHot == null) {
        break missingId;
      }

      id = R.id.row_unlock_monthly;
      LinearLayout rowUnlockMonthly = ViewBindings.findChildViewById(rootView, id);
      if (rowUnlockMonthly == null) {
        break missingId;
      }

      id = R.id.row_unlock_starter;
      LinearLayout rowUnlockStarter = ViewBindings.findChildViewById(rootView, id);
      if (rowUnlockStarter == null) {
        break missingId;
      }

      id = R.id.text_auth_status;
      TextView textAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (textAuthStatus == null) {
        break missingId;
      }

      id = R.id.text_cloud_pc_balance;
      TextView textCloudPcBalance = ViewBindings.findChildViewById(rootView, id);
      if (textCloudPcBalance == null) {
        break missingId;
      }

      id = R.id.text_nickname;
      TextView textNickname = ViewBindings.findChildViewById(rootView, id);
      if (textNickname == null) {
        break missingId;
      }

      id = R.id.text_skills_count;
      TextView textSkillsCount = ViewBindings.findChildViewById(rootView, id);
      if (textSkillsCount == null) {
        break missingId;
      }

      id = R.id.text_trial_balance;
      TextView textTrialBalance = ViewBindings.findChildViewById(rootView, id);
      if (textTrialBalance == null) {
        break missingId;
      }

      id = R.id.text_trial_checkin_sub;
      TextView textTrialCheckinSub = ViewBindings.findChildViewById(rootView, id);
      if (textTrialCheckinSub == null) {
        break missingId;
      }

      id = R.id.text_uid;
      TextView textUid = ViewBindings.findChildViewById(rootView, id);
      if (textUid == null) {
        break missingId;
      }

      // Last check in the chain; only once it passes is every variable known to be non-null, which
      // the constructor's NonNull parameters require.
      id = R.id.v7_about_btn;
      TextView v7AboutBtn = ViewBindings.findChildViewById(rootView, id);
      if (v7AboutBtn == null) {
        break missingId;
      }

      // The cast to NestedScrollView runs only here, after every lookup has succeeded, so a wrong
      // root type is reported only when all ids are present.
      return new FragmentProfileV7Binding((NestedScrollView) rootView, badgeCloudGift,
          badgeTrialGift, btnCloudPcWallet, btnEditProfile, btnNotifications, btnSettings,
          btnTrialCheckin, btnTrialClaim, btnTrialDetail, cardAuthStatus, cardCloudPcWallet,
          cardProfile, cardTrialClaim, cardTrialTasks, cardTrialWallet, dividerAfterFeedback,
          dividerAfterRemotePlay, dividerBeforeRemotePlay, imgAvatar, rowAccountSecurity,
          rowCreatorPoints, rowDeviceManagement, rowFeedback, rowLogout, rowMaterialLibrary,
          rowMyOrders, rowMySkills, rowNotificationsPermissions, rowPrivacyPolicy, rowRemotePlay,
          rowUnlockHot, rowUnlockMonthly, rowUnlockStarter, textAuthStatus, textCloudPcBalance,
          textNickname, textSkillsCount, textTrialBalance, textTrialCheckinSub, textUid,
          v7AboutBtn);
    }
    // Worked case: if the first five lookups succeed and R.id.btn_settings finds nothing, the
    // break leaves id set to that value, getResourceName turns it into a readable name ending in
    // id/btn_settings, and the message reads Missing required view with ID: followed by that name.
    // Only the first missing id is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with an unset
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
