/*
 * Gives typed, non-null access to the ten child views of the device detail layout, whose root is a
 * NestedScrollView. The inflate methods build the tree and pass it to bind, and bind can also wrap
 * a tree inflated elsewhere. Each required id is looked up in turn, and the first missing one
 * stops construction with an exception that names it.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityDeviceDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot as a NestedScrollView, so scroll methods are available without a cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Unlike the other btn fields this is a FrameLayout, so it offers container methods rather than
   * text ones.
   */
  @NonNull
  public final FrameLayout btnEnterDesktop;

  @NonNull
  public final TextView btnFileTransfer;

  @NonNull
  public final TextView btnManageApps;

  @NonNull
  public final TextView btnMore;

  @NonNull
  public final TextView btnWatch;

  @NonNull
  public final LinearLayout qsList;

  @NonNull
  public final TextView textOnline;

  @NonNull
  public final TextView textQsHint;

  @NonNull
  public final TextView textTitle;

  private ActivityDeviceDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton btnBack, @NonNull FrameLayout btnEnterDesktop,
      @NonNull TextView btnFileTransfer, @NonNull TextView btnManageApps,
      @NonNull TextView btnMore, @NonNull TextView btnWatch, @NonNull LinearLayout qsList,
      @NonNull TextView textOnline, @NonNull TextView textQsHint, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEnterDesktop = btnEnterDesktop;
    this.btnFileTransfer = btnFileTransfer;
    this.btnManageApps = btnManageApps;
    this.btnMore = btnMore;
    this.btnWatch = btnWatch;
    this.qsList = qsList;
    this.textOnline = textOnline;
    this.textQsHint = textQsHint;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params from a parent; the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fixed false keeps the inflater from returning the parent, so bind always gets the
    // layout's own root, and a given parent only supplies layout params. When attachToParent is
    // true, parent must be non-null for the next step.
    View root = inflater.inflate(R.layout.activity_device_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceDetailBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.btn_back;
      // Each result is cast to the variable's type, so a view of another class under this id
      // throws ClassCastException rather than reaching the missing-view path.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_enter_desktop;
      FrameLayout btnEnterDesktop = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterDesktop == null) {
        break missingId;
      }

      id = R.id.btn_file_transfer;
      TextView btnFileTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnFileTransfer == null) {
        break missingId;
      }

      id = R.id.btn_manage_apps;
      TextView btnManageApps = ViewBindings.findChildViewById(rootView, id);
      if (btnManageApps == null) {
        break missingId;
      }

      id = R.id.btn_more;
      TextView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_watch;
      TextView btnWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnWatch == null) {
        break missingId;
      }

      id = R.id.qs_list;
      LinearLayout qsList = ViewBindings.findChildViewById(rootView, id);
      if (qsList == null) {
        break missingId;
      }

      id = R.id.text_online;
      TextView textOnline = ViewBindings.findChildViewById(rootView, id);
      if (textOnline == null) {
        break missingId;
      }

      id = R.id.text_qs_hint;
      TextView textQsHint = ViewBindings.findChildViewById(rootView, id);
      if (textQsHint == null) {
        break missingId;
      }

      // Last lookup: lookups stop at the first gap, so a layout missing several views reports only
      // the earliest in this order.
      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a NestedScrollView; any other root type throws
      // ClassCastException here.
      return new ActivityDeviceDetailBinding((NestedScrollView) rootView, btnBack, btnEnterDesktop,
          btnFileTransfer, btnManageApps, btnMore, btnWatch, qsList, textOnline, textQsHint,
          textTitle);
    }
    // The message carries the full resource name, such as "com.prilara.app:id/qs_list".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no partly bound instance ever exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
