/*
 * Binds a page layout whose ScrollView root holds five GridLayout rows, with ids for numbers,
 * symbols and the q, a and z rows. inflate produces the view tree, and bind resolves every row by
 * id, throwing NullPointerException for the first one that is missing. Callers reach each row
 * through its public field and attach the scrollable root via getRoot.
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
 * Binding class for {@link View} <code>kb_pc_page_main.xml</code>.<br><br>
 *
 * @see View
 */
public final class KbPcPageMainBinding implements ViewBinding {
  /**
   * The root is typed ScrollView, so bind's cast requires the layout to start with a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final GridLayout kbPcRowA;

  @NonNull
  public final GridLayout kbPcRowNumbers;

  @NonNull
  public final GridLayout kbPcRowQ;

  @NonNull
  public final GridLayout kbPcRowSymbols;

  @NonNull
  public final GridLayout kbPcRowZ;

  private KbPcPageMainBinding(@NonNull ScrollView rootView, @NonNull GridLayout kbPcRowA,
      @NonNull GridLayout kbPcRowNumbers, @NonNull GridLayout kbPcRowQ,
      @NonNull GridLayout kbPcRowSymbols, @NonNull GridLayout kbPcRowZ) {
    this.rootView = rootView;
    this.kbPcRowA = kbPcRowA;
    this.kbPcRowNumbers = kbPcRowNumbers;
    this.kbPcRowQ = kbPcRowQ;
    this.kbPcRowSymbols = kbPcRowSymbols;
    this.kbPcRowZ = kbPcRowZ;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static KbPcPageMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KbPcPageMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent gives the ScrollView layout params suited to that parent.
    // attachToRoot stays false, so bind receives the ScrollView itself rather than the parent.
    View root = inflater.inflate(R.layout.kb_pc_page_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KbPcPageMainBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Rows are checked in alphabetical field order: a, numbers, q, symbols, z. If the a and
    // numbers rows exist but kb_pc_row_q is missing, the break leaves id at R.id.kb_pc_row_q and
    // that name is reported.
    missingId: {
      id = R.id.kb_pc_row_a;
      GridLayout kbPcRowA = ViewBindings.findChildViewById(rootView, id);
      if (kbPcRowA == null) {
        break missingId;
      }

      id = R.id.kb_pc_row_numbers;
      GridLayout kbPcRowNumbers = ViewBindings.findChildViewById(rootView, id);
      if (kbPcRowNumbers == null) {
        break missingId;
      }

      id = R.id.kb_pc_row_q;
      GridLayout kbPcRowQ = ViewBindings.findChildViewById(rootView, id);
      if (kbPcRowQ == null) {
        break missingId;
      }

      id = R.id.kb_pc_row_symbols;
      GridLayout kbPcRowSymbols = ViewBindings.findChildViewById(rootView, id);
      if (kbPcRowSymbols == null) {
        break missingId;
      }

      id = R.id.kb_pc_row_z;
      GridLayout kbPcRowZ = ViewBindings.findChildViewById(rootView, id);
      if (kbPcRowZ == null) {
        break missingId;
      }

      return new KbPcPageMainBinding((ScrollView) rootView, kbPcRowA, kbPcRowNumbers, kbPcRowQ,
          kbPcRowSymbols, kbPcRowZ);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
