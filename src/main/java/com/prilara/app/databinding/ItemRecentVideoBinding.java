/*
 * Binds the item_recent_video layout, whose root is a LinearLayout, to five children: a more
 * control, a thumbnail, and date, status and title texts. Both inflate overloads end in bind,
 * which looks up each child in a fixed order and hands the results to the private constructor. A
 * binding exists only when every child was found.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ItemRecentVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget placed at iv_more satisfies the lookup.
   */
  @NonNull
  public final View ivMore;

  /**
   * Declared as a TextView, so the view at iv_thumbnail must be a TextView or a subclass of it.
   * Any other type makes the generic lookup fail with ClassCastException on assignment.
   */
  @NonNull
  public final TextView ivThumbnail;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvVideoTitle;

  private ItemRecentVideoBinding(@NonNull LinearLayout rootView, @NonNull View ivMore,
      @NonNull TextView ivThumbnail, @NonNull TextView tvDate, @NonNull TextView tvStatus,
      @NonNull TextView tvVideoTitle) {
    this.rootView = rootView;
    this.ivMore = ivMore;
    this.ivThumbnail = ivThumbnail;
    this.tvDate = tvDate;
    this.tvStatus = tvStatus;
    this.tvVideoTitle = tvVideoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so parent only contributes layout params. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_recent_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecentVideoBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its ID for the error message.
    int id;
    missingId: {
      // Lookups run in field order, iv_more first. If iv_more and tv_date are both absent, only
      // iv_more is named in the exception.
      id = R.id.iv_more;
      View ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      TextView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_video_title;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      return new ItemRecentVideoBinding((LinearLayout) rootView, ivMore, ivThumbnail, tvDate,
          tvStatus, tvVideoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
