/*
 * Gives typed access to the card root and the five child views of the item_feature_card layout.
 * Both inflate overloads hand the inflated root to bind, which looks up every child by ID and
 * either builds the binding or throws. The constructor is private, so bind is the only way to get
 * an instance. Callers then fill the public fields and place getRoot() in their view tree.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_feature_card}.
 */
public final class ItemFeatureCardBinding implements ViewBinding {
  /**
   * Reached only through getRoot(). bind casts the passed view to CardView, so a root of any other
   * type fails there with ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ImageView ivFeatureIcon;

  @NonNull
  public final TextView tvFeatureDescription;

  @NonNull
  public final TextView tvFeatureTitle;

  @NonNull
  public final View viewIconBackground;

  private ItemFeatureCardBinding(@NonNull CardView rootView, @NonNull Button btnStart,
      @NonNull ImageView ivFeatureIcon, @NonNull TextView tvFeatureDescription,
      @NonNull TextView tvFeatureTitle, @NonNull View viewIconBackground) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.ivFeatureIcon = ivFeatureIcon;
    this.tvFeatureDescription = tvFeatureDescription;
    this.tvFeatureTitle = tvFeatureTitle;
    this.viewIconBackground = viewIconBackground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout parameters from, so the root's
    // layout_ attributes from XML are not applied until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its LayoutParams type shape the root, while the literal false makes
    // inflate return the layout root rather than the parent, which bind needs. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.item_feature_card, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.iv_feature_icon;
      ImageView ivFeatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatureIcon == null) {
        break missingId;
      }

      id = R.id.tv_feature_description;
      TextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDescription == null) {
        break missingId;
      }

      id = R.id.tv_feature_title;
      TextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      id = R.id.view_icon_background;
      View viewIconBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewIconBackground == null) {
        break missingId;
      }

      return new ItemFeatureCardBinding((CardView) rootView, btnStart, ivFeatureIcon,
          tvFeatureDescription, tvFeatureTitle, viewIconBackground);
    }
    // Reached only through a break, so id holds the ID whose lookup failed. For example, if
    // tv_feature_title is absent, the first three lookups succeed and the resolved name ends in
    // id/tv_feature_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
