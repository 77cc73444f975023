/*
 * Wraps the view tree of the fragment_creation layout so callers reach its 38 named child views
 * through typed final fields instead of repeated lookups. Callers either use one of the two
 * inflate methods, which hand the new root to bind, or pass an already inflated root straight to
 * bind. bind looks up every child by resource ID in a fixed order and builds the instance only
 * when all are found; otherwise it throws, naming the first missing ID. The resulting object only
 * holds references, so it shares the views with the hierarchy and keeps that hierarchy reachable
 * for as long as it is held.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.prilara.app.R;

import nl.dionsegijn.konfetti.xml.KonfettiView;

/**
 * Implements ViewBinding so generic code can call getRoot. The class is final and its constructor
 * private, so bind is the one way to obtain an instance.
 */
public final class FragmentCreationBinding implements ViewBinding {
  /**
   * Kept as its concrete CoordinatorLayout type. bind casts the incoming View to it, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field below is final and set once from bind's lookups. bind throws before
   * construction when any lookup returns null, so none of them is null on a constructed binding,
   * which the NonNull annotations reflect.
   */
  @NonNull
  public final MaterialButton btnAudioTranscribe;

  @NonNull
  public final MaterialButton btnBackToRecord;

  @NonNull
  public final MaterialButton btnBuf15;

  @NonNull
  public final MaterialButton btnBuf30;

  @NonNull
  public final MaterialButton btnBuf60;

  @NonNull
  public final MaterialButton btnClearDataset;

  @NonNull
  public final MaterialButton btnDatasetCaptureOnly;

  @NonNull
  public final MaterialButton btnDatasetCaptureUpload;

  @NonNull
  public final MaterialButton btnEffectSelection;

  @NonNull
  public final MaterialButton btnGoHighlight;

  @NonNull
  public final MaterialButton btnPlayVideo;

  @NonNull
  public final MaterialButton btnQualityBalanced;

  @NonNull
  public final MaterialButton btnQualityHd;

  @NonNull
  public final MaterialButton btnQualityPower;

  @NonNull
  public final MaterialButton btnSaveToPc;

  @NonNull
  public final MaterialButton btnStartRecording;

  @NonNull
  public final MaterialButton btnTtsManagement;

  @NonNull
  public final MaterialButton btnVideoTranscribe;

  @NonNull
  public final MaterialButton btnViewHighlights;

  @NonNull
  public final MaterialButton btnVoiceSelection;

  @NonNull
  public final CardView cardRecordingResult;

  @NonNull
  public final MaterialButtonToggleGroup groupBuffer;

  @NonNull
  public final MaterialButtonToggleGroup groupQuality;

  @NonNull
  public final ImageView ivRecordingIcon;

  @NonNull
  public final ImageView ivVideoThumbnail;

  /**
   * Comes from the konfetti library rather than the Android framework; bind finds it by ID like
   * any other child.
   */
  @NonNull
  public final KonfettiView konfettiView;

  @NonNull
  public final LinearLayout rowStatus;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Spinner spinnerCurrentGame;

  @NonNull
  public final Spinner spinnerSampleStep;

  @NonNull
  public final SwitchCompat switchOcr;

  @NonNull
  public final TextView tvHighlightCount;

  @NonNull
  public final TextView tvManualMarks;

  @NonNull
  public final TextView tvRecordingStatus;

  @NonNull
  public final TextView tvStateExports;

  @NonNull
  public final TextView tvStateRecording;

  @NonNull
  public final TextView tvStateTriggers;

  @NonNull
  public final TextView tvVideoDuration;

