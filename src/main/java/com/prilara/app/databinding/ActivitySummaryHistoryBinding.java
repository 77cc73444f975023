/*
 * Exposes the summary history views as final fields on a LinearLayout root: two TextView controls,
 * an empty-state TextView, a RecyclerView and a Material TabLayout. inflate builds the tree
 * detached and adds it to a parent if requested. bind resolves the five ids in order and
 * constructs the binding only when every lookup succeeds; otherwise it names the first missing id
 * in a NullPointerException.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;

public final class ActivitySummaryHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnClearHistory;

  /**
   * emptyView and recyclerHistory are both always bound; which one is visible is not decided here.
   */
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recyclerHistory;

  /**
   * The only widget in this binding outside the Android framework and AndroidX; its class comes
   * from the Material Components library.
   */
  @NonNull
  public final TabLayout tabsFilter;

  private ActivitySummaryHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnClearHistory, @NonNull TextView emptyView,
      @NonNull RecyclerView recyclerHistory, @NonNull TabLayout tabsFilter) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearHistory = btnClearHistory;
    this.emptyView = emptyView;
    this.recyclerHistory = recyclerHistory;
    this.tabsFilter = tabsFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps root as the layout's own LinearLayout, since attaching through
    // inflate would hand back the parent instead.
    View root = inflater.inflate(R.layout.activity_summary_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySummaryHistoryBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still held in id.
    int id;
    // Lookup order is btn_back, btn_clear_history, empty_view, recycler_history, tabs_filter. If
    // only tabs_filter were missing, four views would be found, and then the block exits with id
    // set to tabs_filter.
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear_history;
      TextView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_history;
      RecyclerView recyclerHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHistory == null) {
        break missingId;
      }

      id = R.id.tabs_filter;
      TabLayout tabsFilter = ViewBindings.findChildViewById(rootView, id);
      if (tabsFilter == null) {
        break missingId;
      }

      // Every lookup succeeded; the cast requires the root to be a LinearLayout.
      return new ActivitySummaryHistoryBinding((LinearLayout) rootView, btnBack, btnClearHistory,
          emptyView, recyclerHistory, tabsFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
