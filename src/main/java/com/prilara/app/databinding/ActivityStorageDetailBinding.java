/*
 * Gives typed access to the storage detail layout: a LinearLayout root with a Button, a
 * ProgressBar, a RecyclerView and three TextViews. inflate creates the view tree without attaching
 * it, optionally adds it to a parent, then passes the root to bind. bind looks up the six ids in
 * order and constructs the binding only if none is missing; otherwise it reports the first missing
 * id by name.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityStorageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final ProgressBar progress;

  /**
   * The binding sets no adapter or layout manager on this list; it only exposes the reference.
   */
  @NonNull
  public final RecyclerView recyclerDrives;

  @NonNull
  public final TextView txtAggregate;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUpdated;

  private ActivityStorageDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnRefresh,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerDrives,
      @NonNull TextView txtAggregate, @NonNull TextView txtTitle, @NonNull TextView txtUpdated) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.progress = progress;
    this.recyclerDrives = recyclerDrives;
    this.txtAggregate = txtAggregate;
    this.txtTitle = txtTitle;
    this.txtUpdated = txtUpdated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root is created without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards keeps root pointing at the inflated
    // LinearLayout, which bind then casts.
    View root = inflater.inflate(R.layout.activity_storage_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageDetailBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // These ids are camelCase in the layout, unlike the snake_case ids of the other bindings here,
    // so the field names match them directly. Checks run btnRefresh, progress, recyclerDrives,
    // txtAggregate, txtTitle, txtUpdated.
    missingId: {
      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerDrives;
      RecyclerView recyclerDrives = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDrives == null) {
        break missingId;
      }

      id = R.id.txtAggregate;
      TextView txtAggregate = ViewBindings.findChildViewById(rootView, id);
      if (txtAggregate == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtUpdated;
      TextView txtUpdated = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdated == null) {
        break missingId;
      }

      // All six views were found. A root that is not a LinearLayout fails here with
      // ClassCastException instead of the missing-view message.
      return new ActivityStorageDetailBinding((LinearLayout) rootView, btnRefresh, progress,
          recyclerDrives, txtAggregate, txtTitle, txtUpdated);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
