/*
 * Keeps direct references to the cancel text and the three option rows of the
 * dialog_llm_access_chooser layout. inflate builds the tree from that layout, and bind resolves
 * each child by id in a set order, returning a binding when all four are found. Any missing child
 * aborts bind with a NullPointerException naming that child's resource, and no partial binding is
 * returned.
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

public final class DialogLlmAccessChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView llmChooserCancel;

  /**
   * The three options are LinearLayout rows rather than single widgets, so the lookup's assignment
   * casts them to LinearLayout.
   */
  @NonNull
  public final LinearLayout llmOptionFusion;

  @NonNull
  public final LinearLayout llmOptionOfficial;

  @NonNull
  public final LinearLayout llmOptionOwn;

  private DialogLlmAccessChooserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView llmChooserCancel, @NonNull LinearLayout llmOptionFusion,
      @NonNull LinearLayout llmOptionOfficial, @NonNull LinearLayout llmOptionOwn) {
    this.rootView = rootView;
    this.llmChooserCancel = llmChooserCancel;
    this.llmOptionFusion = llmOptionFusion;
    this.llmOptionOfficial = llmOptionOfficial;
    this.llmOptionOwn = llmOptionOwn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the root is left detached for the caller to
   * place.
   */
  @NonNull
  public static DialogLlmAccessChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLlmAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and attaching separately keeps the inflater from returning the parent
    // instead of the root, which bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_llm_access_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLlmAccessChooserBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, skipping the constructor, while id keeps the
    // failing id for the error.
    missingId: {
      id = R.id.llm_chooser_cancel;
      TextView llmChooserCancel = ViewBindings.findChildViewById(rootView, id);
      if (llmChooserCancel == null) {
        break missingId;
      }

      id = R.id.llm_option_fusion;
      LinearLayout llmOptionFusion = ViewBindings.findChildViewById(rootView, id);
      if (llmOptionFusion == null) {
        break missingId;
      }

      id = R.id.llm_option_official;
      LinearLayout llmOptionOfficial = ViewBindings.findChildViewById(rootView, id);
      if (llmOptionOfficial == null) {
        break missingId;
      }

      id = R.id.llm_option_own;
      LinearLayout llmOptionOwn = ViewBindings.findChildViewById(rootView, id);
      if (llmOptionOwn == null) {
        break missingId;
      }

      return new DialogLlmAccessChooserBinding((LinearLayout) rootView, llmChooserCancel,
          llmOptionFusion, llmOptionOfficial, llmOptionOwn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
