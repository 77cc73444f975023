/*
 * Holds typed references to the views of the activity_result_viewer layout, whose root must be a
 * LinearLayout. inflate creates the tree and passes its root to bind. bind checks each required id
 * in order and only then calls the private constructor, so a built instance has no null field. If
 * any id is absent, bind throws NullPointerException naming the first missing one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Unlike the remote play binding, no field here aliases the root and there is no nested binding,
 * so each field comes from its own id lookup.
 */
public final class ActivityResultViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LinearLayout fileListContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final ScrollView scrollText;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView webview;

  /**
   * Private and reached only from bind. Three parameters are TextView and two are ImageButton, so
   * their order must match the call in bind, or fields point at the wrong views.
   */
  private ActivityResultViewerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnShare, @NonNull FrameLayout contentContainer,
      @NonNull LinearLayout fileListContainer, @NonNull ImageView imageView,
      @NonNull ProgressBar progressLoading, @NonNull ScrollView scrollText,
      @NonNull TextView textContent, @NonNull TextView tvEmpty, @NonNull TextView tvTitle,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnShare = btnShare;
    this.contentContainer = contentContainer;
    this.fileListContainer = fileListContainer;
    this.imageView = imageView;
    this.progressLoading = progressLoading;
    this.scrollText = scrollText;
    this.textContent = textContent;
    this.tvEmpty = tvEmpty;
    this.tvTitle = tvTitle;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is required only when attachToParent is true; addView on a null parent throws
   * NullPointerException. The inflater is told false so that bind receives the layout's own root,
   * not the parent.
   */
  @NonNull
  public static ActivityResultViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_result_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultViewerBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks to the error path with id still set to that lookup's id. For
    // example, if btn_share is missing, id is R.id.btn_share and the message ends with
    // com.prilara.app:id/btn_share.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.file_list_container;
      LinearLayout fileListContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileListContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.scroll_text;
      ScrollView scrollText = ViewBindings.findChildViewById(rootView, id);
      if (scrollText == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The LinearLayout cast is the only check on the root type; a bound tree with a different
      // root class throws ClassCastException here, after all lookups passed.
      return new ActivityResultViewerBinding((LinearLayout) rootView, btnBack, btnShare,
          contentContainer, fileListContainer, imageView, progressLoading, scrollText, textContent,
          tvEmpty, tvTitle, webview);
    }
    // Produces a name such as com.prilara.app:id/btn_share. An id unknown to the resources throws
    // Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, never after a successful return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
