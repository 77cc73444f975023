/*
 * Holds typed references to the ImageView and TextView inside the item_feature layout, whose root
 * is a CardView. inflate builds the layout and passes its root to bind, which finds both children
 * and creates the binding only when both exist.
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

import com.prilara.app.R;

public final class ItemFeatureBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imgFeature;

  @NonNull
  public final TextView textFeatureName;

  /**
   * Private; bind is the only caller and passes views already checked non-null.
   */
  private ItemFeatureBinding(@NonNull CardView rootView, @NonNull ImageView imgFeature,
      @NonNull TextView textFeatureName) {
    this.rootView = rootView;
    this.imgFeature = imgFeature;
    this.textFeatureName = textFeatureName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false so the returned view is the CardView root, which bind casts; parent only
    // provides LayoutParams.
    View root = inflater.inflate(R.layout.item_feature, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_feature;
      ImageView imgFeature = ViewBindings.findChildViewById(rootView, id);
      if (imgFeature == null) {
        break missingId;
      }

      id = R.id.text_feature_name;
      TextView textFeatureName = ViewBindings.findChildViewById(rootView, id);
      if (textFeatureName == null) {
        break missingId;
      }

      // ClassCastException if bind receives a root that is not a CardView.
      return new ItemFeatureBinding((CardView) rootView, imgFeature, textFeatureName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Message names the first missing ID, img_feature or text_feature_name, in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
