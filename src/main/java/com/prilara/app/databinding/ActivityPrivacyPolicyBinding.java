/*
 * Binds the activity_privacy_policy layout, which has a CoordinatorLayout root holding six
 * LinearLayout rows and a Toolbar, exposed as public final fields. The inflate overloads build the
 * tree and delegate to bind. bind finds each child by id in turn and constructs the instance only
 * after all seven are found, so the fields are never null. A layout missing any of them makes bind
 * throw instead of returning a partial binding.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout rowDataDeletion;

  @NonNull
  public final LinearLayout rowDataExport;

  @NonNull
  public final LinearLayout rowDataUsage;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowThirdPartyServices;

  @NonNull
  public final LinearLayout rowUserAgreement;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is the only caller and passes arguments already checked for null.
   */
  private ActivityPrivacyPolicyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout rowDataDeletion, @NonNull LinearLayout rowDataExport,
      @NonNull LinearLayout rowDataUsage, @NonNull LinearLayout rowPrivacyPolicy,
      @NonNull LinearLayout rowThirdPartyServices, @NonNull LinearLayout rowUserAgreement,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rowDataDeletion = rowDataDeletion;
    this.rowDataExport = rowDataExport;
    this.rowDataUsage = rowDataUsage;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowThirdPartyServices = rowThirdPartyServices;
    this.rowUserAgreement = rowUserAgreement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout cast in bind, the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than by the inflater, so passing true with a
    // null parent throws NullPointerException at that call.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    missingId: {
      // Setting id first means that after a break it names the row that was not found; for
      // instance, a missing row_data_usage stops the search after two hits, and row_privacy_policy
      // onward is never checked.
      id = R.id.row_data_deletion;
      LinearLayout rowDataDeletion = ViewBindings.findChildViewById(rootView, id);
      if (rowDataDeletion == null) {
        break missingId;
      }

      id = R.id.row_data_export;
      LinearLayout rowDataExport = ViewBindings.findChildViewById(rootView, id);
      if (rowDataExport == null) {
        break missingId;
      }

      id = R.id.row_data_usage;
      LinearLayout rowDataUsage = ViewBindings.findChildViewById(rootView, id);
      if (rowDataUsage == null) {
        break missingId;
      }

      id = R.id.row_privacy_policy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.row_third_party_services;
      LinearLayout rowThirdPartyServices = ViewBindings.findChildViewById(rootView, id);
      if (rowThirdPartyServices == null) {
        break missingId;
      }

      id = R.id.row_user_agreement;
      LinearLayout rowUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rowUserAgreement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting requires the layout root to be a CoordinatorLayout.
      return new ActivityPrivacyPolicyBinding((CoordinatorLayout) rootView, rowDataDeletion,
          rowDataExport, rowDataUsage, rowPrivacyPolicy, rowThirdPartyServices, rowUserAgreement,
          toolbar);
    }
    // Runs only after a break; getResourceName expands the stored int id into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
