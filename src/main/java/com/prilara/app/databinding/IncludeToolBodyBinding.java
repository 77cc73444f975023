/*
 * Gives typed, final access to the six views of the include_tool_body layout so callers skip
 * repeated findViewById calls. Both inflate overloads build the layout and hand its root to bind,
 * which looks up every child before the private constructor runs. A returned binding therefore
 * never holds a null field, and any missing view makes bind throw instead.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class IncludeToolBodyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnPrimary;

  @NonNull
  public final TextView btnSecondary;

  @NonNull
  public final EditText inputMain;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textResult;

  @NonNull
  public final TextView textStatus;

  private IncludeToolBodyBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPrimary,
      @NonNull TextView btnSecondary, @NonNull EditText inputMain, @NonNull ProgressBar progress,
      @NonNull TextView textResult, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.inputMain = inputMain;
    this.progress = progress;
    this.textResult = textResult;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because with true the inflater would return parent, not the
    // layout root that bind needs; parent still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.include_tool_body, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolBodyBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it names the first view missing in this
    // order, e.g. btn_secondary when btn_primary was found but it was not.
    missingId: {
      id = R.id.btn_primary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.input_main;
      EditText inputMain = ViewBindings.findChildViewById(rootView, id);
      if (inputMain == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_result;
      TextView textResult = ViewBindings.findChildViewById(rootView, id);
      if (textResult == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new IncludeToolBodyBinding((LinearLayout) rootView, btnPrimary, btnSecondary,
          inputMain, progress, textResult, textStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
