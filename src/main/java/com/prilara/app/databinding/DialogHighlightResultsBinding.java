/*
 * Keeps direct references to the close and upload buttons, the RecyclerView and the title text of
 * the dialog_highlight_results layout. The inflate overloads create the tree and pass its root to
 * bind, which finds each child by id and returns a binding only when all four exist. This layout's
 * top-level view must be a ConstraintLayout, since bind casts the root to that class.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogHighlightResultsBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to that class; getRoot returns it with
   * the same type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnUpload;

  /**
   * Only the view itself is bound; nothing here sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView highlightsRecyclerView;

  @NonNull
  public final TextView titleText;

  private DialogHighlightResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnClose, @NonNull Button btnUpload,
      @NonNull RecyclerView highlightsRecyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnUpload = btnUpload;
    this.highlightsRecyclerView = highlightsRecyclerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHighlightResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHighlightResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, shapes the root's layout parameters, but the inflater never attaches;
    // addView below does that when asked, and needs a non-null parent then.
    View root = inflater.inflate(R.layout.dialog_highlight_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHighlightResultsBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so the throw after the block names the first missing
    // view, e.g. com.prilara.app:id/btnUpload when only btnClose is found.
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnUpload;
      Button btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.highlightsRecyclerView;
      RecyclerView highlightsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (highlightsRecyclerView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new DialogHighlightResultsBinding((ConstraintLayout) rootView, btnClose, btnUpload,
          highlightsRecyclerView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
