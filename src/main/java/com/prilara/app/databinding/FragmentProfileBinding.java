/*
 * Binds the fragment_profile layout to typed fields: a CoordinatorLayout root plus twenty-four
 * child views looked up once by id. Both inflate overloads inflate the layout and pass its root to
 * bind, which is the only caller of the private constructor. bind checks the ids one after another
 * beneath the root and stops at the first one it cannot find, throwing NullPointerException with
 * that view's resource name. As a result, any instance that is returned has all of its fields set
 * and non-null. The fields are final, and the class keeps no other state.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Private and typed as the layout's real root class, and reachable only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared as Button, so the btn_edit_profile view in this layout must be a Button or a
   * subclass, or bind fails with ClassCastException instead of returning.
   */
  @NonNull
  public final Button btnEditProfile;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final Button btnOpenMembership;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final CardView cardAuthStatus;

  @NonNull
  public final CardView cardProfile;

  /**
   * The two dividers are typed as plain View, so any view class carrying these ids will bind.
   */
  @NonNull
  public final View dividerAfterRemotePlay;

  @NonNull
  public final View dividerBeforeRemotePlay;

  @NonNull
  public final ImageView imgAvatar;

  /**
   * Ten LinearLayout row fields follow, and they share one type, which matters for the
   * constructor's parameter order.
   */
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
  public final LinearLayout rowMySkills;

  @NonNull
  public final LinearLayout rowNotificationsPermissions;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowRemotePlay;

  @NonNull
  public final TextView textAuthStatus;

  @NonNull
  public final TextView textMembership;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textSkillsCount;

  @NonNull
  public final TextView textUid;

  /**
   * Parameters must line up with the argument order at the single call in bind; many share a type,
   * ten LinearLayouts and five TextViews, so swapping two neighbours would still compile but bind
   * the wrong views.
   */
  private FragmentProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnEditProfile, @NonNull ImageButton btnNotifications,
      @NonNull Button btnOpenMembership, @NonNull ImageButton btnSettings,
      @NonNull CardView cardAuthStatus, @NonNull CardView cardProfile,
      @NonNull View dividerAfterRemotePlay, @NonNull View dividerBeforeRemotePlay,
      @NonNull ImageView imgAvatar, @NonNull LinearLayout rowAccountSecurity,
      @NonNull LinearLayout rowCreatorPoints, @NonNull LinearLayout rowDeviceManagement,
      @NonNull LinearLayout rowFeedback, @NonNull LinearLayout rowLogout,
      @NonNull LinearLayout rowMaterialLibrary, @NonNull LinearLayout rowMySkills,
      @NonNull LinearLayout rowNotificationsPermissions, @NonNull LinearLayout rowPrivacyPolicy,
      @NonNull LinearLayout rowRemotePlay, @NonNull TextView textAuthStatus,
      @NonNull TextView textMembership, @NonNull TextView textNickname,
      @NonNull TextView textSkillsCount, @NonNull TextView textUid) {
    this.rootView = rootView;
    this.btnEditProfile = btnEditProfile;
    this.btnNotifications = btnNotifications;
    this.btnOpenMembership = btnOpenMembership;
    this.btnSettings = btnSettings;
    this.cardAuthStatus = cardAuthStatus;
    this.cardProfile = cardProfile;
    this.dividerAfterRemotePlay = dividerAfterRemotePlay;
    this.dividerBeforeRemotePlay = dividerBeforeRemotePlay;
    this.imgAvatar = imgAvatar;
    this.rowAccountSecurity = rowAccountSecurity;
    this.rowCreatorPoints = rowCreatorPoints;
    this.rowDeviceManagement = rowDeviceManagement;
    this.rowFeedback = rowFeedback;
    this.rowLogout = rowLogout;
    this.rowMaterialLibrary = rowMaterialLibrary;
    this.rowMySkills = rowMySkills;
    this.rowNotificationsPermissions = rowNotificationsPermissions;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowRemotePlay = rowRemotePlay;
    this.textAuthStatus = textAuthStatus;
    this.textMembership = textMembership;
    this.textNickname = textNickname;
    this.textSkillsCount = textSkillsCount;
    this.textUid = textUid;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout so callers need no cast; it
   * returns the same root object on every call.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached view tree without parent layout params, suited to a caller that attaches
    // the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent with true fails here with
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so on a break it holds the id that failed; for example,
    // if btn_edit_profile is found but btn_notifications is not, the break leaves id equal to
    // R.id.btn_notifications, and the ids after it are never checked.
    missingId: {
      id = R.id.btn_edit_profile;
      // findChildViewById searches beneath rootView, and its generic result is cast to Button on
      // assignment, so a view of the wrong class throws ClassCastException rather than giving
      // null.
      Button btnEditProfile = ViewBindings.findChildViewById(rootView, id);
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

      // Both cards are checked as CardView, so an id present but on another class of view aborts
      // binding.
      id = R.id.card_auth_status;
      CardView cardAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardAuthStatus == null) {
        break missingId;
      }

      id = R.id.card_profile;
      CardView cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      // The divider order here matches the constructor parameters, after before before, unlike
      // their layout position implied by the names.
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

      // rowRemotePlay is the last row looked up; the rows are checked in alphabetical id order,
      // which sets which id is reported when several are missing.
      id = R.id.row_remote_play;
      LinearLayout rowRemotePlay = ViewBindings.findChildViewById(rootView, id);
      if (rowRemotePlay == null) {
        break missingId;
      }

      id = R.id.text_auth_status;
      TextView textAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (textAuthStatus == null) {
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

      id = R.id.text_skills_count;
      TextView textSkillsCount = ViewBindings.findChildViewById(rootView, id);
      if (textSkillsCount == null) {
        break missingId;
      }

      // Only when this final lookup succeeds does control reach the constructor; no partially
      // filled binding is ever built.
      id = R.id.text_uid;
      TextView textUid = ViewBindings.findChildViewById(rootView, id);
      if (textUid == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CoordinatorLayout, after
      // all the child lookups have already passed.
      return new FragmentProfileBinding((CoordinatorLayout) rootView, btnEditProfile,
          btnNotifications, btnOpenMembership, btnSettings, cardAuthStatus, cardProfile,
          dividerAfterRemotePlay, dividerBeforeRemotePlay, imgAvatar, rowAccountSecurity,
          rowCreatorPoints, rowDeviceManagement, rowFeedback, rowLogout, rowMaterialLibrary,
          rowMySkills, rowNotificationsPermissions, rowPrivacyPolicy, rowRemotePlay,
          textAuthStatus, textMembership, textNickname, textSkillsCount, textUid);
    }
    // Reached only through a break, so id is the first missing view; getResourceName gives the
    // package:type/entry form, so the message ends with something like ...:id/text_uid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
