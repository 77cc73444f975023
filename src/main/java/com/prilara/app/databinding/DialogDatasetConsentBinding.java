/*
 * Keeps direct references to the check boxes and text views of the dialog_dataset_consent layout,
 * so callers need no repeated lookups. Both inflate overloads build the view tree and pass its
 * root to bind. bind finds each required child by id, then either returns a new binding or throws,
 * naming the first child it could not find. An instance holds nothing but the final view
 * references taken at bind time.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogDatasetConsentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so a root of any other type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbEnableCapture;

  @NonNull
  public final CheckBox cbEnableUpload;

  @NonNull
  public final TextView tvConsentContent;

  @NonNull
  public final TextView tvConsentTitle;

  private DialogDatasetConsentBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbEnableCapture, @NonNull CheckBox cbEnableUpload,
      @NonNull TextView tvConsentContent, @NonNull TextView tvConsentTitle) {
    this.rootView = rootView;
    this.cbEnableCapture = cbEnableCapture;
    this.cbEnableUpload = cbEnableUpload;
    this.tvConsentContent = tvConsentContent;
    this.tvConsentTitle = tvConsentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatasetConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatasetConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters;
    // attaching happens in the next step, and with attachToParent true the parent must not be
    // null.
    View root = inflater.inflate(R.layout.dialog_dataset_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatasetConsentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first missing view;
    // with cb_enable_capture present but cb_enable_upload absent, the message ends in
    // cb_enable_upload's resource name.
    missingId: {
      id = R.id.cb_enable_capture;
      CheckBox cbEnableCapture = ViewBindings.findChildViewById(rootView, id);
      if (cbEnableCapture == null) {
        break missingId;
      }

      id = R.id.cb_enable_upload;
      CheckBox cbEnableUpload = ViewBindings.findChildViewById(rootView, id);
      if (cbEnableUpload == null) {
        break missingId;
      }

      id = R.id.tv_consent_content;
      TextView tvConsentContent = ViewBindings.findChildViewById(rootView, id);
      if (tvConsentContent == null) {
        break missingId;
      }

      id = R.id.tv_consent_title;
      TextView tvConsentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConsentTitle == null) {
        break missingId;
      }

      return new DialogDatasetConsentBinding((LinearLayout) rootView, cbEnableCapture,
          cbEnableUpload, tvConsentContent, tvConsentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
