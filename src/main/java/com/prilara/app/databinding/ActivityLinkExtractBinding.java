/*
 * Gives typed access to the ten views of the activity_link_extract layout, rooted in a ScrollView.
 * Both inflate methods end in bind, which looks up each required id under the root, throws on the
 * first one that is missing, and otherwise passes the views to the private constructor as final
 * fields.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Here the layout ids are already camel case, so each field carries its id unchanged, for example
 * btnSubmit or txtUrlHint.
 */
public final class ActivityLinkExtractBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnPaste;

  @NonNull
  public final Button btnPickLang;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText inputUrl;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtLang;

  @NonNull
  public final TextView txtResult;

  @NonNull
  public final TextView txtUrlHint;

  private ActivityLinkExtractBinding(@NonNull ScrollView rootView, @NonNull Button btnClear,
      @NonNull Button btnPaste, @NonNull Button btnPickLang, @NonNull Button btnSubmit,
      @NonNull EditText inputUrl, @NonNull ProgressBar progress, @NonNull TextView title,
      @NonNull TextView txtLang, @NonNull TextView txtResult, @NonNull TextView txtUrlHint) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnPaste = btnPaste;
    this.btnPickLang = btnPickLang;
    this.btnSubmit = btnSubmit;
    this.inputUrl = inputUrl;
    this.progress = progress;
    this.title = title;
    this.txtLang = txtLang;
    this.txtResult = txtResult;
    this.txtUrlHint = txtUrlHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLinkExtractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLinkExtractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params; attaching is done separately so bind
    // receives the layout's root, and a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_link_extract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ScrollView, and every one of the ten ids must sit beneath it with the
   * expected view class, or bind throws.
   */
  @NonNull
  public static ActivityLinkExtractBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the id tried last, so when a lookup fails the break leaves it naming that view; the
    // first gap in lookup order is the only one reported.
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnPaste;
      Button btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btnPickLang;
      Button btnPickLang = ViewBindings.findChildViewById(rootView, id);
      if (btnPickLang == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.inputUrl;
      EditText inputUrl = ViewBindings.findChildViewById(rootView, id);
      if (inputUrl == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The id named title is looked up like any other and must belong to a TextView, otherwise
      // the typed assignment throws a ClassCastException.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtLang;
      TextView txtLang = ViewBindings.findChildViewById(rootView, id);
      if (txtLang == null) {
        break missingId;
      }

      id = R.id.txtResult;
      TextView txtResult = ViewBindings.findChildViewById(rootView, id);
      if (txtResult == null) {
        break missingId;
      }

      id = R.id.txtUrlHint;
      TextView txtUrlHint = ViewBindings.findChildViewById(rootView, id);
      if (txtUrlHint == null) {
        break missingId;
      }

      // Four arguments are Button and four TextView, so keeping them in constructor order matters:
      // a swap would compile and bind fields to the wrong views.
      return new ActivityLinkExtractBinding((ScrollView) rootView, btnClear, btnPaste, btnPickLang,
          btnSubmit, inputUrl, progress, title, txtLang, txtResult, txtUrlHint);
    }
    // Only reached by a break; for an absent txtResult the name ends in id/txtResult, which tells
    // a maintainer which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
