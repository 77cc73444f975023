/*
 * Holds typed references to the views of the account-security layout. Both inflate overloads
 * inflate that layout and hand its root to bind. Bind looks up ten required child ids in a fixed
 * order and builds the binding only when all ten are found; otherwise it throws a
 * NullPointerException naming the first id that was not found. The layout root must be a
 * CoordinatorLayout, because bind casts it to one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityAccountSecurityBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, unlike the public child view fields.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardLlmAccess;

  @NonNull
  public final LinearLayout rowBindPhone;

  @NonNull
  public final LinearLayout rowChangePassword;

  @NonNull
  public final LinearLayout rowDeleteAccount;

  @NonNull
  public final LinearLayout rowLlmFusionKey;

  @NonNull
  public final LinearLayout rowLlmMode;

  @NonNull
  public final LinearLayout rowLlmOwnKey;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLlmModeSummary;

  @NonNull
  public final TextView tvPhoneStatus;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after every
   * lookup has returned a non-null view.
   */
  private ActivityAccountSecurityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView cardLlmAccess, @NonNull LinearLayout rowBindPhone,
      @NonNull LinearLayout rowChangePassword, @NonNull LinearLayout rowDeleteAccount,
      @NonNull LinearLayout rowLlmFusionKey, @NonNull LinearLayout rowLlmMode,
      @NonNull LinearLayout rowLlmOwnKey, @NonNull Toolbar toolbar,
      @NonNull TextView tvLlmModeSummary, @NonNull TextView tvPhoneStatus) {
    this.rootView = rootView;
    this.cardLlmAccess = cardLlmAccess;
    this.rowBindPhone = rowBindPhone;
    this.rowChangePassword = rowChangePassword;
    this.rowDeleteAccount = rowDeleteAccount;
    this.rowLlmFusionKey = rowLlmFusionKey;
    this.rowLlmMode = rowLlmMode;
    this.rowLlmOwnKey = rowLlmOwnKey;
    this.toolbar = toolbar;
    this.tvLlmModeSummary = tvLlmModeSummary;
    this.tvPhoneStatus = tvPhoneStatus;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither a parent nor attachment is used, so the caller must add the returned root to a view
    // hierarchy, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand, so that the value passed to
    // bind is the layout root rather than the parent that an attaching inflate would return. If
    // attachToParent is true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_account_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSecurityBinding bind(@NonNull View rootView) {
    // Holds the id of the view currently being looked up, so that after a break the error message
    // below can name the view that was not found.
    int id;
    // A labeled block: any failed lookup breaks out to the throw after it and skips building the
    // binding.
    missingId: {
      id = R.id.card_llm_access;
      // Looks up the id among rootView's children and returns null when no view has it, which
      // triggers the break.
      CardView cardLlmAccess = ViewBindings.findChildViewById(rootView, id);
      if (cardLlmAccess == null) {
        break missingId;
      }

      id = R.id.row_bind_phone;
      LinearLayout rowBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (rowBindPhone == null) {
        break missingId;
      }

      id = R.id.row_change_password;
      LinearLayout rowChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (rowChangePassword == null) {
        break missingId;
      }

      id = R.id.row_delete_account;
      LinearLayout rowDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (rowDeleteAccount == null) {
        break missingId;
      }

      id = R.id.row_llm_fusion_key;
      LinearLayout rowLlmFusionKey = ViewBindings.findChildViewById(rootView, id);
      if (rowLlmFusionKey == null) {
        break missingId;
      }

      id = R.id.row_llm_mode;
      LinearLayout rowLlmMode = ViewBindings.findChildViewById(rootView, id);
      if (rowLlmMode == null) {
        break missingId;
      }

      id = R.id.row_llm_own_key;
      LinearLayout rowLlmOwnKey = ViewBindings.findChildViewById(rootView, id);
      if (rowLlmOwnKey == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_llm_mode_summary;
      TextView tvLlmModeSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvLlmModeSummary == null) {
        break missingId;
      }

      id = R.id.tv_phone_status;
      TextView tvPhoneStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneStatus == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the inflated root is not a CoordinatorLayout, even
      // when all ten views are present.
      return new ActivityAccountSecurityBinding((CoordinatorLayout) rootView, cardLlmAccess,
          rowBindPhone, rowChangePassword, rowDeleteAccount, rowLlmFusionKey, rowLlmMode,
          rowLlmOwnKey, toolbar, tvLlmModeSummary, tvPhoneStatus);
    }
    // getResourceName turns the numeric id into a "package:type/name" string. For example, if the
    // toolbar is absent, the message ends with "com.prilara.app:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
