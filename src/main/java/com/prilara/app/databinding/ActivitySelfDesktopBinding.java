/*
 * Holds typed references to the seven views of the self desktop layout, which has a FrameLayout
 * root, so callers skip repeated lookups. Both inflate overloads lead into bind. bind resolves
 * each required id under the root in turn and builds the object only when all of them are found.
 * The first missing id ends the search and is reported by resource name in a NullPointerException.
 * The constructor is private and is called only from bind after every null check, so each instance
 * carries non-null views from one inflated tree.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivitySelfDesktopBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; it is kept private, while the child views are public final
   * fields.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final LinearLayout panelStatus;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final TextView textStatus;

  /**
   * WebView found under id web_viewer; this class only holds the reference and does not configure
   * or load it.
   */
  @NonNull
  public final WebView webViewer;

  private ActivitySelfDesktopBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnRetry, @NonNull LinearLayout panelStatus, @NonNull ProgressBar progress,
      @NonNull TextView textHint, @NonNull TextView textStatus, @NonNull WebView webViewer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRetry = btnRetry;
    this.panelStatus = panelStatus;
    this.progress = progress;
    this.textHint = textHint;
    this.textStatus = textStatus;
    this.webViewer = webViewer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelfDesktopBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attachment, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelfDesktopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root itself. With
    // attachToParent true, LayoutInflater would return the parent instead, and bind would search
    // and cast the wrong view. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_self_desktop, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a FrameLayout, or the cast at construction throws
   * ClassCastException.
   */
  @NonNull
  public static ActivitySelfDesktopBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Lookups run in field order: btn_back, btn_retry, panel_status, progress, text_hint,
    // text_status, web_viewer. If both text_hint and web_viewer were absent, the break at
    // text_hint fires first and only that name is reported.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.panel_status;
      LinearLayout panelStatus = ViewBindings.findChildViewById(rootView, id);
      if (panelStatus == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_hint;
      TextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.web_viewer;
      WebView webViewer = ViewBindings.findChildViewById(rootView, id);
      if (webViewer == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the cast assumes the layout root is
      // a FrameLayout.
      return new ActivitySelfDesktopBinding((FrameLayout) rootView, btnBack, btnRetry, panelStatus,
          progress, textHint, textStatus, webViewer);
    }
    // getResourceName turns the int id into a package:type/entry name, such as one ending in
    // id/btn_retry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
