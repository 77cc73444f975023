/*
 * Gives typed access to the image view and caption text of the item_ai_companion_image_message
 * layout. inflate creates that layout and passes its root to bind, which finds both children and
 * builds the binding only if neither is missing.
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

public final class ItemAiCompanionImageMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgImage;

  @NonNull
  public final TextView tvImageCaption;

  /**
   * Private; only bind creates instances, after both lookups have returned non-null views.
   */
  private ItemAiCompanionImageMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgImage, @NonNull TextView tvImageCaption) {
    this.rootView = rootView;
    this.imgImage = imgImage;
    this.tvImageCaption = tvImageCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCompanionImageMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiCompanionImageMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root instead of parent, while parent
    // still sets its LayoutParams.
    View root = inflater.inflate(R.layout.item_ai_companion_image_message, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiCompanionImageMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_image;
      ImageView imgImage = ViewBindings.findChildViewById(rootView, id);
      if (imgImage == null) {
        break missingId;
      }

      id = R.id.tv_image_caption;
      TextView tvImageCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvImageCaption == null) {
        break missingId;
      }

      // Throws ClassCastException when the root handed to bind is not a LinearLayout.
      return new ItemAiCompanionImageMessageBinding((LinearLayout) rootView, imgImage,
          tvImageCaption);
    }
    // id still holds the ID of the lookup that failed, e.g. tv_image_caption if the image was
    // found but the caption was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
