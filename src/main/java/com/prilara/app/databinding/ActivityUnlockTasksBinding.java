/*
 * Binds the unlock-tasks screen layout, a NestedScrollView root holding a back button and seven
 * task groups, to typed fields so callers skip manual id lookups. Both inflate overloads inflate
 * the layout, optionally attach it to a parent, and hand the root to bind. bind looks up every
 * required id below the root in a fixed order and returns a fully populated instance, or throws
 * naming the first id it could not find. An instance exists only after every lookup succeeded, so
 * no field is ever null.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityUnlockTasksBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so the root type stays NestedScrollView for
   * callers.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Each of the seven task groups (T1 to T6, then TShare) is stored as three views: the
   * LinearLayout row plus two TextViews whose ids end in _btn and _sub.
   */
  @NonNull
  public final LinearLayout taskT1;

  @NonNull
  public final TextView taskT1Btn;

  @NonNull
  public final TextView taskT1Sub;

  @NonNull
  public final LinearLayout taskT2;

  @NonNull
  public final TextView taskT2Btn;

  @NonNull
  public final TextView taskT2Sub;

  @NonNull
  public final LinearLayout taskT3;

  @NonNull
  public final TextView taskT3Btn;

  @NonNull
  public final TextView taskT3Sub;

  @NonNull
  public final LinearLayout taskT4;

  @NonNull
  public final TextView taskT4Btn;

  @NonNull
  public final TextView taskT4Sub;

  @NonNull
  public final LinearLayout taskT5;

  @NonNull
  public final TextView taskT5Btn;

  @NonNull
  public final TextView taskT5Sub;

  @NonNull
  public final LinearLayout taskT6;

  @NonNull
  public final TextView taskT6Btn;

  @NonNull
  public final TextView taskT6Sub;

  /**
   * The share group follows the same row, Btn, Sub pattern as T1 to T6 and is the last group bind
   * checks.
   */
  @NonNull
  public final LinearLayout taskTShare;

  @NonNull
  public final TextView taskTShareBtn;

  @NonNull
  public final TextView taskTShareSub;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after all 22
   * child views were found.
   */
  private ActivityUnlockTasksBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton btnBack, @NonNull LinearLayout taskT1, @NonNull TextView taskT1Btn,
      @NonNull TextView taskT1Sub, @NonNull LinearLayout taskT2, @NonNull TextView taskT2Btn,
      @NonNull TextView taskT2Sub, @NonNull LinearLayout taskT3, @NonNull TextView taskT3Btn,
      @NonNull TextView taskT3Sub, @NonNull LinearLayout taskT4, @NonNull TextView taskT4Btn,
      @NonNull TextView taskT4Sub, @NonNull LinearLayout taskT5, @NonNull TextView taskT5Btn,
      @NonNull TextView taskT5Sub, @NonNull LinearLayout taskT6, @NonNull TextView taskT6Btn,
      @NonNull TextView taskT6Sub, @NonNull LinearLayout taskTShare, @NonNull TextView taskTShareBtn,
      @NonNull TextView taskTShareSub) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.taskT1 = taskT1;
    this.taskT1Btn = taskT1Btn;
    this.taskT1Sub = taskT1Sub;
    this.taskT2 = taskT2;
    this.taskT2Btn = taskT2Btn;
    this.taskT2Sub = taskT2Sub;
    this.taskT3 = taskT3;
    this.taskT3Btn = taskT3Btn;
    this.taskT3Sub = taskT3Sub;
    this.taskT4 = taskT4;
    this.taskT4Btn = taskT4Btn;
    this.taskT4Sub = taskT4Sub;
    this.taskT5 = taskT5;
    this.taskT5Btn = taskT5Btn;
    this.taskT5Sub = taskT5Sub;
    this.taskT6 = taskT6;
    this.taskT6Btn = taskT6Btn;
    this.taskT6Sub = taskT6Sub;
    this.taskTShare = taskTShare;
    this.taskTShareBtn = taskTShareBtn;
    this.taskTShareSub = taskTShareSub;
  }

  /**
   * Returns the same NestedScrollView passed to bind, which is what an activity would pass to
   * setContentView.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout params are not resolved
   * against any container.
   */
  @NonNull
  public static ActivityUnlockTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attachToRoot is
    // false so the call returns the layout root rather than the parent; bind needs that root.
    View root = inflater.inflate(R.layout.activity_unlock_tasks, parent, false);
    if (attachToParent) {
      // Attaching here instead of inside inflate keeps the returned view the layout root; the
      // caller must supply a parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up 22 views by id below rootView; the method either returns an instance or throws, and
   * it never returns null.
   */
  @NonNull
  public static ActivityUnlockTasksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break from this labeled block skips the return and lands on the error code below, with id
    // still holding the id that failed.
    missingId: {
      // Checks run in this order, so if both btn_back and task_t1 are absent, the exception names
      // btn_back only.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.task_t1;
      LinearLayout taskT1 = ViewBindings.findChildViewById(rootView, id);
      if (taskT1 == null) {
        break missingId;
      }

      id = R.id.task_t1_btn;
      TextView taskT1Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT1Btn == null) {
        break missingId;
      }

      id = R.id.task_t1_sub;
      TextView taskT1Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT1Sub == null) {
        break missingId;
      }

      id = R.id.task_t2;
      LinearLayout taskT2 = ViewBindings.findChildViewById(rootView, id);
      if (taskT2 == null) {
        break missingId;
      }

      id = R.id.task_t2_btn;
      TextView taskT2Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT2Btn == null) {
        break missingId;
      }

      id = R.id.task_t2_sub;
      TextView taskT2Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT2Sub == null) {
        break missingId;
      }

      id = R.id.task_t3;
      LinearLayout taskT3 = ViewBindings.findChildViewById(rootView, id);
      if (taskT3 == null) {
        break missingId;
      }

      id = R.id.task_t3_btn;
      TextView taskT3Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT3Btn == null) {
        break missingId;
      }

      id = R.id.task_t3_sub;
      TextView taskT3Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT3Sub == null) {
        break missingId;
      }

      id = R.id.task_t4;
      LinearLayout taskT4 = ViewBindings.findChildViewById(rootView, id);
      if (taskT4 == null) {
        break missingId;
      }

      id = R.id.task_t4_btn;
      TextView taskT4Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT4Btn == null) {
        break missingId;
      }

      id = R.id.task_t4_sub;
      TextView taskT4Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT4Sub == null) {
        break missingId;
      }

      id = R.id.task_t5;
      LinearLayout taskT5 = ViewBindings.findChildViewById(rootView, id);
      if (taskT5 == null) {
        break missingId;
      }

      id = R.id.task_t5_btn;
      TextView taskT5Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT5Btn == null) {
        break missingId;
      }

      id = R.id.task_t5_sub;
      TextView taskT5Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT5Sub == null) {
        break missingId;
      }

      id = R.id.task_t6;
      LinearLayout taskT6 = ViewBindings.findChildViewById(rootView, id);
      if (taskT6 == null) {
        break missingId;
      }

      id = R.id.task_t6_btn;
      TextView taskT6Btn = ViewBindings.findChildViewById(rootView, id);
      if (taskT6Btn == null) {
        break missingId;
      }

      id = R.id.task_t6_sub;
      TextView taskT6Sub = ViewBindings.findChildViewById(rootView, id);
      if (taskT6Sub == null) {
        break missingId;
      }

      // The share group is checked after T6, so a layout missing only task_t_share fails after 19
      // successful lookups.
      id = R.id.task_t_share;
      LinearLayout taskTShare = ViewBindings.findChildViewById(rootView, id);
      if (taskTShare == null) {
        break missingId;
      }

      id = R.id.task_t_share_btn;
      TextView taskTShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (taskTShareBtn == null) {
        break missingId;
      }

      id = R.id.task_t_share_sub;
      TextView taskTShareSub = ViewBindings.findChildViewById(rootView, id);
      if (taskTShareSub == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a NestedScrollView; any other root type
      // makes this line throw ClassCastException.
      return new ActivityUnlockTasksBinding((NestedScrollView) rootView, btnBack, taskT1, taskT1Btn,
          taskT1Sub, taskT2, taskT2Btn, taskT2Sub, taskT3, taskT3Btn, taskT3Sub, taskT4, taskT4Btn,
          taskT4Sub, taskT5, taskT5Btn, taskT5Sub, taskT6, taskT6Btn, taskT6Sub, taskTShare,
          taskTShareBtn, taskTShareSub);
    }
    // Turns the int id into a readable name in the form package:type/entry, for example
    // "com.prilara.app:id/task_t1", so the message points at the view missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, so callers can use every field without null
    // checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
