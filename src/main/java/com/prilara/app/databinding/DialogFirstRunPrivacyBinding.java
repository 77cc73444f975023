/*
 * Keeps direct references to the buttons, links, scroll view and texts of the
 * dialog_first_run_privacy layout. inflate creates the tree and passes the root to bind, which
 * resolves every child by id in a fixed order and builds the binding only when all are present. A
 * missing child stops the lookups at that point, so later children are not checked. It then raises
 * a NullPointerException carrying the resource name of the missing id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogFirstRunPrivacyBinding implements ViewBinding {
  /**
   * bind casts the passed root to LinearLayout, so the layout's top-level element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPrivacyAgree;

  @NonNull
  public final Button btnPrivacyDisagree;

  @NonNull
  public final TextView linkPrivacyPolicy;

  @NonNull
  public final TextView linkUserAgreement;

  @NonNull
  public final ScrollView privacyScroll;

  @NonNull
  public final TextView tvPrivacyDesc;

  @NonNull
  public final TextView tvPrivacyTitle;

  /**
   * Private, so every instance comes from bind, and all seven references are non-null by
   * construction.
   */
  private DialogFirstRunPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPrivacyAgree, @NonNull Button btnPrivacyDisagree,
      @NonNull TextView linkPrivacyPolicy, @NonNull TextView linkUserAgreement,
      @NonNull ScrollView privacyScroll, @NonNull TextView tvPrivacyDesc,
      @NonNull TextView tvPrivacyTitle) {
    this.rootView = rootView;
    this.btnPrivacyAgree = btnPrivacyAgree;
    this.btnPrivacyDisagree = btnPrivacyDisagree;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkUserAgreement = linkUserAgreement;
    this.privacyScroll = privacyScroll;
    this.tvPrivacyDesc = tvPrivacyDesc;
    this.tvPrivacyTitle = tvPrivacyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirstRunPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirstRunPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true; the parent then only supplies layout
    // parameters, and the root is added by the explicit call below.
    View root = inflater.inflate(R.layout.dialog_first_run_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirstRunPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order from btn_privacy_agree to tv_privacy_title, and id is
    // reassigned before each one, so the block exits with id set to whichever lookup failed first.
    missingId: {
      id = R.id.btn_privacy_agree;
      // findChildViewById is generic, so the result is cast to Button on assignment; an id that
      // names a view of another class fails here with ClassCastException rather than with the
      // message below.
      Button btnPrivacyAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyAgree == null) {
        break missingId;
      }

      id = R.id.btn_privacy_disagree;
      Button btnPrivacyDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyDisagree == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_user_agreement;
      TextView linkUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreement == null) {
        break missingId;
      }

      id = R.id.privacy_scroll;
      ScrollView privacyScroll = ViewBindings.findChildViewById(rootView, id);
      if (privacyScroll == null) {
        break missingId;
      }

      id = R.id.tv_privacy_desc;
      TextView tvPrivacyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyDesc == null) {
        break missingId;
      }

      id = R.id.tv_privacy_title;
      TextView tvPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyTitle == null) {
        break missingId;
      }

      return new DialogFirstRunPrivacyBinding((LinearLayout) rootView, btnPrivacyAgree,
          btnPrivacyDisagree, linkPrivacyPolicy, linkUserAgreement, privacyScroll, tvPrivacyDesc,
          tvPrivacyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
