/*
 * Binds an overlay layout whose ScrollView root carries connect, cancel-queue and refresh buttons,
 * a cloud status text, a capacity text and progress bar, and a self status and code text. inflate
 * creates the layout, and bind resolves the eleven child views by id in field order, throwing
 * NullPointerException for the first missing one. The root is exposed twice: as rootView through
 * getRoot and as the public entryHubOverlay field. Callers reach every control through its public
 * field.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Binding class for {@link View} <code>layout_remote_play_entry_hub.xml</code>.<br><br>
 * <p>Entry hub overlay: connect buttons plus cloud and self status.
 *
 * @see View
 */
public final class LayoutRemotePlayEntryHubBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Same object as rootView, because bind assigns the cast root here. Changing its visibility or
   * contents therefore affects the whole inflated layout.
   */
  @NonNull
  public final ScrollView entryHubOverlay;

  @NonNull
  public final Button hubBtnCancelQueue;

  @NonNull
  public final Button hubBtnConnectAiCloud;

  @NonNull
  public final Button hubBtnConnectGame1060;

  @NonNull
  public final Button hubBtnConnectGame3060;

  @NonNull
  public final Button hubBtnConnectSelf;

  @NonNull
  public final Button hubBtnRefreshSelf;

  @NonNull
  public final TextView hubCloudCapacity;

  /**
   * bind casts the generic lookup result to ProgressBar, so a view of another class at
   * hub_cloud_progress fails with ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ProgressBar hubCloudProgress;

  @NonNull
  public final TextView hubCloudStatus;

  @NonNull
  public final TextView hubSelfCode;

  @NonNull
  public final TextView hubSelfStatus;

  private LayoutRemotePlayEntryHubBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView entryHubOverlay, @NonNull Button hubBtnCancelQueue,
      @NonNull Button hubBtnConnectAiCloud, @NonNull Button hubBtnConnectGame1060,
      @NonNull Button hubBtnConnectGame3060, @NonNull Button hubBtnConnectSelf,
      @NonNull Button hubBtnRefreshSelf, @NonNull TextView hubCloudCapacity,
      @NonNull ProgressBar hubCloudProgress, @NonNull TextView hubCloudStatus,
      @NonNull TextView hubSelfCode, @NonNull TextView hubSelfStatus) {
    this.rootView = rootView;
    this.entryHubOverlay = entryHubOverlay;
    this.hubBtnCancelQueue = hubBtnCancelQueue;
    this.hubBtnConnectAiCloud = hubBtnConnectAiCloud;
    this.hubBtnConnectGame1060 = hubBtnConnectGame1060;
    this.hubBtnConnectGame3060 = hubBtnConnectGame3060;
    this.hubBtnConnectSelf = hubBtnConnectSelf;
    this.hubBtnRefreshSelf = hubBtnRefreshSelf;
    this.hubCloudCapacity = hubCloudCapacity;
    this.hubCloudProgress = hubCloudProgress;
    this.hubCloudStatus = hubCloudStatus;
    this.hubSelfCode = hubSelfCode;
    this.hubSelfStatus = hubSelfStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that is held in entryHubOverlay.
    return rootView;
  }

  @NonNull
  public static LayoutRemotePlayEntryHubBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached overlay with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRemotePlayEntryHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the ScrollView rather than parent, which
    // bind needs for its casts. addView then attaches it only when requested, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_remote_play_entry_hub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRemotePlayEntryHubBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // The overlay is the root itself, so no lookup or null check is made for it and it can never
      // be the id reported below. A root that is not a ScrollView throws ClassCastException here,
      // before any child is checked.
      ScrollView entryHubOverlay = (ScrollView) rootView;

      // From here each lookup sets id first. For example, if every button is found but
      // hub_cloud_capacity is not, the break leaves id at R.id.hub_cloud_capacity.
      id = R.id.hub_btn_cancel_queue;
      Button hubBtnCancelQueue = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnCancelQueue == null) {
        break missingId;
      }

      id = R.id.hub_btn_connect_ai_cloud;
      Button hubBtnConnectAiCloud = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnConnectAiCloud == null) {
        break missingId;
      }

      id = R.id.hub_btn_connect_game_1060;
      Button hubBtnConnectGame1060 = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnConnectGame1060 == null) {
        break missingId;
      }

      id = R.id.hub_btn_connect_game_3060;
      Button hubBtnConnectGame3060 = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnConnectGame3060 == null) {
        break missingId;
      }

      id = R.id.hub_btn_connect_self;
      Button hubBtnConnectSelf = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnConnectSelf == null) {
        break missingId;
      }

      id = R.id.hub_btn_refresh_self;
      Button hubBtnRefreshSelf = ViewBindings.findChildViewById(rootView, id);
      if (hubBtnRefreshSelf == null) {
        break missingId;
      }

      id = R.id.hub_cloud_capacity;
      TextView hubCloudCapacity = ViewBindings.findChildViewById(rootView, id);
      if (hubCloudCapacity == null) {
        break missingId;
      }

      id = R.id.hub_cloud_progress;
      ProgressBar hubCloudProgress = ViewBindings.findChildViewById(rootView, id);
      if (hubCloudProgress == null) {
        break missingId;
      }

      id = R.id.hub_cloud_status;
      TextView hubCloudStatus = ViewBindings.findChildViewById(rootView, id);
      if (hubCloudStatus == null) {
        break missingId;
      }

      id = R.id.hub_self_code;
      TextView hubSelfCode = ViewBindings.findChildViewById(rootView, id);
      if (hubSelfCode == null) {
        break missingId;
      }

      id = R.id.hub_self_status;
      TextView hubSelfStatus = ViewBindings.findChildViewById(rootView, id);
      if (hubSelfStatus == null) {
        break missingId;
      }

      return new LayoutRemotePlayEntryHubBinding((ScrollView) rootView, entryHubOverlay,
          hubBtnCancelQueue, hubBtnConnectAiCloud, hubBtnConnectGame1060, hubBtnConnectGame3060,
          hubBtnConnectSelf, hubBtnRefreshSelf, hubCloudCapacity, hubCloudProgress, hubCloudStatus,
          hubSelfCode, hubSelfStatus);
    }
    // Reports the id in package:type/entry form, for example com.prilara.app:id/hub_self_status
    // when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
