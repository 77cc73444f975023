/*
 * Gives typed, non-null access to the fourteen child views of the creator points layout and to its
 * LinearLayout root. Both inflate methods build the view tree and pass it to bind, and bind can
 * also wrap a tree inflated elsewhere. bind looks up each required child by id in a fixed order.
 * It either passes all of them to the private constructor or throws on the first one it cannot
 * find, so an instance only ever refers to views of the one tree it was bound from.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityCreatorPointsBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, whose return type narrows ViewBinding's View to
   * LinearLayout, so callers can use it as a layout without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnTxnHistory;

  @NonNull
  public final TextView btnViewAllTxns;

  @NonNull
  public final LinearLayout membershipPackagesContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout rechargePackagesContainer;

  @NonNull
  public final ScrollView scrollWallet;

  @NonNull
  public final TextView textBalance;

  @NonNull
  public final TextView textBalanceHint;

  @NonNull
  public final TextView textError;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleCloudMembership;

  @NonNull
  public final TextView titleRecharge;

  @NonNull
  public final LinearLayout txnListContainer;

  private ActivityCreatorPointsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnTxnHistory, @NonNull TextView btnViewAllTxns,
      @NonNull LinearLayout membershipPackagesContainer, @NonNull ProgressBar progress,
      @NonNull LinearLayout rechargePackagesContainer, @NonNull ScrollView scrollWallet,
      @NonNull TextView textBalance, @NonNull TextView textBalanceHint,
      @NonNull TextView textError, @NonNull TextView title,
      @NonNull TextView titleCloudMembership, @NonNull TextView titleRecharge,
      @NonNull LinearLayout txnListContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnTxnHistory = btnTxnHistory;
    this.btnViewAllTxns = btnViewAllTxns;
    this.membershipPackagesContainer = membershipPackagesContainer;
    this.progress = progress;
    this.rechargePackagesContainer = rechargePackagesContainer;
    this.scrollWallet = scrollWallet;
    this.textBalance = textBalance;
    this.textBalanceHint = textBalanceHint;
    this.textError = textError;
    this.title = title;
    this.titleCloudMembership = titleCloudMembership;
    this.titleRecharge = titleRecharge;
    this.txnListContainer = txnListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached; the caller places getRoot() in the hierarchy.
   */
  @NonNull
  public static ActivityCreatorPointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, or parent.addView throws a
   * NullPointerException after the tree is already inflated.
   */
  @NonNull
  public static ActivityCreatorPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with a fixed false lets the inflater take the root's layout params from the
    // parent without attaching it, so inflate returns the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_creator_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreatorPointsBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a failed lookup, it still holds the id of the
    // view that was missing.
    int id;
    // Every break skips the return at the end of this block, so the code after it runs only after
    // a failed lookup.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches only the root's descendants, and its generic result is cast to
      // the variable's type. A view of another class under this id throws ClassCastException
      // instead of taking the missing-view path.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_txn_history;
      TextView btnTxnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnTxnHistory == null) {
        break missingId;
      }

      id = R.id.btn_view_all_txns;
      TextView btnViewAllTxns = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAllTxns == null) {
        break missingId;
      }

      id = R.id.membership_packages_container;
      LinearLayout membershipPackagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (membershipPackagesContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recharge_packages_container;
      LinearLayout rechargePackagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (rechargePackagesContainer == null) {
        break missingId;
      }

      id = R.id.scroll_wallet;
      ScrollView scrollWallet = ViewBindings.findChildViewById(rootView, id);
      if (scrollWallet == null) {
        break missingId;
      }

      id = R.id.text_balance;
      TextView textBalance = ViewBindings.findChildViewById(rootView, id);
      if (textBalance == null) {
        break missingId;
      }

      id = R.id.text_balance_hint;
      TextView textBalanceHint = ViewBindings.findChildViewById(rootView, id);
      if (textBalanceHint == null) {
        break missingId;
      }

      id = R.id.text_error;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      // Lookups stop at the first gap, so with both btn_back and title missing only btn_back is
      // reported.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_cloud_membership;
      TextView titleCloudMembership = ViewBindings.findChildViewById(rootView, id);
      if (titleCloudMembership == null) {
        break missingId;
      }

      id = R.id.title_recharge;
      TextView titleRecharge = ViewBindings.findChildViewById(rootView, id);
      if (titleRecharge == null) {
        break missingId;
      }

      id = R.id.txn_list_container;
      LinearLayout txnListContainer = ViewBindings.findChildViewById(rootView, id);
      if (txnListContainer == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast requires the layout's root to
      // be a LinearLayout.
      return new ActivityCreatorPointsBinding((LinearLayout) rootView, btnBack, btnTxnHistory,
          btnViewAllTxns, membershipPackagesContainer, progress, rechargePackagesContainer,
          scrollWallet, textBalance, textBalanceHint, textError, title, titleCloudMembership,
          titleRecharge, txnListContainer);
    }
    // getResourceName returns the full name, for example "com.prilara.app:id/btn_back", so the
    // message names the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null is what lets the binding and every field be marked
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
