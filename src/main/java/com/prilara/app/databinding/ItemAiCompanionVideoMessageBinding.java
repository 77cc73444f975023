/*
 * Wraps the two ImageViews and two TextViews of the item_ai_companion_video_message layout behind
 * final fields. inflate builds the layout and feeds its root to bind. bind finds the four children
 * in a fixed order and only constructs the binding when all four exist; otherwise it throws,
 * naming the first absent one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ItemAiCompanionVideoMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgVideoPlay;

  @NonNull
  public final ImageView imgVideoThumb;

  @NonNull
  public final TextView tvVideoCaption;

  @NonNull
  public final TextView tvVideoDuration;

  /**
   * Reachable only from bind, so every instance holds four non-null children of one LinearLayout
   * root.
   */
  private ItemAiCompanionVideoMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgVideoPlay, @NonNull ImageView imgVideoThumb,
      @NonNull TextView tvVideoCaption, @NonNull TextView tvVideoDuration) {
    this.rootView = rootView;
    this.imgVideoPlay = imgVideoPlay;
    this.imgVideoThumb = imgVideoThumb;
    this.tvVideoCaption = tvVideoCaption;
    this.tvVideoDuration = tvVideoDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCompanionVideoMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root carries no container
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiCompanionVideoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false makes inflate return the layout root rather than parent, which is what
    // bind expects; parent is still used for LayoutParams.
    View root = inflater.inflate(R.layout.item_ai_companion_video_message, parent, false);
    if (attachToParent) {
      // NullPointerException here if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiCompanionVideoMessageBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order sets which ID is reported: if img_video_thumb and tv_video_duration were both
    // missing, the message names img_video_thumb.
    missingId: {
      id = R.id.img_video_play;
      ImageView imgVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoPlay == null) {
        break missingId;
      }

      id = R.id.img_video_thumb;
      ImageView imgVideoThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoThumb == null) {
        break missingId;
      }

      id = R.id.tv_video_caption;
      TextView tvVideoCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCaption == null) {
        break missingId;
      }

      id = R.id.tv_video_duration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      // ClassCastException if the root is not a LinearLayout.
      return new ItemAiCompanionVideoMessageBinding((LinearLayout) rootView, imgVideoPlay,
          imgVideoThumb, tvVideoCaption, tvVideoDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
