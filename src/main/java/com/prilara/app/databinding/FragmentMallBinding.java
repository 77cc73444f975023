/*
 * Binds the fragment_mall layout: a NestedScrollView root with two TextViews and one CardView as
 * required children. Both inflate overloads build the tree detached, optionally attach it to
 * parent, and pass the root to bind. bind checks the three ids in order and either builds the
 * binding or throws a NullPointerException naming the first missing one.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentMallBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btnMallOrders;

  @NonNull
  public final TextView btnMallRecent;

  @NonNull
  public final CardView btnOpenMall;

  private FragmentMallBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnMallOrders,
      @NonNull TextView btnMallRecent, @NonNull CardView btnOpenMall) {
    this.rootView = rootView;
    this.btnMallOrders = btnMallOrders;
    this.btnMallRecent = btnMallRecent;
    this.btnOpenMall = btnOpenMall;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from its XML attributes until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the NestedScrollView root rather than parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_mall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMallBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_mall_orders;
      TextView btnMallOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnMallOrders == null) {
        break missingId;
      }

      id = R.id.btn_mall_recent;
      TextView btnMallRecent = ViewBindings.findChildViewById(rootView, id);
      if (btnMallRecent == null) {
        break missingId;
      }

      id = R.id.btn_open_mall;
      // Bound as a CardView, so the view with this id must be a CardView or a subclass, or the
      // assignment throws ClassCastException.
      CardView btnOpenMall = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMall == null) {
        break missingId;
      }

      return new FragmentMallBinding((NestedScrollView) rootView, btnMallOrders, btnMallRecent,
          btnOpenMall);
    }
    // For example, if btn_mall_orders is found but btn_mall_recent is not, id here is
    // R.id.btn_mall_recent and the message ends in ":id/btn_mall_recent".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
