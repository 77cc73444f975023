/*
 * Gives typed access to a MaterialCardView from item_material_enhanced and its twenty-one child
 * views: text views, image views, an image button, linear layouts and progress bars. Either
 * inflate overload inflates the layout and passes the root to bind. bind looks up each child by ID
 * in a fixed order, stops at the first absent one, and throws with its resource name. Only when
 * all twenty-one are found does it call the private constructor. The constructor stores each view
 * in a public final field, so every field is non-null for the life of the binding.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_material_enhanced} layout file.
 */
public final class ItemMaterialEnhancedBinding implements ViewBinding {
  /**
   * Returned by getRoot() as MaterialCardView. The cast in bind throws ClassCastException if the
   * layout root is any other class, and it runs only after all child lookups succeed.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView badgeSummary;

  @NonNull
  public final TextView badgeTranscription;

  /**
   * Typed as ImageButton, so the element with ID btn_more must be an ImageButton or a subclass.
   * Otherwise the assignment in bind throws ClassCastException rather than breaking out with a
   * missing-view error.
   */
  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageView ivContentType;

  @NonNull
  public final ImageView ivSyncIcon;

  @NonNull
  public final ImageView ivThumbnail;

  /**
   * The four LinearLayout fields require elements of that class or a subclass under the matching
   * IDs. Any other class fails at the typed assignment in bind.
   */
  @NonNull
  public final LinearLayout layoutProcessBadges;

  @NonNull
  public final LinearLayout layoutProcessingStatus;

  @NonNull
  public final LinearLayout layoutSyncProgress;

  @NonNull
  public final LinearLayout layoutSyncStatus;

  /**
   * Both ProgressBar fields hold the view objects themselves, so a progress value set through them
   * applies directly to the card on screen.
   */
  @NonNull
  public final ProgressBar progressProcessing;

  @NonNull
  public final ProgressBar progressSync;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvProcessingStatus;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final TextView tvSyncProgress;

  @NonNull
  public final TextView tvSyncStatus;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters follow the field order. Fourteen of them are TextViews, so a swap in the call from
   * bind would compile and wire the wrong views without any error.
   */
  private ItemMaterialEnhancedBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView badgeSummary, @NonNull TextView badgeTranscription,
      @NonNull ImageButton btnMore, @NonNull ImageView ivContentType, @NonNull ImageView ivSyncIcon,
      @NonNull ImageView ivThumbnail, @NonNull LinearLayout layoutProcessBadges,
      @NonNull LinearLayout layoutProcessingStatus, @NonNull LinearLayout layoutSyncProgress,
      @NonNull LinearLayout layoutSyncStatus, @NonNull ProgressBar progressProcessing,
      @NonNull ProgressBar progressSync, @NonNull TextView tvDate, @NonNull TextView tvDuration,
      @NonNull TextView tvFileSize, @NonNull TextView tvProcessingStatus,
      @NonNull TextView tvResolution, @NonNull TextView tvSyncProgress,
      @NonNull TextView tvSyncStatus, @NonNull TextView tvTag, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.badgeSummary = badgeSummary;
    this.badgeTranscription = badgeTranscription;
    this.btnMore = btnMore;
    this.ivContentType = ivContentType;
    this.ivSyncIcon = ivSyncIcon;
    this.ivThumbnail = ivThumbnail;
    this.layoutProcessBadges = layoutProcessBadges;
    this.layoutProcessingStatus = layoutProcessingStatus;
    this.layoutSyncProgress = layoutSyncProgress;
    this.layoutSyncStatus = layoutSyncStatus;
    this.progressProcessing = progressProcessing;
    this.progressSync = progressSync;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
    this.tvFileSize = tvFileSize;
    this.tvProcessingStatus = tvProcessingStatus;
    this.tvResolution = tvResolution;
    this.tvSyncProgress = tvSyncProgress;
    this.tvSyncStatus = tvSyncStatus;
    this.tvTag = tvTag;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaterialEnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes from XML are not applied until the caller
    // adds getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaterialEnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The literal false makes inflate return the card rather than the parent, which the
    // MaterialCardView cast in bind needs. attachToParent is handled separately.
    View root = inflater.inflate(R.layout.item_material_enhanced, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaterialEnhancedBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      // Lookups run in the ID order below. That order only decides which ID is named when more
      // than one element is absent.
      id = R.id.badge_summary;
      TextView badgeSummary = ViewBindings.findChildViewById(rootView, id);
      if (badgeSummary == null) {
        break missingId;
      }

      id = R.id.badge_transcription;
      TextView badgeTranscription = ViewBindings.findChildViewById(rootView, id);
      if (badgeTranscription == null) {
        break missingId;
      }

      // IDs are resolved only under this rootView, so btn_more, tv_date and other IDs that other
      // layouts also use cannot match views outside this card.
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.iv_content_type;
      ImageView ivContentType = ViewBindings.findChildViewById(rootView, id);
      if (ivContentType == null) {
        break missingId;
      }

      id = R.id.iv_sync_icon;
      ImageView ivSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncIcon == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.layout_process_badges;
      LinearLayout layoutProcessBadges = ViewBindings.findChildViewById(rootView, id);
      if (layoutProcessBadges == null) {
        break missingId;
      }

      id = R.id.layout_processing_status;
      LinearLayout layoutProcessingStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutProcessingStatus == null) {
        break missingId;
      }

      id = R.id.layout_sync_progress;
      LinearLayout layoutSyncProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncProgress == null) {
        break missingId;
      }

      id = R.id.layout_sync_status;
      LinearLayout layoutSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutSyncStatus == null) {
        break missingId;
      }

      id = R.id.progress_processing;
      ProgressBar progressProcessing = ViewBindings.findChildViewById(rootView, id);
      if (progressProcessing == null) {
        break missingId;
      }

      id = R.id.progress_sync;
      ProgressBar progressSync = ViewBindings.findChildViewById(rootView, id);
      if (progressSync == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_processing_status;
      TextView tvProcessingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessingStatus == null) {
        break missingId;
      }

      id = R.id.tv_resolution;
      TextView tvResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.tv_sync_progress;
      TextView tvSyncProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncProgress == null) {
        break missingId;
      }

      id = R.id.tv_sync_status;
      TextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemMaterialEnhancedBinding((MaterialCardView) rootView, badgeSummary,
          badgeTranscription, btnMore, ivContentType, ivSyncIcon, ivThumbnail, layoutProcessBadges,
          layoutProcessingStatus, layoutSyncProgress, layoutSyncStatus, progressProcessing,
          progressSync, tvDate, tvDuration, tvFileSize, tvProcessingStatus, tvResolution,
          tvSyncProgress, tvSyncStatus, tvTag, tvTitle);
    }
    // id holds the ID of the failed lookup. For example, if only progress_sync is absent, the
    // first eleven lookups succeed and the resolved name ends in id/progress_sync.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
