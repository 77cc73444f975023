/*
 * Gives typed, final references to the views of the activity_local_pc_apps_pick layout. Both
 * inflate overloads build the layout and pass its root to bind. bind looks up nine child views by
 * ID and, only when all are found, hands them with the root to the private constructor. A missing
 * view stops the lookup and ends in a NullPointerException, so a partly filled binding is never
 * returned; callers show getRoot() and then use the public fields directly.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Because the constructor is private and bind checks every lookup, each field of an instance holds
 * a non-null view from the tree under rootView.
 */
public final class ActivityLocalPcAppsPickBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnRefreshScan;

  @NonNull
  public final View dimScrim;

  @NonNull
  public final EditText inputSearch;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerApps;

  @NonNull
  public final LinearLayout sheetPanel;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final TextView textTitle;

  private ActivityLocalPcAppsPickBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnRefreshScan, @NonNull View dimScrim, @NonNull EditText inputSearch,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerApps,
      @NonNull LinearLayout sheetPanel, @NonNull TextView textHint, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRefreshScan = btnRefreshScan;
    this.dimScrim = dimScrim;
    this.inputSearch = inputSearch;
    this.progress = progress;
    this.recyclerApps = recyclerApps;
    this.sheetPanel = sheetPanel;
    this.textHint = textHint;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalPcAppsPickBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the inflated root gets no layout params from a parent and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalPcAppsPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false, so parent only supplies layout params and the
    // attachment is done below with addView; a null parent with attachToParent true fails at that
    // call.
    View root = inflater.inflate(R.layout.activity_local_pc_apps_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalPcAppsPickBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first one missing is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that view's ID,
    // skipping the return and reaching the throw. For example, if text_hint is absent, the seven
    // earlier lookups succeed, id is left as R.id.text_hint, and the text_title lookup never runs.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_refresh_scan;
      TextView btnRefreshScan = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshScan == null) {
        break missingId;
      }

      id = R.id.dim_scrim;
      View dimScrim = ViewBindings.findChildViewById(rootView, id);
      if (dimScrim == null) {
        break missingId;
      }

      id = R.id.input_search;
      EditText inputSearch = ViewBindings.findChildViewById(rootView, id);
      if (inputSearch == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_apps;
      RecyclerView recyclerApps = ViewBindings.findChildViewById(rootView, id);
      if (recyclerApps == null) {
        break missingId;
      }

      id = R.id.sheet_panel;
      LinearLayout sheetPanel = ViewBindings.findChildViewById(rootView, id);
      if (sheetPanel == null) {
        break missingId;
      }

      id = R.id.text_hint;
      TextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; any other root type throws
      // ClassCastException here, after all nine lookups have passed.
      return new ActivityLocalPcAppsPickBinding((FrameLayout) rootView, btnBack, btnRefreshScan,
          dimScrim, inputSearch, progress, recyclerApps, sheetPanel, textHint, textTitle);
    }
    // Turns the numeric id into its resource name so the message shows readable text rather than
    // an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
