/*
 * Binds the card_recording_result layout, whose root is a CardView, to six typed view fields. Both
 * inflate overloads inflate the layout and hand the root to bind. bind looks up each required id
 * and either builds the instance or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.prilara.app.R;

public final class CardRecordingResultBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnBackToRecord;

  /**
   * Typed ImageView: bind casts the view found under btn_play_video to ImageView, so that view
   * must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView btnPlayVideo;

  @NonNull
  public final MaterialButton btnUploadToPc;

  @NonNull
  public final MaterialButton btnViewHighlights;

  @NonNull
  public final ImageView imgVideoThumbnail;

  @NonNull
  public final TextView tvRecordingStatus;

  private CardRecordingResultBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnBackToRecord, @NonNull ImageView btnPlayVideo,
      @NonNull MaterialButton btnUploadToPc, @NonNull MaterialButton btnViewHighlights,
      @NonNull ImageView imgVideoThumbnail, @NonNull TextView tvRecordingStatus) {
    this.rootView = rootView;
    this.btnBackToRecord = btnBackToRecord;
    this.btnPlayVideo = btnPlayVideo;
    this.btnUploadToPc = btnUploadToPc;
    this.btnViewHighlights = btnViewHighlights;
    this.imgVideoThumbnail = imgVideoThumbnail;
    this.tvRecordingStatus = tvRecordingStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardRecordingResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, since it is used directly in addView.
   * The inflater call itself never attaches, so the returned root is the card rather than the
   * parent.
   */
  @NonNull
  public static CardRecordingResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_recording_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardRecordingResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out of this block with id left at the sought value. The checks follow
    // alphabetical field order, so only the first missing id is named.
    missingId: {
      id = R.id.btn_back_to_record;
      MaterialButton btnBackToRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToRecord == null) {
        break missingId;
      }

      id = R.id.btn_play_video;
      ImageView btnPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayVideo == null) {
        break missingId;
      }

      id = R.id.btn_upload_to_pc;
      MaterialButton btnUploadToPc = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadToPc == null) {
        break missingId;
      }

      id = R.id.btn_view_highlights;
      MaterialButton btnViewHighlights = ViewBindings.findChildViewById(rootView, id);
      if (btnViewHighlights == null) {
        break missingId;
      }

      id = R.id.img_video_thumbnail;
      ImageView imgVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_recording_status;
      TextView tvRecordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingStatus == null) {
        break missingId;
      }

      // The cast to CardView happens after all six lookups, so a root of another type throws
      // ClassCastException rather than the missing-id exception.
      return new CardRecordingResultBinding((CardView) rootView, btnBackToRecord, btnPlayVideo,
          btnUploadToPc, btnViewHighlights, imgVideoThumbnail, tvRecordingStatus);
    }
    // getResourceName yields the package:type/entry form, so a missing img_video_thumbnail is
    // reported by a name ending in id/img_video_thumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
