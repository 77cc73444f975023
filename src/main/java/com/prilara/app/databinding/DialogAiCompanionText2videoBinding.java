/*
 * Binds the dialog_ai_companion_text2video layout, whose root is a ScrollView, to two EditText
 * fields. The inflate overloads pass the inflated root to bind, which resolves both fields by ID
 * or throws for the first one missing.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogAiCompanionText2videoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etDuration;

  @NonNull
  public final EditText etPrompt;

  /**
   * Private; only bind calls it, after both EditTexts were found.
   */
  private DialogAiCompanionText2videoBinding(@NonNull ScrollView rootView,
      @NonNull EditText etDuration, @NonNull EditText etPrompt) {
    this.rootView = rootView;
    this.etDuration = etDuration;
    this.etPrompt = etPrompt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCompanionText2videoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiCompanionText2videoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ai_companion_text2video, parent, false);
    // The view is attached only here, because the inflate call above always passes false. A null
    // parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCompanionText2videoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // et_duration is checked first, so if both fields are missing the exception names et_duration.
    missingId: {
      id = R.id.et_duration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.et_prompt;
      EditText etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws ClassCastException.
      return new DialogAiCompanionText2videoBinding((ScrollView) rootView, etDuration, etPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
