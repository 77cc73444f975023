/*
 * Gives typed references to the views of the activity_ai_video_player layout, whose root is a
 * ConstraintLayout. Either inflate method inflates that layout and passes the result to bind,
 * which looks up each required child by ID and builds an instance only when all are present;
 * otherwise it throws, naming the first missing ID.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityAiVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnPublish;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final LinearLayout layoutTopBar;

  @NonNull
  public final TextView tvAiLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * A VideoView found by ID; the lookup in bind expects this type at video_player.
   */
  @NonNull
  public final VideoView videoPlayer;

  /**
   * Private, so instances come only from bind, after every argument has passed a null check.
   */
  private ActivityAiVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnPublish, @NonNull Button btnSave,
      @NonNull ImageButton btnShare, @NonNull LinearLayout layoutBottomBar,
      @NonNull LinearLayout layoutTopBar, @NonNull TextView tvAiLabel, @NonNull TextView tvTitle,
      @NonNull VideoView videoPlayer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPublish = btnPublish;
    this.btnSave = btnSave;
    this.btnShare = btnShare;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutTopBar = layoutTopBar;
    this.tvAiLabel = tvAiLabel;
    this.tvTitle = tvTitle;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout passed to bind, returned with its concrete type for use as the
    // activity's content view.
    return rootView;
  }

  @NonNull
  public static ActivityAiVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachToRoot is false, so the inflated root itself
    // reaches bind.
    View root = inflater.inflate(R.layout.activity_ai_video_player, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiVideoPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any check skips the return and falls through to the error path after the block.
    missingId: {
      // id is set before each lookup, so after a break it holds the ID that failed; for example,
      // if btn_save is missing, the message names btn_save.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_publish;
      Button btnPublish = ViewBindings.findChildViewById(rootView, id);
      if (btnPublish == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.layout_bottom_bar;
      LinearLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.layout_top_bar;
      LinearLayout layoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBar == null) {
        break missingId;
      }

      id = R.id.tv_ai_label;
      TextView tvAiLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAiLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_player;
      VideoView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws a ClassCastException after all
      // lookups have succeeded.
      return new ActivityAiVideoPlayerBinding((ConstraintLayout) rootView, btnBack, btnPublish,
          btnSave, btnShare, layoutBottomBar, layoutTopBar, tvAiLabel, tvTitle, videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's non-null return; the message carries the resource name from
    // getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
