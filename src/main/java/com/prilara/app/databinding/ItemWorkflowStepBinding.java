/*
 * Binds a workflow step item under a LinearLayout root: an icon image, a title text and a plain
 * View with id view_circle_background. Callers either inflate through one of the inflate methods
 * or bind an existing view. bind resolves the three children by id in order and either returns a
 * binding holding all of them or throws naming the first missing id.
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

/**
 * Binding class for {@link View} <code>item_workflow_step.xml</code>.<br><br>
 * <p>A single workflow step item.
 * <p>It has an icon, a circular background view and a title.
 *
 * @see View
 */
public final class ItemWorkflowStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivWorkflowIcon;

  @NonNull
  public final TextView tvWorkflowTitle;

  /**
   * Typed as a plain View, so any view class at this id satisfies bind; callers get only View
   * methods such as setBackground without a cast.
   */
  @NonNull
  public final View viewCircleBackground;

  private ItemWorkflowStepBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivWorkflowIcon, @NonNull TextView tvWorkflowTitle,
      @NonNull View viewCircleBackground) {
    this.rootView = rootView;
    this.ivWorkflowIcon = ivWorkflowIcon;
    this.tvWorkflowTitle = tvWorkflowTitle;
    this.viewCircleBackground = viewCircleBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkflowStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, which leaves the step view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkflowStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_workflow_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkflowStepBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // A failed lookup breaks out with id still set to that view. For example, id is
    // R.id.tv_workflow_title when the icon exists but the title does not.
    missingId: {
      id = R.id.iv_workflow_icon;
      ImageView ivWorkflowIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkflowIcon == null) {
        break missingId;
      }

      id = R.id.tv_workflow_title;
      TextView tvWorkflowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkflowTitle == null) {
        break missingId;
      }

      id = R.id.view_circle_background;
      View viewCircleBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewCircleBackground == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new ItemWorkflowStepBinding((LinearLayout) rootView, ivWorkflowIcon, tvWorkflowTitle,
          viewCircleBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
