/*
 * Gives activity code typed references to the views of the activity_ai_image_talk layout so it
 * needs no lookups of its own. A caller gets an instance from either inflate method, which
 * inflates the layout and passes the result to bind, or calls bind directly on a tree that is
 * already inflated. bind finds every required child by ID in a fixed order and hands them all to
 * the private constructor, so an instance exists only when each lookup succeeded. The instance
 * keeps no other state, and getRoot returns the same view that bind received.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Instances are immutable: all fields are final and set once by the constructor, so the references
 * never change after bind returns.
 */
public final class ActivityAiImageTalkBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete
   * NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnGenerate;

  @NonNull
  public final Button btnPickRefVideo;

  @NonNull
  public final CheckBox cbSubtitle;

  @NonNull
  public final EditText etDuration;

  @NonNull
  public final EditText etScript;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView ivImagePreview;

  @NonNull
  public final LinearLayout layoutArtifacts;

  @NonNull
  public final LinearLayout layoutArtifactsList;

  @NonNull
  public final LinearLayout layoutDuration;

  @NonNull
  public final LinearLayout layoutEngineSwitch;

  @NonNull
  public final LinearLayout layoutPromptWizard;

  @NonNull
  public final LinearLayout layoutRefVideo;

  @NonNull
  public final LinearLayout layoutResolution;

  @NonNull
  public final LinearLayout layoutSceneImage;

  @NonNull
  public final LinearLayout layoutSceneText;

  @NonNull
  public final LinearLayout layoutScript;

  @NonNull
  public final LinearLayout layoutTabs;

  @NonNull
  public final LinearLayout layoutVoiceSubtitle;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ConstraintLayout found by ID inside the tree; it is a different view from rootView, which is
   * the NestedScrollView at the top.
   */
  @NonNull
  public final ConstraintLayout rootContent;

  @NonNull
  public final Spinner spVoice;

  @NonNull
  public final TextView tabTalkVideo;

  @NonNull
  public final TextView tabTextImageVideo;

  @NonNull
  public final TextView tabTextVideo;

  @NonNull
  public final TextView tvAiSynthesisNotice;

  @NonNull
  public final TextView tvArtifactsEmpty;

  @NonNull
  public final TextView tvArtifactsOpenAll;

  @NonNull
  public final TextView tvEngineCloud;

  @NonNull
  public final TextView tvEngineLocal;

  @NonNull
  public final TextView tvImageStatus;

  @NonNull
  public final TextView tvInputMode;

  /**
   * Typed as Button, unlike the other tv-prefixed fields, so callers get the Button API here and
   * the lookup in bind expects a Button at this ID.
   */
  @NonNull
  public final Button tvPromptWizard;

  @NonNull
  public final TextView tvPromptWizardLabel;

  @NonNull
  public final TextView tvRatio169;

  @NonNull
  public final TextView tvRatio916;

  @NonNull
  public final TextView tvRefVideoStatus;

  @NonNull
  public final TextView tvRes1080p;

  @NonNull
  public final TextView tvRes480p;

  @NonNull
  public final TextView tvRes720p;

  @NonNull
  public final TextView tvSceneAnimateAnyone;

  @NonNull
  public final TextView tvSceneBasic;

  @NonNull
  public final TextView tvSceneFaceSwap;

  @NonNull
  public final TextView tvSceneTextBasic;

  @NonNull
  public final TextView tvSceneTextStyle;

  /**
   * Private, so bind is the only caller and every argument has already passed a null check; the
   * parameter order must match the argument order in bind's constructor call, because many
   * parameters share a type and a swap would still compile.
   */
  private ActivityAiImageTalkBinding(@NonNull NestedScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnGenerate, @NonNull Button btnPickRefVideo, @NonNull CheckBox cbSubtitle,
      @NonNull EditText etDuration, @NonNull EditText etScript, @NonNull LinearLayout header,
      @NonNull ImageView ivImagePreview, @NonNull LinearLayout layoutArtifacts,
      @NonNull LinearLayout layoutArtifactsList, @NonNull LinearLayout layoutDuration,
      @NonNull LinearLayout layoutEngineSwitch, @NonNull LinearLayout layoutPromptWizard,
      @NonNull LinearLayout layoutRefVideo, @NonNull LinearLayout layoutResolution,
      @NonNull LinearLayout layoutSceneImage, @NonNull LinearLayout layoutSceneText,
      @NonNull LinearLayout layoutScript, @NonNull LinearLayout layoutTabs,
      @NonNull LinearLayout layoutVoiceSubtitle, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout rootContent, @NonNull Spinner spVoice,
      @NonNull TextView tabTalkVideo, @NonNull TextView tabTextImageVideo,
      @NonNull TextView tabTextVideo, @NonNull TextView tvAiSynthesisNotice,
      @NonNull TextView tvArtifactsEmpty, @NonNull TextView tvArtifactsOpenAll,
      @NonNull TextView tvEngineCloud, @NonNull TextView tvEngineLocal,
      @NonNull TextView tvImageStatus, @NonNull TextView tvInputMode,
      @NonNull Button tvPromptWizard, @NonNull TextView tvPromptWizardLabel,
      @NonNull TextView tvRatio169, @NonNull TextView tvRatio916,
      @NonNull TextView tvRefVideoStatus, @NonNull TextView tvRes1080p,
      @NonNull TextView tvRes480p, @NonNull TextView tvRes720p,
      @NonNull TextView tvSceneAnimateAnyone, @NonNull TextView tvSceneBasic,
      @NonNull TextView tvSceneFaceSwap, @NonNull TextView tvSceneTextBasic,
      @NonNull TextView tvSceneTextStyle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnGenerate = btnGenerate;
    this.btnPickRefVideo = btnPickRefVideo;
    this.cbSubtitle = cbSubtitle;
    this.etDuration = etDuration;
    this.etScript = etScript;
    this.header = header;
    this.ivImagePreview = ivImagePreview;
    this.layoutArtifacts = layoutArtifacts;
    this.layoutArtifactsList = layoutArtifactsList;
    this.layoutDuration = layoutDuration;
    this.layoutEngineSwitch = layoutEngineSwitch;
    this.layoutPromptWizard = layoutPromptWizard;
    this.layoutRefVideo = layoutRefVideo;
    this.layoutResolution = layoutResolution;
    this.layoutSceneImage = layoutSceneImage;
    this.layoutSceneText = layoutSceneText;
    this.layoutScript = layoutScript;
    this.layoutTabs = layoutTabs;
    this.layoutVoiceSubtitle = layoutVoiceSubtitle;
    this.progressBar = progressBar;
    this.rootContent = rootContent;
    this.spVoice = spVoice;
    this.tabTalkVideo = tabTalkVideo;
    this.tabTextImageVideo = tabTextImageVideo;
    this.tabTextVideo = tabTextVideo;
    this.tvAiSynthesisNotice = tvAiSynthesisNotice;
    this.tvArtifactsEmpty = tvArtifactsEmpty;
    this.tvArtifactsOpenAll = tvArtifactsOpenAll;
    this.tvEngineCloud = tvEngineCloud;
    this.tvEngineLocal = tvEngineLocal;
    this.tvImageStatus = tvImageStatus;
    this.tvInputMode = tvInputMode;
    this.tvPromptWizard = tvPromptWizard;
    this.tvPromptWizardLabel = tvPromptWizardLabel;
    this.tvRatio169 = tvRatio169;
    this.tvRatio916 = tvRatio916;
    this.tvRefVideoStatus = tvRefVideoStatus;
    this.tvRes1080p = tvRes1080p;
    this.tvRes480p = tvRes480p;
    this.tvRes720p = tvRes720p;
    this.tvSceneAnimateAnyone = tvSceneAnimateAnyone;
    this.tvSceneBasic = tvSceneBasic;
    this.tvSceneFaceSwap = tvSceneFaceSwap;
    this.tvSceneTextBasic = tvSceneTextBasic;
    this.tvSceneTextStyle = tvSceneTextStyle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // The NestedScrollView that was passed to bind; this is the view an activity hands to
    // setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityAiImageTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiImageTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build matching layout params, but attachToRoot is
    // always false here; attaching is done separately below so the inflated root, not the parent,
    // is what reaches bind.
    View root = inflater.inflate(R.layout.activity_ai_image_talk, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException at this call.
      parent.addView(root);
    }
    // Any missing child in the freshly inflated tree makes bind throw, so this method either
    // returns a complete binding or fails.
    return bind(root);
  }

  @NonNull
  public static ActivityAiImageTalkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup leaves this labeled block early, so the code after the block runs only on
    // failure; a full pass returns from inside the block.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still names the view that
      // failed. For example, if btn_back is found but btn_generate is not, the block exits while
      // id holds R.id.btn_generate, and the error names that ID.
      id = R.id.btn_back;
      // Searches the subtree under rootView for the ID and returns null when nothing matches; the
      // generic return type is inferred from the variable, so the view at this ID must really be
      // an ImageView.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_generate;
      Button btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_pick_ref_video;
      Button btnPickRefVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPickRefVideo == null) {
        break missingId;
      }

      // Checks run in this fixed order, so when several views are missing only the first one in
      // this sequence is reported.
      id = R.id.cb_subtitle;
      CheckBox cbSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cbSubtitle == null) {
        break missingId;
      }

      id = R.id.et_duration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.et_script;
      EditText etScript = ViewBindings.findChildViewById(rootView, id);
      if (etScript == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iv_image_preview;
      ImageView ivImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivImagePreview == null) {
        break missingId;
      }

      id = R.id.layout_artifacts;
      LinearLayout layoutArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutArtifacts == null) {
        break missingId;
      }

      id = R.id.layout_artifacts_list;
      LinearLayout layoutArtifactsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutArtifactsList == null) {
        break missingId;
      }

      id = R.id.layout_duration;
      LinearLayout layoutDuration = ViewBindings.findChildViewById(rootView, id);
      if (layoutDuration == null) {
        break missingId;
      }

      id = R.id.layout_engine_switch;
      LinearLayout layoutEngineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutEngineSwitch == null) {
        break missingId;
      }

      id = R.id.layout_prompt_wizard;
      LinearLayout layoutPromptWizard = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromptWizard == null) {
        break missingId;
      }

      id = R.id.layout_ref_video;
      LinearLayout layoutRefVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefVideo == null) {
        break missingId;
      }

      id = R.id.layout_resolution;
      LinearLayout layoutResolution = ViewBindings.findChildViewById(rootView, id);
      if (layoutResolution == null) {
        break missingId;
      }

      id = R.id.layout_scene_image;
      LinearLayout layoutSceneImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutSceneImage == null) {
        break missingId;
      }

      id = R.id.layout_scene_text;
      LinearLayout layoutSceneText = ViewBindings.findChildViewById(rootView, id);
      if (layoutSceneText == null) {
        break missingId;
      }

      id = R.id.layout_script;
      LinearLayout layoutScript = ViewBindings.findChildViewById(rootView, id);
      if (layoutScript == null) {
        break missingId;
      }

      id = R.id.layout_tabs;
      LinearLayout layoutTabs = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabs == null) {
        break missingId;
      }

      id = R.id.layout_voice_subtitle;
      LinearLayout layoutVoiceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoiceSubtitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_content;
      // Found by ID like the other children even though its name echoes the root; a layout without
      // a root_content ID fails here.
      ConstraintLayout rootContent = ViewBindings.findChildViewById(rootView, id);
      if (rootContent == null) {
        break missingId;
      }

      id = R.id.sp_voice;
      Spinner spVoice = ViewBindings.findChildViewById(rootView, id);
      if (spVoice == null) {
        break missingId;
      }

      id = R.id.tab_talk_video;
      TextView tabTalkVideo = ViewBindings.findChildViewById(rootView, id);
      if (tabTalkVideo == null) {
        break missingId;
      }

      id = R.id.tab_text_image_video;
      TextView tabTextImageVideo = ViewBindings.findChildViewById(rootView, id);
      if (tabTextImageVideo == null) {
        break missingId;
      }

      id = R.id.tab_text_video;
      TextView tabTextVideo = ViewBindings.findChildViewById(rootView, id);
      if (tabTextVideo == null) {
        break missingId;
      }

      id = R.id.tv_ai_synthesis_notice;
      TextView tvAiSynthesisNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvAiSynthesisNotice == null) {
        break missingId;
      }

      id = R.id.tv_artifacts_empty;
      TextView tvArtifactsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvArtifactsEmpty == null) {
        break missingId;
      }

      id = R.id.tv_artifacts_open_all;
      TextView tvArtifactsOpenAll = ViewBindings.findChildViewById(rootView, id);
      if (tvArtifactsOpenAll == null) {
        break missingId;
      }

      id = R.id.tv_engine_cloud;
      TextView tvEngineCloud = ViewBindings.findChildViewById(rootView, id);
      if (tvEngineCloud == null) {
        break missingId;
      }

      id = R.id.tv_engine_local;
      TextView tvEngineLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvEngineLocal == null) {
        break missingId;
      }

      id = R.id.tv_image_status;
      TextView tvImageStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvImageStatus == null) {
        break missingId;
      }

      id = R.id.tv_input_mode;
      TextView tvInputMode = ViewBindings.findChildViewById(rootView, id);
      if (tvInputMode == null) {
        break missingId;
      }

      id = R.id.tv_prompt_wizard;
      // The variable type decides the expected class, so the view at tv_prompt_wizard must be a
      // Button even though its name follows the TextView pattern.
      Button tvPromptWizard = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptWizard == null) {
        break missingId;
      }

      id = R.id.tv_prompt_wizard_label;
      TextView tvPromptWizardLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptWizardLabel == null) {
        break missingId;
      }

      id = R.id.tv_ratio_169;
      TextView tvRatio169 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio169 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_916;
      TextView tvRatio916 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio916 == null) {
        break missingId;
      }

      id = R.id.tv_ref_video_status;
      TextView tvRefVideoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRefVideoStatus == null) {
        break missingId;
      }

      id = R.id.tv_res_1080p;
      TextView tvRes1080p = ViewBindings.findChildViewById(rootView, id);
      if (tvRes1080p == null) {
        break missingId;
      }

      id = R.id.tv_res_480p;
      TextView tvRes480p = ViewBindings.findChildViewById(rootView, id);
      if (tvRes480p == null) {
        break missingId;
      }

      id = R.id.tv_res_720p;
      TextView tvRes720p = ViewBindings.findChildViewById(rootView, id);
      if (tvRes720p == null) {
        break missingId;
      }

      id = R.id.tv_scene_animate_anyone;
      TextView tvSceneAnimateAnyone = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneAnimateAnyone == null) {
        break missingId;
      }

      id = R.id.tv_scene_basic;
      TextView tvSceneBasic = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneBasic == null) {
        break missingId;
      }

      id = R.id.tv_scene_face_swap;
      TextView tvSceneFaceSwap = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneFaceSwap == null) {
        break missingId;
      }

      id = R.id.tv_scene_text_basic;
      TextView tvSceneTextBasic = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneTextBasic == null) {
        break missingId;
      }

      id = R.id.tv_scene_text_style;
      TextView tvSceneTextStyle = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneTextStyle == null) {
        break missingId;
      }

      // Reached only when all lookups above returned non-null; the cast to NestedScrollView is the
      // last point where this method can fail.
      return new ActivityAiImageTalkBinding((NestedScrollView) rootView, btnBack, btnGenerate,
          btnPickRefVideo, cbSubtitle, etDuration, etScript, header, ivImagePreview,
          layoutArtifacts, layoutArtifactsList, layoutDuration, layoutEngineSwitch,
          layoutPromptWizard, layoutRefVideo, layoutResolution, layoutSceneImage, layoutSceneText,
          layoutScript, layoutTabs, layoutVoiceSubtitle, progressBar, rootContent, spVoice,
          tabTalkVideo, tabTextImageVideo, tabTextVideo, tvAiSynthesisNotice, tvArtifactsEmpty,
          tvArtifactsOpenAll, tvEngineCloud, tvEngineLocal, tvImageStatus, tvInputMode,
          tvPromptWizard, tvPromptWizardLabel, tvRatio169, tvRatio916, tvRefVideoStatus,
          tvRes1080p, tvRes480p, tvRes720p, tvSceneAnimateAnyone, tvSceneBasic, tvSceneFaceSwap,
          tvSceneTextBasic, tvSceneTextStyle);
    }
    // Turns the numeric ID into a readable name of the form package:id/entry, for example ending
    // in id/btn_generate, so the message shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull contract on bind; callers learn
    // of a mismatch between this class and the layout as soon as they bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
