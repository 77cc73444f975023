/*
 * Gives typed, non-null access to the thirteen child views of the feedback layout, including two
 * EditText fields, and to its CoordinatorLayout root. Both inflate methods build the tree and pass
 * it to bind, and bind can also wrap a tree inflated elsewhere. bind fetches each required view by
 * id in a fixed order. It either hands all of them to the private constructor or throws on the
 * first missing one.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityFeedbackBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a CoordinatorLayout rather than a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnCopyQq;

  @NonNull
  public final Button btnSubmitFeedback;

  @NonNull
  public final Button btnTabFeedback;

  @NonNull
  public final Button btnTabService;

  /**
   * Typed as EditText, so callers can read and change its input without casting.
   */
  @NonNull
  public final EditText etFeedbackContact;

  @NonNull
  public final EditText etFeedbackContent;

  @NonNull
  public final ImageView imgWechatQrcode;

  @NonNull
  public final LinearLayout layoutFeedbackReplies;

  /**
   * Both page containers are bound at once, so bind needs both present in the tree even when one
   * of them is hidden.
   */
  @NonNull
  public final LinearLayout pageFeedback;

  @NonNull
  public final LinearLayout pageService;

  @NonNull
  public final ProgressBar progressFeedback;

  @NonNull
  public final TextView textFeedbackReplyHeader;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFeedbackBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnCopyQq,
      @NonNull Button btnSubmitFeedback, @NonNull Button btnTabFeedback,
      @NonNull Button btnTabService, @NonNull EditText etFeedbackContact,
      @NonNull EditText etFeedbackContent, @NonNull ImageView imgWechatQrcode,
      @NonNull LinearLayout layoutFeedbackReplies, @NonNull LinearLayout pageFeedback,
      @NonNull LinearLayout pageService, @NonNull ProgressBar progressFeedback,
      @NonNull TextView textFeedbackReplyHeader, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnCopyQq = btnCopyQq;
    this.btnSubmitFeedback = btnSubmitFeedback;
    this.btnTabFeedback = btnTabFeedback;
    this.btnTabService = btnTabService;
    this.etFeedbackContact = etFeedbackContact;
    this.etFeedbackContent = etFeedbackContent;
    this.imgWechatQrcode = imgWechatQrcode;
    this.layoutFeedbackReplies = layoutFeedbackReplies;
    this.pageFeedback = pageFeedback;
    this.pageService = pageService;
    this.progressFeedback = progressFeedback;
    this.textFeedbackReplyHeader = textFeedbackReplyHeader;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached, with no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and addView below does the attaching, so inflate returns
    // the layout root rather than parent. An attachToParent of true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error path names the view that was absent.
    int id;
    // A break from anywhere inside jumps past the return to the error path below.
    missingId: {
      id = R.id.btn_copy_qq;
      // The result is cast to Button on assignment, so a view of another class under btn_copy_qq
      // throws ClassCastException rather than the missing-view exception.
      Button btnCopyQq = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyQq == null) {
        break missingId;
      }

      id = R.id.btn_submit_feedback;
      Button btnSubmitFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitFeedback == null) {
        break missingId;
      }

      id = R.id.btn_tab_feedback;
      Button btnTabFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnTabFeedback == null) {
        break missingId;
      }

      id = R.id.btn_tab_service;
      Button btnTabService = ViewBindings.findChildViewById(rootView, id);
      if (btnTabService == null) {
        break missingId;
      }

      id = R.id.et_feedback_contact;
      EditText etFeedbackContact = ViewBindings.findChildViewById(rootView, id);
      if (etFeedbackContact == null) {
        break missingId;
      }

      id = R.id.et_feedback_content;
      EditText etFeedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (etFeedbackContent == null) {
        break missingId;
      }

      id = R.id.img_wechat_qrcode;
      ImageView imgWechatQrcode = ViewBindings.findChildViewById(rootView, id);
      if (imgWechatQrcode == null) {
        break missingId;
      }

      id = R.id.layout_feedback_replies;
      LinearLayout layoutFeedbackReplies = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedbackReplies == null) {
        break missingId;
      }

      id = R.id.page_feedback;
      LinearLayout pageFeedback = ViewBindings.findChildViewById(rootView, id);
      if (pageFeedback == null) {
        break missingId;
      }

      id = R.id.page_service;
      LinearLayout pageService = ViewBindings.findChildViewById(rootView, id);
      if (pageService == null) {
        break missingId;
      }

      id = R.id.progress_feedback;
      ProgressBar progressFeedback = ViewBindings.findChildViewById(rootView, id);
      if (progressFeedback == null) {
        break missingId;
      }

      id = R.id.text_feedback_reply_header;
      TextView textFeedbackReplyHeader = ViewBindings.findChildViewById(rootView, id);
      if (textFeedbackReplyHeader == null) {
        break missingId;
      }

      // Other layouts use the same toolbar id constant, but the lookup searches only this root's
      // descendants, so a toolbar from another view tree is never picked up.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached once all thirteen lookups succeed; the layout's root must be a CoordinatorLayout
      // for this cast.
      return new ActivityFeedbackBinding((CoordinatorLayout) rootView, btnCopyQq,
          btnSubmitFeedback, btnTabFeedback, btnTabService, etFeedbackContact, etFeedbackContent,
          imgWechatQrcode, layoutFeedbackReplies, pageFeedback, pageService, progressFeedback,
          textFeedbackReplyHeader, toolbar);
    }
    // getResourceName turns the numeric id into a full name such as
    // "com.prilara.app:id/page_service". The exception is a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, so adding that view may expose the
    // next missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
