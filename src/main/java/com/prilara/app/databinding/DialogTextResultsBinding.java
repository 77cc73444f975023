/*
 * Wraps the text results dialog layout. Inflate builds R.layout.dialog_text_results and hands the
 * root to bind. Bind requires nine views, namely two MaterialButtons, a FrameLayout, two
 * ScrollViews, a TabLayout and three TextViews, and exposes them as public final fields. A missing
 * view makes bind throw with that view's resource name instead of returning.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;

public final class DialogTextResultsBinding implements ViewBinding {
  /**
   * Root of the tree, typed LinearLayout because bind casts the root to that type; exposed through
   * getRoot.
   */
  private final LinearLayout rootView;

  /**
   * Every view field is assigned once in the constructor and is non-null once bind has returned.
   */
  public final MaterialButton btnClose;

  public final MaterialButton btnCopy;

  public final FrameLayout container;

  public final ScrollView scrollSummary;

  public final ScrollView scrollTranscription;

  public final TabLayout tabLayout;

  public final TextView tvSummary;

  public final TextView tvTitle;

  public final TextView tvTranscription;

  /**
   * Private; bind is the only caller and has already checked all nine views for null.
   */
  private DialogTextResultsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnCopy,
      @NonNull FrameLayout container, @NonNull ScrollView scrollSummary,
      @NonNull ScrollView scrollTranscription, @NonNull TabLayout tabLayout,
      @NonNull TextView tvSummary, @NonNull TextView tvTitle, @NonNull TextView tvTranscription) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCopy = btnCopy;
    this.container = container;
    this.scrollSummary = scrollSummary;
    this.scrollTranscription = scrollTranscription;
    this.tabLayout = tabLayout;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
    this.tvTranscription = tvTranscription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching waits for the flag check so it
    // happens at most once.
    View root = inflater.inflate(R.layout.dialog_text_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextResultsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this order, and the first null one is reported: with btn_copy and tv_title
      // both missing, btn_copy is named.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      // The search for R.id.container starts from rootView, so only a view with that id inside
      // this dialog's tree can be bound.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.scroll_summary;
      ScrollView scrollSummary = ViewBindings.findChildViewById(rootView, id);
      if (scrollSummary == null) {
        break missingId;
      }

      id = R.id.scroll_transcription;
      ScrollView scrollTranscription = ViewBindings.findChildViewById(rootView, id);
      if (scrollTranscription == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_transcription;
      TextView tvTranscription = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscription == null) {
        break missingId;
      }

      // Runs only when all nine lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException at the cast.
      return new DialogTextResultsBinding((LinearLayout) rootView, btnClose, btnCopy, container,
          scrollSummary, scrollTranscription, tabLayout, tvSummary, tvTitle, tvTranscription);
    }
    // id still holds the value from the failing lookup, so its resource name identifies exactly
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
