/*
 * Binds the item_drive layout: a ProgressBar and two TextViews under a LinearLayout root. Callers
 * use inflate to create the layout or call bind on an existing root. Either way, bind finds all
 * three children by ID before the binding exists and throws if any is absent.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ItemDriveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressDrive;

  @NonNull
  public final TextView txtDriveStats;

  @NonNull
  public final TextView txtDriveTitle;

  private ItemDriveBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressDrive,
      @NonNull TextView txtDriveStats, @NonNull TextView txtDriveTitle) {
    this.rootView = rootView;
    this.progressDrive = progressDrive;
    this.txtDriveStats = txtDriveStats;
    this.txtDriveTitle = txtDriveTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDriveBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container LayoutParams and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the layout root, not parent, for bind; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.item_drive, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDriveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the root is not a ViewGroup, findChildViewById returns null and the error names
      // progressDrive.
      id = R.id.progressDrive;
      ProgressBar progressDrive = ViewBindings.findChildViewById(rootView, id);
      if (progressDrive == null) {
        break missingId;
      }

      id = R.id.txtDriveStats;
      TextView txtDriveStats = ViewBindings.findChildViewById(rootView, id);
      if (txtDriveStats == null) {
        break missingId;
      }

      id = R.id.txtDriveTitle;
      TextView txtDriveTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDriveTitle == null) {
        break missingId;
      }

      // Cast throws ClassCastException when the root is not a LinearLayout.
      return new ItemDriveBinding((LinearLayout) rootView, progressDrive, txtDriveStats,
          txtDriveTitle);
    }
    // id holds whichever of the three IDs failed; getResourceName gives its qualified name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
