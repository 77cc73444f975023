/*
 * Binds the dialog_ai_companion_image2video layout, whose root is a ScrollView, to one Button,
 * three EditText fields and one TextView. Callers inflate it through either inflate overload or
 * pass an existing view to bind. bind checks the five ids in alphabetical field order and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogAiCompanionImage2videoBinding implements ViewBinding {
  /**
   * getRoot returns this root typed as a ScrollView, and bind's final cast requires the view it is
   * given to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final EditText etDuration;

  @NonNull
  public final EditText etImageUrl;

  @NonNull
  public final EditText etPrompt;

  @NonNull
  public final TextView tvImageStatus;

  private DialogAiCompanionImage2videoBinding(@NonNull ScrollView rootView,
      @NonNull Button btnPickImage, @NonNull EditText etDuration, @NonNull EditText etImageUrl,
      @NonNull EditText etPrompt, @NonNull TextView tvImageStatus) {
    this.rootView = rootView;
    this.btnPickImage = btnPickImage;
    this.etDuration = etDuration;
    this.etImageUrl = etImageUrl;
    this.etPrompt = etPrompt;
    this.tvImageStatus = tvImageStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCompanionImage2videoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiCompanionImage2videoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, so root is the ScrollView and
    // not the parent; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ai_companion_image2video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCompanionImage2videoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup leaves id at the missing value and jumps past the return. For a view lacking
    // et_prompt, the first three checks pass and the message ends with id/et_prompt.
    missingId: {
      id = R.id.btn_pick_image;
      Button btnPickImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickImage == null) {
        break missingId;
      }

      id = R.id.et_duration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.et_image_url;
      EditText etImageUrl = ViewBindings.findChildViewById(rootView, id);
      if (etImageUrl == null) {
        break missingId;
      }

      id = R.id.et_prompt;
      EditText etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      id = R.id.tv_image_status;
      TextView tvImageStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvImageStatus == null) {
        break missingId;
      }

      // The cast comes last, so a missing id is reported before a wrong root type would be.
      return new DialogAiCompanionImage2videoBinding((ScrollView) rootView, btnPickImage, etDuration,
          etImageUrl, etPrompt, tvImageStatus);
    }
    // The resource name is looked up only on failure, so successful binding never touches
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
