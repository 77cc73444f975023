/*
 * Binds a page whose ScrollView root holds one GridLayout with id kb_pc_special_grid. inflate
 * builds the view and bind checks for the grid, so every binding returned holds a non-null grid in
 * kbPcSpecialGrid and the scrollable root through getRoot.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Binding class for {@link View} <code>kb_pc_page_special.xml</code>.<br><br>
 *
 * @see View
 */
public final class KbPcPageSpecialBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final GridLayout kbPcSpecialGrid;

  private KbPcPageSpecialBinding(@NonNull ScrollView rootView,
      @NonNull GridLayout kbPcSpecialGrid) {
    this.rootView = rootView;
    this.kbPcSpecialGrid = kbPcSpecialGrid;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static KbPcPageSpecialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KbPcPageSpecialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; a true attachToParent needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.kb_pc_page_special, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KbPcPageSpecialBinding bind(@NonNull View rootView) {
    // With one required child there is no labeled block. A failed lookup throws right away with
    // that id's resource name, such as com.prilara.app:id/kb_pc_special_grid.
    int id = R.id.kb_pc_special_grid;
    GridLayout kbPcSpecialGrid = ViewBindings.findChildViewById(rootView, id);
    if (kbPcSpecialGrid == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new KbPcPageSpecialBinding((ScrollView) rootView, kbPcSpecialGrid);
  }
}
