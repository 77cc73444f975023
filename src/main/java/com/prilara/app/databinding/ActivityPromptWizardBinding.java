/*
 * Gives typed, non-null references to every view the prompt wizard layout must contain, so callers
 * use fields instead of repeated ID lookups. Both inflate overloads turn
 * R.layout.activity_prompt_wizard into a view tree and pass its root to bind. bind looks up
 * thirty-three views by ID in a fixed order and throws on the first one it cannot find. Only bind
 * calls the private constructor, so an instance exists only when every lookup succeeded and the
 * root is a LinearLayout; all fields are final and set once.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.prilara.app.R;

/**
 * Meets the ViewBinding contract by returning the LinearLayout root from getRoot; an instance
 * never changes after bind builds it.
 */
public final class ActivityPromptWizardBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and reachable only through getRoot, which narrows the
   * return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApply;

  /**
   * Typed as ImageView rather than Button, so Button-only members such as setText are not
   * available on it without a cast, though it still accepts click listeners like any View.
   */
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final Button btnNext;

  /**
   * btnNextScene and btnPrevScene are separate Buttons from btnNext and btnPrev; nothing in this
   * class connects either pair to scenePager or to each other, so callers wire what each one does.
   */
  @NonNull
  public final Button btnNextScene;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button btnPrevScene;

  /**
   * The only EditText among the fields, so it is the only free-text input this binding exposes.
   */
  @NonNull
  public final EditText etFinalScript;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ViewPager2 shows nothing until the caller gives it an adapter; this class only hands over
   * the widget.
   */
  @NonNull
  public final ViewPager2 scenePager;

  /**
   * None of the three Spinners gets an adapter or selection here; any entries they show come from
   * the layout resource or from the caller.
   */
  @NonNull
  public final Spinner spinnerCountry;

  @NonNull
  public final Spinner spinnerLanguage;

  @NonNull
  public final Spinner spinnerVideoType;

  /**
   * step1Container, step1Indicator and step1Label form one group, and the step2 and step3 fields
   * repeat it with the same three types: a LinearLayout, a plain View and a TextView.
   */
  @NonNull
  public final LinearLayout step1Container;

  /**
   * Declared as plain View, so only generic View members such as background or visibility are
   * reachable without a cast.
   */
  @NonNull
  public final View step1Indicator;

  @NonNull
  public final TextView step1Label;

  @NonNull
  public final LinearLayout step2Container;

  @NonNull
  public final View step2Indicator;

  @NonNull
  public final TextView step2Label;

  @NonNull
  public final LinearLayout step3Container;

  @NonNull
  public final View step3Indicator;

  @NonNull
  public final TextView step3Label;

  /**
   * The remaining fields are all TextViews; this class never writes their text, it only passes on
   * the references that bind found.
   */
  @NonNull
  public final TextView tvCoreSellingPoints;

  @NonNull
  public final TextView tvProductCategory;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvSceneIndicator;

  @NonNull
  public final TextView tvScriptLength;

  @NonNull
  public final TextView tvSummaryActions;

  @NonNull
  public final TextView tvSummaryCamera;

  @NonNull
  public final TextView tvSummaryLighting;

  @NonNull
  public final TextView tvSummaryPersona;

  @NonNull
  public final TextView tvSummaryStyles;

  @NonNull
  public final TextView tvSummaryTitle;

  @NonNull
  public final TextView tvTargetAudience;

  private ActivityPromptWizardBinding(@NonNull LinearLayout rootView, @NonNull Button btnApply,
      @NonNull ImageView btnClose, @NonNull Button btnNext, @NonNull Button btnNextScene,
      @NonNull Button btnPrev, @NonNull Button btnPrevScene, @NonNull EditText etFinalScript,
      @NonNull ProgressBar progressBar, @NonNull ViewPager2 scenePager,
      @NonNull Spinner spinnerCountry, @NonNull Spinner spinnerLanguage,
      @NonNull Spinner spinnerVideoType, @NonNull LinearLayout step1Container,
      @NonNull View step1Indicator, @NonNull TextView step1Label, @NonNull LinearLayout step2Container,
      @NonNull View step2Indicator, @NonNull TextView step2Label, @NonNull LinearLayout step3Container,
      @NonNull View step3Indicator, @NonNull TextView step3Label, @NonNull TextView tvCoreSellingPoints,
      @NonNull TextView tvProductCategory, @NonNull TextView tvProductName,
      @NonNull TextView tvSceneIndicator, @NonNull TextView tvScriptLength,
      @NonNull TextView tvSummaryActions, @NonNull TextView tvSummaryCamera,
      @NonNull TextView tvSummaryLighting, @NonNull TextView tvSummaryPersona,
      @NonNull TextView tvSummaryStyles, @NonNull TextView tvSummaryTitle,
      @NonNull TextView tvTargetAudience) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.btnNextScene = btnNextScene;
    this.btnPrev = btnPrev;
    this.btnPrevScene = btnPrevScene;
    this.etFinalScript = etFinalScript;
    this.progressBar = progressBar;
    this.scenePager = scenePager;
    this.spinnerCountry = spinnerCountry;
    this.spinnerLanguage = spinnerLanguage;
    this.spinnerVideoType = spinnerVideoType;
    this.step1Container = step1Container;
    this.step1Indicator = step1Indicator;
    this.step1Label = step1Label;
    this.step2Container = step2Container;
    this.step2Indicator = step2Indicator;
    this.step2Label = step2Label;
    this.step3Container = step3Container;
    this.step3Indicator = step3Indicator;
    this.step3Label = step3Label;
    this.tvCoreSellingPoints = tvCoreSellingPoints;
    this.tvProductCategory = tvProductCategory;
    this.tvProductName = tvProductName;
    this.tvSceneIndicator = tvSceneIndicator;
    this.tvScriptLength = tvScriptLength;
    this.tvSummaryActions = tvSummaryActions;
    this.tvSummaryCamera = tvSummaryCamera;
    this.tvSummaryLighting = tvSummaryLighting;
    this.tvSummaryPersona = tvSummaryPersona;
    this.tvSummaryStyles = tvSummaryStyles;
    this.tvSummaryTitle = tvSummaryTitle;
    this.tvTargetAudience = tvTargetAudience;
  }

  /**
   * Returns the same object on every call; it is the view an activity or parent container would
   * display.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container;
   * use the three-argument form when a parent is known.
   */
  @NonNull
  public static ActivityPromptWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static ActivityPromptWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while saying false lets LayoutInflater build the root's layout params from
    // the parent's type without adding it yet; adding happens in the next step only if asked.
    View root = inflater.inflate(R.layout.activity_prompt_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the tree has already been inflated and
    // possibly added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, not only ones from inflate; it searches the descendants of
   * rootView for each ID.
   */
  @NonNull
  public static ActivityPromptWizardBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it still holds the last ID tried after a break, which
    // is the ID that failed.
    int id;
    // Each lookup sets id first and breaks out on null, so control reaches the throw below only
    // when some view is absent, and the return inside the block is reached only when none are.
    missingId: {
      // Lookups run in this fixed order and stop at the first absence; if btn_apply and btn_close
      // are found but btn_next is not, id equals R.id.btn_next at the break and that is the only
      // ID reported.
      id = R.id.btn_apply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_next_scene;
      Button btnNextScene = ViewBindings.findChildViewById(rootView, id);
      if (btnNextScene == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btn_prev_scene;
      Button btnPrevScene = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevScene == null) {
        break missingId;
      }

      id = R.id.et_final_script;
      EditText etFinalScript = ViewBindings.findChildViewById(rootView, id);
      if (etFinalScript == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scene_pager;
      ViewPager2 scenePager = ViewBindings.findChildViewById(rootView, id);
      if (scenePager == null) {
        break missingId;
      }

      id = R.id.spinner_country;
      Spinner spinnerCountry = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountry == null) {
        break missingId;
      }

      id = R.id.spinner_language;
      Spinner spinnerLanguage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLanguage == null) {
        break missingId;
      }

      id = R.id.spinner_video_type;
      Spinner spinnerVideoType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVideoType == null) {
        break missingId;
      }

      id = R.id.step1_container;
      LinearLayout step1Container = ViewBindings.findChildViewById(rootView, id);
      if (step1Container == null) {
        break missingId;
      }

      id = R.id.step1_indicator;
      View step1Indicator = ViewBindings.findChildViewById(rootView, id);
      if (step1Indicator == null) {
        break missingId;
      }

      id = R.id.step1_label;
      TextView step1Label = ViewBindings.findChildViewById(rootView, id);
      if (step1Label == null) {
        break missingId;
      }

      id = R.id.step2_container;
      LinearLayout step2Container = ViewBindings.findChildViewById(rootView, id);
      if (step2Container == null) {
        break missingId;
      }

      id = R.id.step2_indicator;
      View step2Indicator = ViewBindings.findChildViewById(rootView, id);
      if (step2Indicator == null) {
        break missingId;
      }

      id = R.id.step2_label;
      TextView step2Label = ViewBindings.findChildViewById(rootView, id);
      if (step2Label == null) {
        break missingId;
      }

      id = R.id.step3_container;
      LinearLayout step3Container = ViewBindings.findChildViewById(rootView, id);
      if (step3Container == null) {
        break missingId;
      }

      id = R.id.step3_indicator;
      View step3Indicator = ViewBindings.findChildViewById(rootView, id);
      if (step3Indicator == null) {
        break missingId;
      }

      id = R.id.step3_label;
      TextView step3Label = ViewBindings.findChildViewById(rootView, id);
      if (step3Label == null) {
        break missingId;
      }

      id = R.id.tv_core_selling_points;
      TextView tvCoreSellingPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreSellingPoints == null) {
        break missingId;
      }

      id = R.id.tv_product_category;
      TextView tvProductCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvProductCategory == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_scene_indicator;
      TextView tvSceneIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneIndicator == null) {
        break missingId;
      }

      id = R.id.tv_script_length;
      TextView tvScriptLength = ViewBindings.findChildViewById(rootView, id);
      if (tvScriptLength == null) {
        break missingId;
      }

      id = R.id.tv_summary_actions;
      TextView tvSummaryActions = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryActions == null) {
        break missingId;
      }

      id = R.id.tv_summary_camera;
      TextView tvSummaryCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryCamera == null) {
        break missingId;
      }

      id = R.id.tv_summary_lighting;
      TextView tvSummaryLighting = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLighting == null) {
        break missingId;
      }

      id = R.id.tv_summary_persona;
      TextView tvSummaryPersona = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryPersona == null) {
        break missingId;
      }

      id = R.id.tv_summary_styles;
      TextView tvSummaryStyles = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryStyles == null) {
        break missingId;
      }

      id = R.id.tv_summary_title;
      TextView tvSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTitle == null) {
        break missingId;
      }

      id = R.id.tv_target_audience;
      TextView tvTargetAudience = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetAudience == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the tree is not a LinearLayout, even
      // when every child view was found.
      return new ActivityPromptWizardBinding((LinearLayout) rootView, btnApply, btnClose, btnNext,
          btnNextScene, btnPrev, btnPrevScene, etFinalScript, progressBar, scenePager,
          spinnerCountry, spinnerLanguage, spinnerVideoType, step1Container, step1Indicator,
          step1Label, step2Container, step2Indicator, step2Label, step3Container, step3Indicator,
          step3Label, tvCoreSellingPoints, tvProductCategory, tvProductName, tvSceneIndicator,
          tvScriptLength, tvSummaryActions, tvSummaryCamera, tvSummaryLighting, tvSummaryPersona,
          tvSummaryStyles, tvSummaryTitle, tvTargetAudience);
    }
    // Turns the numeric ID into its resource name in the package:type/entry form, so the message
    // ends with something like id/btn_next instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the name, not a null return, so callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
