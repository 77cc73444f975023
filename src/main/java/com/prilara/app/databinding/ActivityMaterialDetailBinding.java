/*
 * Holds typed references to the views of the activity_material_detail layout, so callers reach its
 * buttons, text views, cards, tabs and toolbar without repeated id lookups. Both inflate overloads
 * build the view tree from the layout resource and hand its root to bind. bind looks up each
 * required child by id in a fixed order and only then calls the private constructor. Because only
 * bind reaches that constructor, an instance exists only when every listed view was found, so no
 * public field is ever null. A missing view ends bind with a NullPointerException naming the
 * resource id, and a root that is not a CoordinatorLayout fails the cast in bind.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;

/**
 * Implements ViewBinding so generic code can call getRoot; the instance holds no state beyond the
 * final view references assigned once in the constructor.
 */
public final class ActivityMaterialDetailBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot; it is the same object bind
   * received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This field and the ones below are public and final; each points at the view bind found under
   * the matching R.id name, for example btnCopySummary under R.id.btn_copy_summary.
   */
  @NonNull
  public final MaterialButton btnCopySummary;

  @NonNull
  public final MaterialButton btnCopyTranscription;

  @NonNull
  public final MaterialButton btnExportAss;

  @NonNull
  public final MaterialButton btnExportSrt;

  @NonNull
  public final MaterialButton btnOptimizeSubtitle;

  @NonNull
  public final MaterialButton btnPlayAudio;

  @NonNull
  public final MaterialButton btnPolishRequest;

  @NonNull
  public final MaterialButton btnReprocess;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnTranscribeAudio;

  @NonNull
  public final MaterialButton btnTranslateTranscription;

  @NonNull
  public final ImageView ivContentType;

  @NonNull
  public final LinearLayout layoutAudioControls;

  @NonNull
  public final LinearLayout layoutEmptyState;

  /**
   * Declared by fully qualified name because MaterialCardView is not imported; layoutSummary and
   * layoutTranscription use the same form.
   */
  @NonNull
  public final com.google.android.material.card.MaterialCardView layoutPolish;

  @NonNull
  public final com.google.android.material.card.MaterialCardView layoutSummary;

  @NonNull
  public final com.google.android.material.card.MaterialCardView layoutTranscription;

  @NonNull
  public final LinearLayout llChaptersContainer;

  @NonNull
  public final LinearLayout sectionChapters;

  /**
   * The tabs and the card fields are plain references; bind does not check which tab or card is
   * visible, only that each view exists under the root.
   */
  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvChapterCount;

  @NonNull
  public final TextView tvContentType;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvPolishContent;

  @NonNull
  public final TextView tvPolishEmpty;

  @NonNull
  public final TextView tvSummaryContent;

  @NonNull
  public final TextView tvSummaryEmpty;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTranscriptionContent;

  @NonNull
  public final TextView tvTranscriptionEmpty;

  @NonNull
  public final TextView tvTranscriptionTranslated;

  /**
   * Private so that bind is the only caller; it assigns each argument unchanged and checks
   * nothing, relying on bind to reject null lookups first.
   */
  private ActivityMaterialDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCopySummary, @NonNull MaterialButton btnCopyTranscription,
      @NonNull MaterialButton btnExportAss, @NonNull MaterialButton btnExportSrt,
      @NonNull MaterialButton btnOptimizeSubtitle, @NonNull MaterialButton btnPlayAudio,
      @NonNull MaterialButton btnPolishRequest, @NonNull MaterialButton btnReprocess,
      @NonNull MaterialButton btnShare, @NonNull MaterialButton btnTranscribeAudio,
      @NonNull MaterialButton btnTranslateTranscription, @NonNull ImageView ivContentType,
      @NonNull LinearLayout layoutAudioControls, @NonNull LinearLayout layoutEmptyState,
      @NonNull com.google.android.material.card.MaterialCardView layoutPolish,
      @NonNull com.google.android.material.card.MaterialCardView layoutSummary,
      @NonNull com.google.android.material.card.MaterialCardView layoutTranscription,
      @NonNull LinearLayout llChaptersContainer, @NonNull LinearLayout sectionChapters,
      @NonNull TabLayout tabs, @NonNull Toolbar toolbar, @NonNull TextView tvChapterCount,
      @NonNull TextView tvContentType, @NonNull TextView tvDate, @NonNull TextView tvDuration,
      @NonNull TextView tvFileSize, @NonNull TextView tvPolishContent,
      @NonNull TextView tvPolishEmpty, @NonNull TextView tvSummaryContent,
      @NonNull TextView tvSummaryEmpty, @NonNull TextView tvTag, @NonNull TextView tvTitle,
      @NonNull TextView tvTranscriptionContent, @NonNull TextView tvTranscriptionEmpty,
      @NonNull TextView tvTranscriptionTranslated) {
    this.rootView = rootView;
    this.btnCopySummary = btnCopySummary;
    this.btnCopyTranscription = btnCopyTranscription;
    this.btnExportAss = btnExportAss;
    this.btnExportSrt = btnExportSrt;
    this.btnOptimizeSubtitle = btnOptimizeSubtitle;
    this.btnPlayAudio = btnPlayAudio;
    this.btnPolishRequest = btnPolishRequest;
    this.btnReprocess = btnReprocess;
    this.btnShare = btnShare;
    this.btnTranscribeAudio = btnTranscribeAudio;
    this.btnTranslateTranscription = btnTranslateTranscription;
    this.ivContentType = ivContentType;
    this.layoutAudioControls = layoutAudioControls;
    this.layoutEmptyState = layoutEmptyState;
    this.layoutPolish = layoutPolish;
    this.layoutSummary = layoutSummary;
    this.layoutTranscription = layoutTranscription;
    this.llChaptersContainer = llChaptersContainer;
    this.sectionChapters = sectionChapters;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.tvChapterCount = tvChapterCount;
    this.tvContentType = tvContentType;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
    this.tvFileSize = tvFileSize;
    this.tvPolishContent = tvPolishContent;
    this.tvPolishEmpty = tvPolishEmpty;
    this.tvSummaryContent = tvSummaryContent;
    this.tvSummaryEmpty = tvSummaryEmpty;
    this.tvTag = tvTag;
    this.tvTitle = tvTitle;
    this.tvTranscriptionContent = tvTranscriptionContent;
    this.tvTranscriptionEmpty = tvTranscriptionEmpty;
    this.tvTranscriptionTranslated = tvTranscriptionTranslated;
  }

  /**
   * Returns the same root object on every call; nothing is inflated or bound again.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached; it behaves the same as inflate(inflater, null, false).
   */
  @NonNull
  public static ActivityMaterialDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater only so the root receives layout params that suit it.
   * Attaching is always declined there, because inflating with attach set to true would return the
   * parent rather than the layout root that bind needs.
   */
  @NonNull
  public static ActivityMaterialDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_material_detail, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException; the view is added before bind runs, so a failing bind still leaves it
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a root that was inflated elsewhere. Lookups go through
   * ViewBindings.findChildViewById, which searches below rootView, and each result goes into a
   * local typed like the field it will fill.
   */
  @NonNull
  public static ActivityMaterialDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    // The labeled block lets every failed check jump to one error path with id still set to the
    // failing lookup; reaching the end of the block without a break means all views were found.
    missingId: {
      // id is reassigned before each lookup, so it always names the most recent search, and that
      // is the id the error path reports.
      id = R.id.btn_copy_summary;
      MaterialButton btnCopySummary = ViewBindings.findChildViewById(rootView, id);
      if (btnCopySummary == null) {
        break missingId;
      }

      id = R.id.btn_copy_transcription;
      MaterialButton btnCopyTranscription = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyTranscription == null) {
        break missingId;
      }

      id = R.id.btn_export_ass;
      MaterialButton btnExportAss = ViewBindings.findChildViewById(rootView, id);
      if (btnExportAss == null) {
        break missingId;
      }

      id = R.id.btn_export_srt;
      MaterialButton btnExportSrt = ViewBindings.findChildViewById(rootView, id);
      if (btnExportSrt == null) {
        break missingId;
      }

      id = R.id.btn_optimize_subtitle;
      MaterialButton btnOptimizeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnOptimizeSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_play_audio;
      MaterialButton btnPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayAudio == null) {
        break missingId;
      }

      id = R.id.btn_polish_request;
      MaterialButton btnPolishRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnPolishRequest == null) {
        break missingId;
      }

      id = R.id.btn_reprocess;
      MaterialButton btnReprocess = ViewBindings.findChildViewById(rootView, id);
      if (btnReprocess == null) {
        break missingId;
      }

      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_transcribe_audio;
      MaterialButton btnTranscribeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnTranscribeAudio == null) {
        break missingId;
      }

      id = R.id.btn_translate_transcription;
      MaterialButton btnTranslateTranscription = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslateTranscription == null) {
        break missingId;
      }

      id = R.id.iv_content_type;
      ImageView ivContentType = ViewBindings.findChildViewById(rootView, id);
      if (ivContentType == null) {
        break missingId;
      }

      id = R.id.layout_audio_controls;
      LinearLayout layoutAudioControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioControls == null) {
        break missingId;
      }

      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      // The lookup is generic, so its result is cast to the local's type; a view that has this id
      // but a different class fails with ClassCastException rather than the missing-view error.
      id = R.id.layout_polish;
      com.google.android.material.card.MaterialCardView layoutPolish = ViewBindings.findChildViewById(rootView, id);
      if (layoutPolish == null) {
        break missingId;
      }

      id = R.id.layout_summary;
      com.google.android.material.card.MaterialCardView layoutSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummary == null) {
        break missingId;
      }

      id = R.id.layout_transcription;
      com.google.android.material.card.MaterialCardView layoutTranscription = ViewBindings.findChildViewById(rootView, id);
      if (layoutTranscription == null) {
        break missingId;
      }

      id = R.id.ll_chapters_container;
      LinearLayout llChaptersContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChaptersContainer == null) {
        break missingId;
      }

      id = R.id.section_chapters;
      LinearLayout sectionChapters = ViewBindings.findChildViewById(rootView, id);
      if (sectionChapters == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // ActivityMembershipBinding uses the same toolbar id; each bind searches only its own root,
      // so the shared name does not mix the two screens.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_chapter_count;
      TextView tvChapterCount = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterCount == null) {
        break missingId;
      }

      id = R.id.tv_content_type;
      TextView tvContentType = ViewBindings.findChildViewById(rootView, id);
      if (tvContentType == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_polish_content;
      TextView tvPolishContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPolishContent == null) {
        break missingId;
      }

      id = R.id.tv_polish_empty;
      TextView tvPolishEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPolishEmpty == null) {
        break missingId;
      }

      id = R.id.tv_summary_content;
      TextView tvSummaryContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryContent == null) {
        break missingId;
      }

      id = R.id.tv_summary_empty;
      TextView tvSummaryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryEmpty == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_transcription_content;
      TextView tvTranscriptionContent = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscriptionContent == null) {
        break missingId;
      }

      id = R.id.tv_transcription_empty;
      TextView tvTranscriptionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscriptionEmpty == null) {
        break missingId;
      }

      // This is the last required view; once it is found, control leaves the chain of checks and
      // builds the binding.
      id = R.id.tv_transcription_translated;
      TextView tvTranscriptionTranslated = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscriptionTranslated == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, after every child
      // lookup has already passed. The argument order must match the constructor exactly, because
      // many parameters share a type and a swap would still compile.
      return new ActivityMaterialDetailBinding((CoordinatorLayout) rootView, btnCopySummary,
          btnCopyTranscription, btnExportAss, btnExportSrt, btnOptimizeSubtitle, btnPlayAudio,
          btnPolishRequest, btnReprocess, btnShare, btnTranscribeAudio, btnTranslateTranscription,
          ivContentType, layoutAudioControls, layoutEmptyState, layoutPolish, layoutSummary,
          layoutTranscription, llChaptersContainer, sectionChapters, tabs, toolbar, tvChapterCount,
          tvContentType, tvDate, tvDuration, tvFileSize, tvPolishContent, tvPolishEmpty,
          tvSummaryContent, tvSummaryEmpty, tvTag, tvTitle, tvTranscriptionContent,
          tvTranscriptionEmpty, tvTranscriptionTranslated);
    }
    // Reached only through a break. getResourceName turns the int id into package:type/entry form,
    // so a layout missing the title view gives a name ending in :id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is attached to the exception, so the failure shows which required view the
    // layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
