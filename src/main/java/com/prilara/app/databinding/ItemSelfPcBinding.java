/*
 * Binds the item_self_pc layout, a LinearLayout root, to four TextViews used for delete, enter,
 * name and status. Both inflate overloads inflate the layout and call bind. bind finds the four
 * children in a fixed order and constructs the binding only when none is missing.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ItemSelfPcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pcDelete;

  @NonNull
  public final TextView pcEnter;

  @NonNull
  public final TextView pcName;

  @NonNull
  public final TextView pcStatus;

  private ItemSelfPcBinding(@NonNull LinearLayout rootView, @NonNull TextView pcDelete,
      @NonNull TextView pcEnter, @NonNull TextView pcName, @NonNull TextView pcStatus) {
    this.rootView = rootView;
    this.pcDelete = pcDelete;
    this.pcEnter = pcEnter;
    this.pcName = pcName;
    this.pcStatus = pcStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelfPcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelfPcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes layout params only; addView attaches when asked and throws if parent is null.
    View root = inflater.inflate(R.layout.item_self_pc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelfPcBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its ID for the error message.
    int id;
    missingId: {
      // Order matters only for errors: pc_delete is checked first, so when it and pc_status are
      // both missing, the message names pc_delete.
      id = R.id.pc_delete;
      TextView pcDelete = ViewBindings.findChildViewById(rootView, id);
      if (pcDelete == null) {
        break missingId;
      }

      id = R.id.pc_enter;
      TextView pcEnter = ViewBindings.findChildViewById(rootView, id);
      if (pcEnter == null) {
        break missingId;
      }

      id = R.id.pc_name;
      TextView pcName = ViewBindings.findChildViewById(rootView, id);
      if (pcName == null) {
        break missingId;
      }

      id = R.id.pc_status;
      TextView pcStatus = ViewBindings.findChildViewById(rootView, id);
      if (pcStatus == null) {
        break missingId;
      }

      // Every child is found by now; the root cast throws ClassCastException if the layout's root
      // is not a LinearLayout.
      return new ItemSelfPcBinding((LinearLayout) rootView, pcDelete, pcEnter, pcName, pcStatus);
    }
    // getResourceName resolves the ID left from the failed lookup into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
