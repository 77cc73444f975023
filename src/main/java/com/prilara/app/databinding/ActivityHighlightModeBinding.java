/*
 * Gives typed access to the six views of the activity_highlight_mode layout, rooted in a
 * ScrollView. Callers inflate through either inflate method or pass an inflated root to bind,
 * which checks each required id in turn and throws naming the first absent one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Field names follow the layout ids in camel case, so cb_enable_ocr becomes cbEnableOcr.
 */
public final class ActivityHighlightModeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnStartHighlight;

  @NonNull
  public final Button btnStopHighlight;

  @NonNull
  public final CheckBox cbEnableOcr;

  @NonNull
  public final CheckBox cbIncludeMic;

  @NonNull
  public final TextView tvCurrentGame;

  @NonNull
  public final TextView tvStatus;

  private ActivityHighlightModeBinding(@NonNull ScrollView rootView,
      @NonNull Button btnStartHighlight, @NonNull Button btnStopHighlight,
      @NonNull CheckBox cbEnableOcr, @NonNull CheckBox cbIncludeMic,
      @NonNull TextView tvCurrentGame, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnStartHighlight = btnStartHighlight;
    this.btnStopHighlight = btnStopHighlight;
    this.cbEnableOcr = cbEnableOcr;
    this.cbIncludeMic = cbIncludeMic;
    this.tvCurrentGame = tvCurrentGame;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHighlightModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHighlightModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call so that bind gets the ScrollView root even when
    // attachToParent is true; in that case parent must be non-null.
    View root = inflater.inflate(R.layout.activity_highlight_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ScrollView, and all six ids must be found beneath it or a
   * NullPointerException naming the first missing one is thrown.
   */
  @NonNull
  public static ActivityHighlightModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id records the most recent lookup, so on a break it identifies the view that was not found
    // and the lookups after it are skipped.
    missingId: {
      id = R.id.btn_start_highlight;
      Button btnStartHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnStartHighlight == null) {
        break missingId;
      }

      id = R.id.btn_stop_highlight;
      Button btnStopHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnStopHighlight == null) {
        break missingId;
      }

      id = R.id.cb_enable_ocr;
      CheckBox cbEnableOcr = ViewBindings.findChildViewById(rootView, id);
      if (cbEnableOcr == null) {
        break missingId;
      }

      id = R.id.cb_include_mic;
      CheckBox cbIncludeMic = ViewBindings.findChildViewById(rootView, id);
      if (cbIncludeMic == null) {
        break missingId;
      }

      id = R.id.tv_current_game;
      TextView tvCurrentGame = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentGame == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Runs only when every lookup has returned a view; the two Buttons and the two TextViews
      // share a type, so keeping arguments in constructor order is what keeps each field on its
      // own view.
      return new ActivityHighlightModeBinding((ScrollView) rootView, btnStartHighlight,
          btnStopHighlight, cbEnableOcr, cbIncludeMic, tvCurrentGame, tvStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message; an id
    // unknown to the resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
