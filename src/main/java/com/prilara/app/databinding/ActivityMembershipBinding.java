/*
 * Holds typed references to the views of the activity_membership layout: three pay buttons, a plan
 * radio group with three options, a progress bar, six text views and a toolbar. The inflate
 * overloads build the view tree from the layout resource and pass its root to bind. bind looks up
 * every required child by id in a fixed order before calling the private constructor. An instance
 * therefore exists only when all fifteen views were found, so no public field is null; a missing
 * view ends bind with a NullPointerException naming its resource id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.prilara.app.R;

/**
 * Instances come only from bind; every field is final and fixed at construction.
 */
public final class ActivityMembershipBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnPayAlipay;

  @NonNull
  public final MaterialButton btnPayPaypal;

  @NonNull
  public final MaterialButton btnPayWechat;

  /**
   * planGroup and the three RadioButton fields are looked up separately by id; bind does not check
   * that the buttons sit inside the group.
   */
  @NonNull
  public final RadioGroup planGroup;

  @NonNull
  public final RadioButton planPro;

  @NonNull
  public final RadioButton planStandard;

  @NonNull
  public final RadioButton planTrial;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textMembershipAgreement;

  @NonNull
  public final TextView textMembershipStatus;

  @NonNull
  public final TextView textPaypalHint;

  @NonNull
  public final TextView textPlanProDesc;

  @NonNull
  public final TextView textPlanStandardDesc;

  @NonNull
  public final TextView textPlanTrialDesc;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private constructor that stores each argument unchanged, because the checks have already
   * happened in bind.
   */
  private ActivityMembershipBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnPayAlipay, @NonNull MaterialButton btnPayPaypal,
      @NonNull MaterialButton btnPayWechat, @NonNull RadioGroup planGroup,
      @NonNull RadioButton planPro, @NonNull RadioButton planStandard,
      @NonNull RadioButton planTrial, @NonNull ProgressBar progress,
      @NonNull TextView textMembershipAgreement, @NonNull TextView textMembershipStatus,
      @NonNull TextView textPaypalHint, @NonNull TextView textPlanProDesc,
      @NonNull TextView textPlanStandardDesc, @NonNull TextView textPlanTrialDesc,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnPayAlipay = btnPayAlipay;
    this.btnPayPaypal = btnPayPaypal;
    this.btnPayWechat = btnPayWechat;
    this.planGroup = planGroup;
    this.planPro = planPro;
    this.planStandard = planStandard;
    this.planTrial = planTrial;
    this.progress = progress;
    this.textMembershipAgreement = textMembershipAgreement;
    this.textMembershipStatus = textMembershipStatus;
    this.textPaypalHint = textPaypalHint;
    this.textPlanProDesc = textPlanProDesc;
    this.textPlanStandardDesc = textPlanStandardDesc;
    this.textPlanTrialDesc = textPlanTrialDesc;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation. When attachToParent is true, a null
   * parent makes addView throw a NullPointerException, and the root is attached before bind runs.
   */
  @NonNull
  public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_membership, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses the same fixed-order scan as the detail binding: pay buttons, then the group and its
   * options, the progress bar, the text views and finally the toolbar.
   */
  @NonNull
  public static ActivityMembershipBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    // Every break leaves id set to the lookup that returned null, so the error path can name that
    // view.
    missingId: {
      id = R.id.btn_pay_alipay;
      MaterialButton btnPayAlipay = ViewBindings.findChildViewById(rootView, id);
      if (btnPayAlipay == null) {
        break missingId;
      }

      id = R.id.btn_pay_paypal;
      MaterialButton btnPayPaypal = ViewBindings.findChildViewById(rootView, id);
      if (btnPayPaypal == null) {
        break missingId;
      }

      id = R.id.btn_pay_wechat;
      MaterialButton btnPayWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnPayWechat == null) {
        break missingId;
      }

      id = R.id.plan_group;
      RadioGroup planGroup = ViewBindings.findChildViewById(rootView, id);
      if (planGroup == null) {
        break missingId;
      }

      id = R.id.plan_pro;
      RadioButton planPro = ViewBindings.findChildViewById(rootView, id);
      if (planPro == null) {
        break missingId;
      }

      id = R.id.plan_standard;
      RadioButton planStandard = ViewBindings.findChildViewById(rootView, id);
      if (planStandard == null) {
        break missingId;
      }

      id = R.id.plan_trial;
      RadioButton planTrial = ViewBindings.findChildViewById(rootView, id);
      if (planTrial == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_membership_agreement;
      TextView textMembershipAgreement = ViewBindings.findChildViewById(rootView, id);
      if (textMembershipAgreement == null) {
        break missingId;
      }

      id = R.id.text_membership_status;
      TextView textMembershipStatus = ViewBindings.findChildViewById(rootView, id);
      if (textMembershipStatus == null) {
        break missingId;
      }

      id = R.id.text_paypal_hint;
      TextView textPaypalHint = ViewBindings.findChildViewById(rootView, id);
      if (textPaypalHint == null) {
        break missingId;
      }

      id = R.id.text_plan_pro_desc;
      TextView textPlanProDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPlanProDesc == null) {
        break missingId;
      }

      id = R.id.text_plan_standard_desc;
      TextView textPlanStandardDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPlanStandardDesc == null) {
        break missingId;
      }

      id = R.id.text_plan_trial_desc;
      TextView textPlanTrialDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPlanTrialDesc == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all fifteen lookups succeeded.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails this cast with ClassCastException rather than
      // the missing-view error; the argument order must follow the constructor, because many
      // parameters share a type.
      return new ActivityMembershipBinding((CoordinatorLayout) rootView, btnPayAlipay, btnPayPaypal,
          btnPayWechat, planGroup, planPro, planStandard, planTrial, progress,
          textMembershipAgreement, textMembershipStatus, textPaypalHint, textPlanProDesc,
          textPlanStandardDesc, textPlanTrialDesc, toolbar);
    }
    // For example, a layout without plan_trial gives a message ending in :id/plan_trial.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
