/*
 * Gives typed access to a ConstraintLayout from item_highlight and its three text views. The
 * inflate overloads create the view and call bind. bind resolves the three children in order and
 * builds the binding only if all are present.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * View binding for {@link com.prilara.app.R.layout#item_highlight}.
 */
public final class ItemHighlightBinding implements ViewBinding {
  /**
   * Exposed as ConstraintLayout through getRoot(). This relies on the cast in bind, which throws
   * ClassCastException for any other root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final TextView timeText;

  private ItemHighlightBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labelText,
      @NonNull TextView scoreText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.scoreText = scoreText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHighlightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The literal false keeps the layout root as the returned view even when a parent is given.
    // Attaching happens next, only on request.
    View root = inflater.inflate(R.layout.item_highlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHighlightBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource ID.
    int id;
    missingId: {
      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // Checked only after labelText was found. If both labelText and scoreText are missing, the
      // label ID is the one reported.
      id = R.id.scoreText;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null, which keeps every public field
      // non-null.
      return new ItemHighlightBinding((ConstraintLayout) rootView, labelText, scoreText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
