/*
 * Binds the tool workspace layout: a LinearLayout root holding an ImageButton back control, title
 * and subtitle TextViews, and a FrameLayout named toolBody. Both inflate overloads end in bind.
 * bind checks four ids one after another and builds the binding only if all resolve; otherwise it
 * throws with the first missing id's resource name.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityToolWorkspaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  /**
   * A FrameLayout container. This binding adds no children to it, so its content is whatever the
   * layout declares or later code adds.
   */
  @NonNull
  public final FrameLayout toolBody;

  private ActivityToolWorkspaceBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView textSubtitle, @NonNull TextView textTitle, @NonNull FrameLayout toolBody) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.toolBody = toolBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolWorkspaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolWorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that root is the LinearLayout that bind casts; with attachToParent
    // true, the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_tool_workspace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolWorkspaceBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Checks go btn_back, text_subtitle, text_title, tool_body. Subtitle comes before title
    // because the order follows the field names alphabetically.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.tool_body;
      FrameLayout toolBody = ViewBindings.findChildViewById(rootView, id);
      if (toolBody == null) {
        break missingId;
      }

      return new ActivityToolWorkspaceBinding((LinearLayout) rootView, btnBack, textSubtitle,
          textTitle, toolBody);
    }
    // The id left by the break is turned into a full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
