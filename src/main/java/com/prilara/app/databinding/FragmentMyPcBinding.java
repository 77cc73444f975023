/*
 * Gives typed references to the views of the fragment_my_pc layout, whose root is a
 * NestedScrollView. inflate builds the view tree and hands its root to bind. bind looks up each
 * required child by id, in the order its fields are declared, and stops at the first id it cannot
 * find, throwing a NullPointerException that names that id. When all lookups succeed, the private
 * constructor stores the views in public final fields, none of them null. getRoot returns the root
 * that was inflated or bound. The binding only holds references: it sets no listeners, text or
 * visibility on any view.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * 「我的电脑」页布局绑定。
 */
public final class FragmentMyPcBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; bind narrows the given view to NestedScrollView before
   * storing it.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field is set once from the view bind found under the matching id, so it keeps
   * naming the same view for as long as the binding is kept.
   */
  @NonNull
  public final LinearLayout bannerInstall;

  @NonNull
  public final LinearLayout btnActFiles;

  @NonNull
  public final LinearLayout btnActMore;

  @NonNull
  public final LinearLayout btnActWatch;

  /**
   * Declared as plain View, so callers get only View methods here unless they cast, and the lookup
   * accepts any view class the layout puts under this id.
   */
  @NonNull
  public final View btnAddShortcut;

  /**
   * The btn fields are declared as TextView, LinearLayout, FrameLayout or plain View, and none as
   * Button, so click handling goes through the listeners every View offers.
   */
  @NonNull
  public final TextView btnConnectCode;

  @NonNull
  public final TextView btnCopyUrl;

  @NonNull
  public final FrameLayout btnEnterDesk;

  @NonNull
  public final TextView btnHowInstall;

  @NonNull
  public final TextView btnInstallSteps;

  @NonNull
  public final TextView btnRecentPlayed;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final View btnShortcutDesktop;

  @NonNull
  public final View btnShortcutDrive;

  @NonNull
  public final View btnShortcutFiles;

  @NonNull
  public final TextView btnUnlockMore;

  @NonNull
  public final CardView cardDesk;

  /**
   * The two device cards have different types: cardDeviceEmpty is a LinearLayout while
   * cardDeviceOnline is a CardView, so code that switches between them cannot treat both as
   * CardView.
   */
  @NonNull
  public final LinearLayout cardDeviceEmpty;

  @NonNull
  public final CardView cardDeviceOnline;

  @NonNull
  public final LinearLayout gridQuickApps;

  @NonNull
  public final TextView hintGift;

  /**
   * Only a reference to the input field; the binding neither reads nor checks its text.
   */
  @NonNull
  public final EditText inputConnectCode;

  @NonNull
  public final View labelShortcuts;

  /**
   * listDevices and listInstalledGames are LinearLayout, not RecyclerView, so any rows they show
   * must be added to them as child views, since a LinearLayout takes no adapter.
   */
  @NonNull
  public final LinearLayout listDevices;

  @NonNull
  public final LinearLayout listInstalledGames;

  @NonNull
  public final TextView pillOnline;

  @NonNull
  public final View rowShortcuts;

  @NonNull
  public final View sectionInstalled;

  @NonNull
  public final TextView textDeviceName;

  @NonNull
  public final TextView textDeviceStatus;

  @NonNull
  public final TextView textEmptyHint;

  @NonNull
  public final TextView textEmptyTitle;

  @NonNull
  public final TextView textInstalledEmpty;

  /**
   * Stores its arguments and nothing more; the fields' non-null promise depends on bind having
   * checked each view before calling it.
   */
  private FragmentMyPcBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout bannerInstall, @NonNull LinearLayout btnActFiles,
      @NonNull LinearLayout btnActMore, @NonNull LinearLayout btnActWatch,
      @NonNull View btnAddShortcut, @NonNull TextView btnConnectCode, @NonNull TextView btnCopyUrl,
      @NonNull FrameLayout btnEnterDesk, @NonNull TextView btnHowInstall,
      @NonNull TextView btnInstallSteps, @NonNull TextView btnRecentPlayed,
      @NonNull TextView btnRefresh, @NonNull View btnShortcutDesktop,
      @NonNull View btnShortcutDrive, @NonNull View btnShortcutFiles,
      @NonNull TextView btnUnlockMore, @NonNull CardView cardDesk,
      @NonNull LinearLayout cardDeviceEmpty, @NonNull CardView cardDeviceOnline,
      @NonNull LinearLayout gridQuickApps, @NonNull TextView hintGift,
      @NonNull EditText inputConnectCode, @NonNull View labelShortcuts,
      @NonNull LinearLayout listDevices, @NonNull LinearLayout listInstalledGames,
      @NonNull TextView pillOnline, @NonNull View rowShortcuts, @NonNull View sectionInstalled,
      @NonNull TextView textDeviceName, @NonNull TextView textDeviceStatus,
      @NonNull TextView textEmptyHint, @NonNull TextView textEmptyTitle,
      @NonNull TextView textInstalledEmpty) {
    this.rootView = rootView;
    this.bannerInstall = bannerInstall;
    this.btnActFiles = btnActFiles;
    this.btnActMore = btnActMore;
    this.btnActWatch = btnActWatch;
    this.btnAddShortcut = btnAddShortcut;
    this.btnConnectCode = btnConnectCode;
    this.btnCopyUrl = btnCopyUrl;
    this.btnEnterDesk = btnEnterDesk;
    this.btnHowInstall = btnHowInstall;
    this.btnInstallSteps = btnInstallSteps;
    this.btnRecentPlayed = btnRecentPlayed;
    this.btnRefresh = btnRefresh;
    this.btnShortcutDesktop = btnShortcutDesktop;
    this.btnShortcutDrive = btnShortcutDrive;
    this.btnShortcutFiles = btnShortcutFiles;
    this.btnUnlockMore = btnUnlockMore;
    this.cardDesk = cardDesk;
    this.cardDeviceEmpty = cardDeviceEmpty;
    this.cardDeviceOnline = cardDeviceOnline;
    this.gridQuickApps = gridQuickApps;
    this.hintGift = hintGift;
    this.inputConnectCode = inputConnectCode;
    this.labelShortcuts = labelShortcuts;
    this.listDevices = listDevices;
    this.listInstalledGames = listInstalledGames;
    this.pillOnline = pillOnline;
    this.rowShortcuts = rowShortcuts;
    this.sectionInstalled = sectionInstalled;
    this.textDeviceName = textDeviceName;
    this.textDeviceStatus = textDeviceStatus;
    this.textEmptyHint = textEmptyHint;
    this.textEmptyTitle = textEmptyTitle;
    this.textInstalledEmpty = textInstalledEmpty;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyPcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyPcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching so the inflater returns the NestedScrollView itself rather
    // than parent, which bind needs for its cast; parent is still used for the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_my_pc, parent, false);
    if (attachToParent) {
      // Attaching after inflation gives the same tree as letting the inflater do it while keeping
      // root as the inflated view.
      parent.addView(root);
    }
    // Can throw if the inflated layout lacks any required id, after the view has already been
    // added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static FragmentMyPcBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every step writes id before its lookup and breaks on the first null, so after the block id
    // holds the earliest missing view. Example: if banner_install and btn_act_files are found but
    // btn_act_more is missing, id stays at R.id.btn_act_more and the later lookups never run.
    missingId: {
      id = R.id.banner_install;
      // findChildViewById returns null when nothing beneath rootView carries the id; its result
      // goes to the declared type unchecked, so a view of the wrong class here throws
      // ClassCastException, not the missing-view error.
      LinearLayout bannerInstall = ViewBindings.findChildViewById(rootView, id);
      if (bannerInstall == null) {
        break missingId;
      }

      id = R.id.btn_act_files;
      LinearLayout btnActFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnActFiles == null) {
        break missingId;
      }

      id = R.id.btn_act_more;
      LinearLayout btnActMore = ViewBindings.findChildViewById(rootView, id);
      if (btnActMore == null) {
        break missingId;
      }

      id = R.id.btn_act_watch;
      LinearLayout btnActWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnActWatch == null) {
        break missingId;
      }

      id = R.id.btn_add_shortcut;
      // Asking for plain View means this lookup cannot fail on type, only when the id is absent.
      View btnAddShortcut = ViewBindings.findChildViewById(rootView, id);
      if (btnAddShortcut == null) {
        break missingId;
      }

      id = R.id.btn_connect_code;
      TextView btnConnectCode = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectCode == null) {
        break missingId;
      }

      id = R.id.btn_copy_url;
      TextView btnCopyUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyUrl == null) {
        break missingId;
      }

      id = R.id.btn_enter_desk;
      FrameLayout btnEnterDesk = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterDesk == null) {
        break missingId;
      }

      id = R.id.btn_how_install;
      TextView btnHowInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnHowInstall == null) {
        break missingId;
      }

      id = R.id.btn_install_steps;
      TextView btnInstallSteps = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallSteps == null) {
        break missingId;
      }

      id = R.id.btn_recent_played;
      TextView btnRecentPlayed = ViewBindings.findChildViewById(rootView, id);
      if (btnRecentPlayed == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_shortcut_desktop;
      View btnShortcutDesktop = ViewBindings.findChildViewById(rootView, id);
      if (btnShortcutDesktop == null) {
        break missingId;
      }

      id = R.id.btn_shortcut_drive;
      View btnShortcutDrive = ViewBindings.findChildViewById(rootView, id);
      if (btnShortcutDrive == null) {
        break missingId;
      }

      id = R.id.btn_shortcut_files;
      View btnShortcutFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnShortcutFiles == null) {
        break missingId;
      }

      id = R.id.btn_unlock_more;
      TextView btnUnlockMore = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockMore == null) {
        break missingId;
      }

      id = R.id.card_desk;
      CardView cardDesk = ViewBindings.findChildViewById(rootView, id);
      if (cardDesk == null) {
        break missingId;
      }

      id = R.id.card_device_empty;
      LinearLayout cardDeviceEmpty = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceEmpty == null) {
        break missingId;
      }

      id = R.id.card_device_online;
      CardView cardDeviceOnline = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceOnline == null) {
        break missingId;
      }

      id = R.id.grid_quick_apps;
      LinearLayout gridQuickApps = ViewBindings.findChildViewById(rootView, id);
      if (gridQuickApps == null) {
        break missingId;
      }

      id = R.id.hint_gift;
      TextView hintGift = ViewBindings.findChildViewById(rootView, id);
      if (hintGift == null) {
        break missingId;
      }

      id = R.id.input_connect_code;
      // Typed as EditText, so a layout that puts another view class under this id fails with
      // ClassCastException at this line.
      EditText inputConnectCode = ViewBindings.findChildViewById(rootView, id);
      if (inputConnectCode == null) {
        break missingId;
      }

      id = R.id.label_shortcuts;
      View labelShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (labelShortcuts == null) {
        break missingId;
      }

      id = R.id.list_devices;
      LinearLayout listDevices = ViewBindings.findChildViewById(rootView, id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.list_installed_games;
      LinearLayout listInstalledGames = ViewBindings.findChildViewById(rootView, id);
      if (listInstalledGames == null) {
        break missingId;
      }

      id = R.id.pill_online;
      TextView pillOnline = ViewBindings.findChildViewById(rootView, id);
      if (pillOnline == null) {
        break missingId;
      }

      id = R.id.row_shortcuts;
      View rowShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (rowShortcuts == null) {
        break missingId;
      }

      id = R.id.section_installed;
      View sectionInstalled = ViewBindings.findChildViewById(rootView, id);
      if (sectionInstalled == null) {
        break missingId;
      }

      id = R.id.text_device_name;
      TextView textDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceName == null) {
        break missingId;
      }

      id = R.id.text_device_status;
      TextView textDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceStatus == null) {
        break missingId;
      }

      id = R.id.text_empty_hint;
      TextView textEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyHint == null) {
        break missingId;
      }

      id = R.id.text_empty_title;
      TextView textEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyTitle == null) {
        break missingId;
      }

      id = R.id.text_installed_empty;
      TextView textInstalledEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textInstalledEmpty == null) {
        break missingId;
      }

      // Reached only when no lookup was null; rootView is cast here, after every child has been
      // found.
      return new FragmentMyPcBinding((NestedScrollView) rootView, bannerInstall, btnActFiles,
          btnActMore, btnActWatch, btnAddShortcut, btnConnectCode, btnCopyUrl, btnEnterDesk,
          btnHowInstall, btnInstallSteps, btnRecentPlayed, btnRefresh, btnShortcutDesktop,
          btnShortcutDrive, btnShortcutFiles, btnUnlockMore, cardDesk, cardDeviceEmpty,
          cardDeviceOnline, gridQuickApps, hintGift, inputConnectCode, labelShortcuts, listDevices,
          listInstalledGames, pillOnline, rowShortcuts, sectionInstalled, textDeviceName,
          textDeviceStatus, textEmptyHint, textEmptyTitle, textInstalledEmpty);
    }
    // Turns the numeric id into its full resource name, such as "com.prilara.app:id/btn_refresh", so
    // the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so no partly filled binding ever reaches a caller and
    // nothing is constructed on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
