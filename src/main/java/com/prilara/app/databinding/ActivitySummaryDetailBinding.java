/*
 * Binds the summary detail layout: a LinearLayout root with four required TextViews, one named as
 * a back control and two named as tabs, beside a content view. The inflate overloads produce a
 * detached root, optionally attach it to a parent, and defer to bind. bind finds each id in turn
 * and builds the binding once all are present.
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

public final class ActivitySummaryDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView in this layout, unlike the ImageButton back button of the self desktop binding.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView tabSummary;

  @NonNull
  public final TextView tabTranscription;

  @NonNull
  public final TextView tvContent;

  private ActivitySummaryDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView tabSummary, @NonNull TextView tabTranscription,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.tabSummary = tabSummary;
    this.tabTranscription = tabTranscription;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // root is the LinearLayout itself because inflation does not attach. addView below attaches it
    // when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_summary_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySummaryDetailBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Checks run btn_back, tab_summary, tab_transcription, tv_content. For example, a layout
    // lacking tv_content passes three lookups, and the message names tv_content.
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tab_summary;
      TextView tabSummary = ViewBindings.findChildViewById(rootView, id);
      if (tabSummary == null) {
        break missingId;
      }

      id = R.id.tab_transcription;
      TextView tabTranscription = ViewBindings.findChildViewById(rootView, id);
      if (tabTranscription == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      return new ActivitySummaryDetailBinding((LinearLayout) rootView, btnBack, tabSummary,
          tabTranscription, tvContent);
    }
    // Reached only via a break, so id is the id of the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