  /**
   * Only stores the references in the order bind passes them. No checks happen here because bind
   * has already rejected any null. Adding a view means adding a field, a parameter and a matching
   * lookup in bind. Keep the argument order aligned, since many parameters share a type and a
   * swapped pair would still compile.
   */
  private FragmentCreationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnAudioTranscribe, @NonNull MaterialButton btnBackToRecord,
      @NonNull MaterialButton btnBuf15, @NonNull MaterialButton btnBuf30,
      @NonNull MaterialButton btnBuf60, @NonNull MaterialButton btnClearDataset,
      @NonNull MaterialButton btnDatasetCaptureOnly,
      @NonNull MaterialButton btnDatasetCaptureUpload, @NonNull MaterialButton btnEffectSelection,
      @NonNull MaterialButton btnGoHighlight, @NonNull MaterialButton btnPlayVideo,
      @NonNull MaterialButton btnQualityBalanced, @NonNull MaterialButton btnQualityHd,
      @NonNull MaterialButton btnQualityPower, @NonNull MaterialButton btnSaveToPc,
      @NonNull MaterialButton btnStartRecording, @NonNull MaterialButton btnTtsManagement,
      @NonNull MaterialButton btnVideoTranscribe, @NonNull MaterialButton btnViewHighlights,
      @NonNull MaterialButton btnVoiceSelection, @NonNull CardView cardRecordingResult,
      @NonNull MaterialButtonToggleGroup groupBuffer,
      @NonNull MaterialButtonToggleGroup groupQuality, @NonNull ImageView ivRecordingIcon,
      @NonNull ImageView ivVideoThumbnail, @NonNull KonfettiView konfettiView,
      @NonNull LinearLayout rowStatus, @NonNull NestedScrollView scrollView,
      @NonNull Spinner spinnerCurrentGame, @NonNull Spinner spinnerSampleStep,
      @NonNull SwitchCompat switchOcr, @NonNull TextView tvHighlightCount,
      @NonNull TextView tvManualMarks, @NonNull TextView tvRecordingStatus,
      @NonNull TextView tvStateExports, @NonNull TextView tvStateRecording,
      @NonNull TextView tvStateTriggers, @NonNull TextView tvVideoDuration) {
    this.rootView = rootView;
    this.btnAudioTranscribe = btnAudioTranscribe;
    this.btnBackToRecord = btnBackToRecord;
    this.btnBuf15 = btnBuf15;
    this.btnBuf30 = btnBuf30;
    this.btnBuf60 = btnBuf60;
    this.btnClearDataset = btnClearDataset;
    this.btnDatasetCaptureOnly = btnDatasetCaptureOnly;
    this.btnDatasetCaptureUpload = btnDatasetCaptureUpload;
    this.btnEffectSelection = btnEffectSelection;
    this.btnGoHighlight = btnGoHighlight;
    this.btnPlayVideo = btnPlayVideo;
    this.btnQualityBalanced = btnQualityBalanced;
    this.btnQualityHd = btnQualityHd;
    this.btnQualityPower = btnQualityPower;
    this.btnSaveToPc = btnSaveToPc;
    this.btnStartRecording = btnStartRecording;
    this.btnTtsManagement = btnTtsManagement;
    this.btnVideoTranscribe = btnVideoTranscribe;
    this.btnViewHighlights = btnViewHighlights;
    this.btnVoiceSelection = btnVoiceSelection;
    this.cardRecordingResult = cardRecordingResult;
    this.groupBuffer = groupBuffer;
    this.groupQuality = groupQuality;
    this.ivRecordingIcon = ivRecordingIcon;
    this.ivVideoThumbnail = ivVideoThumbnail;
    this.konfettiView = konfettiView;
    this.rowStatus = rowStatus;
    this.scrollView = scrollView;
    this.spinnerCurrentGame = spinnerCurrentGame;
    this.spinnerSampleStep = spinnerSampleStep;
    this.switchOcr = switchOcr;
    this.tvHighlightCount = tvHighlightCount;
    this.tvManualMarks = tvManualMarks;
    this.tvRecordingStatus = tvRecordingStatus;
    this.tvStateExports = tvStateExports;
    this.tvStateRecording = tvStateRecording;
    this.tvStateTriggers = tvStateTriggers;
    this.tvVideoDuration = tvVideoDuration;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers can use
   * coordinator-specific APIs without a cast; it returns the same object on each call.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout attributes from the XML are not resolved against
    // any container and nothing is attached. The caller must place getRoot into a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, since addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so LayoutInflater returns the new root itself
    // rather than the parent. A non-null parent still supplies the layout parameters, and
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with the root
    // already added to parent when attachToParent was true.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry the required IDs, whether it was just inflated or
   * inflated elsewhere. Each lookup searches rootView's children and their descendants.
   */
  @NonNull
  public static FragmentCreationBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed, for the error message below.
    int id;
    // The labeled block serves as a single early exit. Each failed lookup breaks to the code after
    // the block instead of repeating the throw 38 times, and the only normal way out is the return
    // at its end.
    missingId: {
      // Each step assigns id before its lookup; that order is what makes the reported ID match the
      // view that was missing. Lookups run in the listed order and stop at the first miss, so with
      // both btn_play_video and tv_video_duration absent, only btn_play_video is reported.
      id = R.id.btn_audio_transcribe;
      // findChildViewById returns a generic type inferred from the variable. A view that exists
      // under this ID but is not a MaterialButton fails with a ClassCastException at this
      // assignment rather than with the missing-view error.
      MaterialButton btnAudioTranscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTranscribe == null) {
        break missingId;
      }

      id = R.id.btn_back_to_record;
      MaterialButton btnBackToRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToRecord == null) {
        break missingId;
      }

      id = R.id.btn_buf_15;
      MaterialButton btnBuf15 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf15 == null) {
        break missingId;
      }

      id = R.id.btn_buf_30;
      MaterialButton btnBuf30 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf30 == null) {
        break missingId;
      }

      id = R.id.btn_buf_60;
      MaterialButton btnBuf60 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf60 == null) {
        break missingId;
      }

      id = R.id.btn_clear_dataset;
      MaterialButton btnClearDataset = ViewBindings.findChildViewById(rootView, id);
      if (btnClearDataset == null) {
        break missingId;
      }

      id = R.id.btn_dataset_capture_only;
      MaterialButton btnDatasetCaptureOnly = ViewBindings.findChildViewById(rootView, id);
      if (btnDatasetCaptureOnly == null) {
        break missingId;
      }

      id = R.id.btn_dataset_capture_upload;
      MaterialButton btnDatasetCaptureUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnDatasetCaptureUpload == null) {
        break missingId;
      }

      id = R.id.btn_effect_selection;
      MaterialButton btnEffectSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnEffectSelection == null) {
        break missingId;
      }

      id = R.id.btn_go_highlight;
      MaterialButton btnGoHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnGoHighlight == null) {
        break missingId;
      }

      id = R.id.btn_play_video;
      MaterialButton btnPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayVideo == null) {
        break missingId;
      }

      id = R.id.btn_quality_balanced;
      MaterialButton btnQualityBalanced = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityBalanced == null) {
        break missingId;
      }

      id = R.id.btn_quality_hd;
      MaterialButton btnQualityHd = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityHd == null) {
        break missingId;
      }

      id = R.id.btn_quality_power;
      MaterialButton btnQualityPower = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityPower == null) {
        break missingId;
      }

      id = R.id.btn_save_to_pc;
      MaterialButton btnSaveToPc = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveToPc == null) {
        break missingId;
      }

      id = R.id.btn_start_recording;
      MaterialButton btnStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecording == null) {
        break missingId;
      }

      id = R.id.btn_tts_management;
      MaterialButton btnTtsManagement = ViewBindings.findChildViewById(rootView, id);
      if (btnTtsManagement == null) {
        break missingId;
      }

      id = R.id.btn_video_transcribe;
      MaterialButton btnVideoTranscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoTranscribe == null) {
        break missingId;
      }

      id = R.id.btn_view_highlights;
      MaterialButton btnViewHighlights = ViewBindings.findChildViewById(rootView, id);
      if (btnViewHighlights == null) {
        break missingId;
      }

      id = R.id.btn_voice_selection;
      MaterialButton btnVoiceSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceSelection == null) {
        break missingId;
      }

      id = R.id.card_recording_result;
      CardView cardRecordingResult = ViewBindings.findChildViewById(rootView, id);
      if (cardRecordingResult == null) {
        break missingId;
      }

      id = R.id.group_buffer;
      // The same type rule holds for every lookup: a view with this ID must be a
      // MaterialButtonToggleGroup, not just any ViewGroup.
      MaterialButtonToggleGroup groupBuffer = ViewBindings.findChildViewById(rootView, id);
      if (groupBuffer == null) {
        break missingId;
      }

      id = R.id.group_quality;
      MaterialButtonToggleGroup groupQuality = ViewBindings.findChildViewById(rootView, id);
      if (groupQuality == null) {
        break missingId;
      }

      id = R.id.iv_recording_icon;
      ImageView ivRecordingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingIcon == null) {
        break missingId;
      }

      id = R.id.iv_video_thumbnail;
      ImageView ivVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.konfettiView;
      KonfettiView konfettiView = ViewBindings.findChildViewById(rootView, id);
      if (konfettiView == null) {
        break missingId;
      }

      id = R.id.row_status;
      LinearLayout rowStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowStatus == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.spinner_current_game;
      Spinner spinnerCurrentGame = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCurrentGame == null) {
        break missingId;
      }

      id = R.id.spinner_sample_step;
      Spinner spinnerSampleStep = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSampleStep == null) {
        break missingId;
      }

      id = R.id.switch_ocr;
      SwitchCompat switchOcr = ViewBindings.findChildViewById(rootView, id);
      if (switchOcr == null) {
        break missingId;
      }

      id = R.id.tv_highlight_count;
      TextView tvHighlightCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHighlightCount == null) {
        break missingId;
      }

      id = R.id.tv_manual_marks;
      TextView tvManualMarks = ViewBindings.findChildViewById(rootView, id);
      if (tvManualMarks == null) {
        break missingId;
      }

      id = R.id.tv_recording_status;
      TextView tvRecordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingStatus == null) {
        break missingId;
      }

      id = R.id.tv_state_exports;
      TextView tvStateExports = ViewBindings.findChildViewById(rootView, id);
      if (tvStateExports == null) {
        break missingId;
      }

      id = R.id.tv_state_recording;
      TextView tvStateRecording = ViewBindings.findChildViewById(rootView, id);
      if (tvStateRecording == null) {
        break missingId;
      }

      id = R.id.tv_state_triggers;
      TextView tvStateTriggers = ViewBindings.findChildViewById(rootView, id);
      if (tvStateTriggers == null) {
        break missingId;
      }

      id = R.id.tv_video_duration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      // Reached only when all 38 lookups succeed. The cast assumes the layout root is a
      // CoordinatorLayout, and the arguments must follow the constructor's parameter order
      // exactly.
      return new FragmentCreationBinding((CoordinatorLayout) rootView, btnAudioTranscribe,
          btnBackToRecord, btnBuf15, btnBuf30, btnBuf60, btnClearDataset, btnDatasetCaptureOnly,
          btnDatasetCaptureUpload, btnEffectSelection, btnGoHighlight, btnPlayVideo,
          btnQualityBalanced, btnQualityHd, btnQualityPower, btnSaveToPc, btnStartRecording,
          btnTtsManagement, btnVideoTranscribe, btnViewHighlights, btnVoiceSelection,
          cardRecordingResult, groupBuffer, groupQuality, ivRecordingIcon, ivVideoThumbnail,
          konfettiView, rowStatus, scrollView, spinnerCurrentGame, spinnerSampleStep, switchOcr,
          tvHighlightCount, tvManualMarks, tvRecordingStatus, tvStateExports, tvStateRecording,
          tvStateTriggers, tvVideoDuration);
    }
    // Runs only after a break. getResourceName turns the numeric ID into the full resource name in
    // the form package:id/entry, for example ending in id/btn_play_video when that button was the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than returning null, so callers never receive a
    // partially bound object. A failure here means the layout and this class disagree about which
    // views exist or where they sit under rootView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
