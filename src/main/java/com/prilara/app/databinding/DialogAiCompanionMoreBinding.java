/*
 * Binds the dialog_ai_companion_more layout: a LinearLayout root, four LinearLayout children and
 * one TextView, kept in final fields. Each inflate overload inflates the resource and hands the
 * root to bind. bind resolves every child by ID and either returns a fully filled holder or
 * throws, naming the first absent ID.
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

public final class DialogAiCompanionMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemSwitchRole;

  @NonNull
  public final LinearLayout itemUploadDoc;

  @NonNull
  public final LinearLayout itemUploadImage;

  @NonNull
  public final LinearLayout itemVideoTasks;

  @NonNull
  public final TextView tvMoreTitle;

  /**
   * Private, so instances come only from bind after every argument has passed its null check.
   */
  private DialogAiCompanionMoreBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemSwitchRole, @NonNull LinearLayout itemUploadDoc,
      @NonNull LinearLayout itemUploadImage, @NonNull LinearLayout itemVideoTasks,
      @NonNull TextView tvMoreTitle) {
    this.rootView = rootView;
    this.itemSwitchRole = itemSwitchRole;
    this.itemUploadDoc = itemUploadDoc;
    this.itemUploadImage = itemUploadImage;
    this.itemVideoTasks = itemVideoTasks;
    this.tvMoreTitle = tvMoreTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCompanionMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiCompanionMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params while inflate
    // still returns the inflated root itself.
    View root = inflater.inflate(R.layout.dialog_ai_companion_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCompanionMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in this fixed order and stop at the first null. If item_upload_doc and
    // item_video_tasks are both absent, only item_upload_doc is reported, because id is not
    // changed after the break.
    missingId: {
      id = R.id.item_switch_role;
      LinearLayout itemSwitchRole = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitchRole == null) {
        break missingId;
      }

      id = R.id.item_upload_doc;
      LinearLayout itemUploadDoc = ViewBindings.findChildViewById(rootView, id);
      if (itemUploadDoc == null) {
        break missingId;
      }

      id = R.id.item_upload_image;
      LinearLayout itemUploadImage = ViewBindings.findChildViewById(rootView, id);
      if (itemUploadImage == null) {
        break missingId;
      }

      id = R.id.item_video_tasks;
      LinearLayout itemVideoTasks = ViewBindings.findChildViewById(rootView, id);
      if (itemVideoTasks == null) {
        break missingId;
      }

      id = R.id.tv_more_title;
      TextView tvMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when bind is handed a view whose type is not
      // LinearLayout.
      return new DialogAiCompanionMoreBinding((LinearLayout) rootView, itemSwitchRole,
          itemUploadDoc, itemUploadImage, itemVideoTasks, tvMoreTitle);
    }
    // getResourceName converts the numeric ID held in id into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
