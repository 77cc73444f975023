/*
 * Keeps direct references to the cancel, exit and park option views of the dialog_exit_cloud
 * layout. The inflate overloads build the view tree from that layout and hand the root to bind.
 * bind checks the three children in a fixed order and throws on the first one it cannot find.
 * Nothing is stored except the root and the three final view references.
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

public final class DialogExitCloudBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its LinearLayout type, which bind enforces by casting the passed
   * view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optionCancel;

  @NonNull
  public final LinearLayout optionExit;

  @NonNull
  public final LinearLayout optionPark;

  private DialogExitCloudBinding(@NonNull LinearLayout rootView,
      @NonNull TextView optionCancel, @NonNull LinearLayout optionExit,
      @NonNull LinearLayout optionPark) {
    this.rootView = rootView;
    this.optionCancel = optionCancel;
    this.optionExit = optionExit;
    this.optionPark = optionPark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no parent layout parameters and stays detached.
   */
  @NonNull
  public static DialogExitCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the inflater from adding the root itself; the explicit
    // addView below does it instead, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_exit_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitCloudBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the throw, with
    // id still holding the id that failed.
    missingId: {
      id = R.id.option_cancel;
      TextView optionCancel = ViewBindings.findChildViewById(rootView, id);
      if (optionCancel == null) {
        break missingId;
      }

      id = R.id.option_exit;
      LinearLayout optionExit = ViewBindings.findChildViewById(rootView, id);
      if (optionExit == null) {
        break missingId;
      }

      id = R.id.option_park;
      LinearLayout optionPark = ViewBindings.findChildViewById(rootView, id);
      if (optionPark == null) {
        break missingId;
      }

      return new DialogExitCloudBinding((LinearLayout) rootView, optionCancel, optionExit,
          optionPark);
    }
    // The resource name reads like "com.prilara.app:id/option_park", which ties the error to the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
