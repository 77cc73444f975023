/*
 * Holds typed references to the views of the fragment_tasks_v7 layout, so a caller reaches each
 * view through a field instead of a lookup. Either inflate method builds the view tree and hands
 * its root to bind. bind finds all 26 child views by id and calls the private constructor only
 * when every one of them is present. If any id is absent, bind throws a NullPointerException that
 * names the first missing view, so no instance ever holds a null view. The root must be a
 * CoordinatorLayout, because bind casts it to that type.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilara.app.R;

public final class FragmentTasksV7Binding implements ViewBinding {
  /**
   * Reached only through getRoot, which returns it typed as CoordinatorLayout. It is the view
   * passed to bind, not one found by id.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field below is final and is set once by the constructor, with a view that bind has
   * already found. It therefore stays non-null for the life of the binding.
   */
  @NonNull
  public final LinearLayout artifactsListContainer;

  @NonNull
  public final TextView btnMyTasks;

  @NonNull
  public final FloatingActionButton fabPublishTask;

  @NonNull
  public final LinearLayout hiresListContainer;

  @NonNull
  public final LinearLayout mainSegmentTabs;

  @NonNull
  public final ScrollView sectionArtifacts;

  @NonNull
  public final ScrollView sectionHires;

  @NonNull
  public final LinearLayout sectionMarketplace;

  @NonNull
  public final TextView segArtifacts;

  @NonNull
  public final TextView segHires;

  @NonNull
  public final TextView segMarketplace;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabCompleted;

  @NonNull
  public final TextView tabInProgress;

  @NonNull
  public final TextView tabOpen;

  @NonNull
  public final LinearLayout taskCategoryChips;

  @NonNull
  public final TextView taskEmptyHint;

  @NonNull
  public final LinearLayout taskEmptyState;

  @NonNull
  public final TextView taskEmptyText;

  @NonNull
  public final TextView taskErrorRetry;

  @NonNull
  public final LinearLayout taskErrorState;

  @NonNull
  public final TextView taskErrorText;

  @NonNull
  public final LinearLayout taskLoadingState;

  @NonNull
  public final RecyclerView taskRecycler;

  @NonNull
  public final LinearLayout taskStatusTabs;

  @NonNull
  public final TextView taskSubtitle;

  /**
   * Private, so instances come only from bind. The arguments follow the field order and the lookup
   * order in bind. Swapping two arguments of the same type, such as two TextViews, would still
   * compile but would bind the wrong views.
   */
  private FragmentTasksV7Binding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout artifactsListContainer, @NonNull TextView btnMyTasks,
      @NonNull FloatingActionButton fabPublishTask, @NonNull LinearLayout hiresListContainer,
      @NonNull LinearLayout mainSegmentTabs, @NonNull ScrollView sectionArtifacts,
      @NonNull ScrollView sectionHires, @NonNull LinearLayout sectionMarketplace,
      @NonNull TextView segArtifacts, @NonNull TextView segHires, @NonNull TextView segMarketplace,
      @NonNull TextView tabAll, @NonNull TextView tabCompleted, @NonNull TextView tabInProgress,
      @NonNull TextView tabOpen, @NonNull LinearLayout taskCategoryChips,
      @NonNull TextView taskEmptyHint, @NonNull LinearLayout taskEmptyState,
      @NonNull TextView taskEmptyText, @NonNull TextView taskErrorRetry,
      @NonNull LinearLayout taskErrorState, @NonNull TextView taskErrorText,
      @NonNull LinearLayout taskLoadingState, @NonNull RecyclerView taskRecycler,
      @NonNull LinearLayout taskStatusTabs, @NonNull TextView taskSubtitle) {
    this.rootView = rootView;
    this.artifactsListContainer = artifactsListContainer;
    this.btnMyTasks = btnMyTasks;
    this.fabPublishTask = fabPublishTask;
    this.hiresListContainer = hiresListContainer;
    this.mainSegmentTabs = mainSegmentTabs;
    this.sectionArtifacts = sectionArtifacts;
    this.sectionHires = sectionHires;
    this.sectionMarketplace = sectionMarketplace;
    this.segArtifacts = segArtifacts;
    this.segHires = segHires;
    this.segMarketplace = segMarketplace;
    this.tabAll = tabAll;
    this.tabCompleted = tabCompleted;
    this.tabInProgress = tabInProgress;
    this.tabOpen = tabOpen;
    this.taskCategoryChips = taskCategoryChips;
    this.taskEmptyHint = taskEmptyHint;
    this.taskEmptyState = taskEmptyState;
    this.taskEmptyText = taskEmptyText;
    this.taskErrorRetry = taskErrorRetry;
    this.taskErrorState = taskErrorState;
    this.taskErrorText = taskErrorText;
    this.taskLoadingState = taskLoadingState;
    this.taskRecycler = taskRecycler;
    this.taskStatusTabs = taskStatusTabs;
    this.taskSubtitle = taskSubtitle;
  }

  /**
   * Narrows the View return type of ViewBinding to CoordinatorLayout, so callers can use
   * coordinator-specific calls without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach. With no parent, the layout_ attributes on the layout's
   * root element do not take effect until the view is added to a container.
   */
  @NonNull
  public static FragmentTasksV7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTasksV7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. The parent is passed only so the
    // root gets layout params suited to it. Attaching here would make inflate return the parent
    // instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_tasks_v7, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids, not only one from inflate. The lookups run in
   * the order below, which follows the field names alphabetically rather than their place in the
   * layout.
   */
  @NonNull
  public static FragmentTasksV7Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.artifacts_list_container;
      // findChildViewById searches the descendants of rootView, not rootView itself, and gives
      // null when nothing matches. A view with this id but of another class is not caught by the
      // null check: the cast on assignment throws ClassCastException instead.
      LinearLayout artifactsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (artifactsListContainer == null) {
        break missingId;
      }

      id = R.id.btn_my_tasks;
      TextView btnMyTasks = ViewBindings.findChildViewById(rootView, id);
      if (btnMyTasks == null) {
        break missingId;
      }

      id = R.id.fab_publish_task;
      // The view with this id must be a FloatingActionButton or a subclass of it. A plain
      // ImageView or Button here would fail the cast rather than the null check.
      FloatingActionButton fabPublishTask = ViewBindings.findChildViewById(rootView, id);
      if (fabPublishTask == null) {
        break missingId;
      }

      id = R.id.hires_list_container;
      LinearLayout hiresListContainer = ViewBindings.findChildViewById(rootView, id);
      if (hiresListContainer == null) {
        break missingId;
      }

      id = R.id.main_segment_tabs;
      LinearLayout mainSegmentTabs = ViewBindings.findChildViewById(rootView, id);
      if (mainSegmentTabs == null) {
        break missingId;
      }

      id = R.id.section_artifacts;
      ScrollView sectionArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (sectionArtifacts == null) {
        break missingId;
      }

      id = R.id.section_hires;
      ScrollView sectionHires = ViewBindings.findChildViewById(rootView, id);
      if (sectionHires == null) {
        break missingId;
      }

      id = R.id.section_marketplace;
      LinearLayout sectionMarketplace = ViewBindings.findChildViewById(rootView, id);
      if (sectionMarketplace == null) {
        break missingId;
      }

      id = R.id.seg_artifacts;
      TextView segArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (segArtifacts == null) {
        break missingId;
      }

      id = R.id.seg_hires;
      TextView segHires = ViewBindings.findChildViewById(rootView, id);
      if (segHires == null) {
        break missingId;
      }

      id = R.id.seg_marketplace;
      TextView segMarketplace = ViewBindings.findChildViewById(rootView, id);
      if (segMarketplace == null) {
        break missingId;
      }

      // Checks stop at the first failure. So if a layout lacks both tab_all and task_recycler,
      // only tab_all is reported, because it is looked up earlier. task_recycler then surfaces on
      // the next bind, once tab_all exists.
      id = R.id.tab_all;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tab_completed;
      TextView tabCompleted = ViewBindings.findChildViewById(rootView, id);
      if (tabCompleted == null) {
        break missingId;
      }

      id = R.id.tab_in_progress;
      TextView tabInProgress = ViewBindings.findChildViewById(rootView, id);
      if (tabInProgress == null) {
        break missingId;
      }

      id = R.id.tab_open;
      TextView tabOpen = ViewBindings.findChildViewById(rootView, id);
      if (tabOpen == null) {
        break missingId;
      }

      id = R.id.task_category_chips;
      LinearLayout taskCategoryChips = ViewBindings.findChildViewById(rootView, id);
      if (taskCategoryChips == null) {
        break missingId;
      }

      id = R.id.task_empty_hint;
      TextView taskEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (taskEmptyHint == null) {
        break missingId;
      }

      id = R.id.task_empty_state;
      LinearLayout taskEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (taskEmptyState == null) {
        break missingId;
      }

      id = R.id.task_empty_text;
      TextView taskEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (taskEmptyText == null) {
        break missingId;
      }

      id = R.id.task_error_retry;
      TextView taskErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (taskErrorRetry == null) {
        break missingId;
      }

      id = R.id.task_error_state;
      LinearLayout taskErrorState = ViewBindings.findChildViewById(rootView, id);
      if (taskErrorState == null) {
        break missingId;
      }

      id = R.id.task_error_text;
      TextView taskErrorText = ViewBindings.findChildViewById(rootView, id);
      if (taskErrorText == null) {
        break missingId;
      }

      id = R.id.task_loading_state;
      LinearLayout taskLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (taskLoadingState == null) {
        break missingId;
      }

      id = R.id.task_recycler;
      // The RecyclerView is stored as found and gets no adapter or layout manager here, so the
      // caller must set both before it shows items.
      RecyclerView taskRecycler = ViewBindings.findChildViewById(rootView, id);
      if (taskRecycler == null) {
        break missingId;
      }

      id = R.id.task_status_tabs;
      LinearLayout taskStatusTabs = ViewBindings.findChildViewById(rootView, id);
      if (taskStatusTabs == null) {
        break missingId;
      }

      id = R.id.task_subtitle;
      TextView taskSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (taskSubtitle == null) {
        break missingId;
      }

      // The cast assumes rootView is a CoordinatorLayout. Any other root type throws
      // ClassCastException here, after all 26 lookups have already succeeded.
      return new FragmentTasksV7Binding((CoordinatorLayout) rootView, artifactsListContainer,
          btnMyTasks, fabPublishTask, hiresListContainer, mainSegmentTabs, sectionArtifacts,
          sectionHires, sectionMarketplace, segArtifacts, segHires, segMarketplace, tabAll,
          tabCompleted, tabInProgress, tabOpen, taskCategoryChips, taskEmptyHint, taskEmptyState,
          taskEmptyText, taskErrorRetry, taskErrorState, taskErrorText, taskLoadingState,
          taskRecycler, taskStatusTabs, taskSubtitle);
    }
    // Reached only through a break, so id holds the first missing view. getResourceName gives the
    // full name, for example "com.prilara.app:id/task_recycler" when the recycler is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull promise of bind and of every field, so a missing view fails
    // when bind runs rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
