/*
 * Binds the remote outfit editor layout to 32 typed, final fields: a DragLayout, a keyboard
 * GridView, panel and tab containers, and many TextViews. inflate inflates the layout and passes
 * its root to bind. bind looks up each child by id in declaration order and constructs the binding
 * only once all 32 are found. The first id that cannot be found stops the lookups and is reported
 * in a NullPointerException, so no partially filled binding is ever returned.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;
import com.prilara.app.ui.remoteplay.outfit.DragLayout;

public final class ActivityRemoteOutfitEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DragLayout dvlLayout;

  @NonNull
  public final GridView gvKeyboard;

  @NonNull
  public final LinearLayout llGamepadPanel;

  @NonNull
  public final LinearLayout llGuanbi;

  @NonNull
  public final LinearLayout llKeyboardRoot;

  @NonNull
  public final LinearLayout llMousePanel;

  @NonNull
  public final LinearLayout llRockerPanel;

  @NonNull
  public final LinearLayout llSubTabs;

  /**
   * The fields with the rl prefix from here through rlAddXbox are TextViews, not layouts, and are
   * typed that way in bind.
   */
  @NonNull
  public final TextView rlAddArrowKey;

  @NonNull
  public final TextView rlAddArrowRocker;

  @NonNull
  public final TextView rlAddCustom;

  @NonNull
  public final TextView rlAddFps;

  @NonNull
  public final TextView rlAddMouseDown;

  @NonNull
  public final TextView rlAddMouseLeft;

  @NonNull
  public final TextView rlAddMouseRight;

  @NonNull
  public final TextView rlAddMouseUp;

  @NonNull
  public final TextView rlAddRacing;

  @NonNull
  public final TextView rlAddWsadKey;

  @NonNull
  public final TextView rlAddWsadRocker;

  @NonNull
  public final TextView rlAddXbox;

  /**
   * Unlike its rl-prefixed neighbours, rlHead is a LinearLayout and rlKeymouse below is a
   * RelativeLayout.
   */
  @NonNull
  public final LinearLayout rlHead;

  @NonNull
  public final RelativeLayout rlKeymouse;

  @NonNull
  public final TextView rlRockArrow;

  @NonNull
  public final TextView rlRockFree;

  @NonNull
  public final TextView rlRockWsad;

  @NonNull
  public final TextView tvBaocun;

  @NonNull
  public final TextView tvEditorHint;

  @NonNull
  public final TextView tvGamepadTab;

  @NonNull
  public final TextView tvKeymouseTab;

  @NonNull
  public final TextView tvSubKeyboard;

  @NonNull
  public final TextView tvSubMouse;

  @NonNull
  public final TextView tvSubRocker;

  /**
   * Called only from bind once all 32 lookups succeeded; several neighbouring parameters share a
   * type, so the argument order must match this list or views land in the wrong fields without any
   * compile error.
   */
  private ActivityRemoteOutfitEditorBinding(@NonNull RelativeLayout rootView,
      @NonNull DragLayout dvlLayout, @NonNull GridView gvKeyboard,
      @NonNull LinearLayout llGamepadPanel, @NonNull LinearLayout llGuanbi,
      @NonNull LinearLayout llKeyboardRoot, @NonNull LinearLayout llMousePanel,
      @NonNull LinearLayout llRockerPanel, @NonNull LinearLayout llSubTabs,
      @NonNull TextView rlAddArrowKey, @NonNull TextView rlAddArrowRocker,
      @NonNull TextView rlAddCustom, @NonNull TextView rlAddFps, @NonNull TextView rlAddMouseDown,
      @NonNull TextView rlAddMouseLeft, @NonNull TextView rlAddMouseRight,
      @NonNull TextView rlAddMouseUp, @NonNull TextView rlAddRacing, @NonNull TextView rlAddWsadKey,
      @NonNull TextView rlAddWsadRocker, @NonNull TextView rlAddXbox, @NonNull LinearLayout rlHead,
      @NonNull RelativeLayout rlKeymouse, @NonNull TextView rlRockArrow,
      @NonNull TextView rlRockFree, @NonNull TextView rlRockWsad, @NonNull TextView tvBaocun,
      @NonNull TextView tvEditorHint, @NonNull TextView tvGamepadTab,
      @NonNull TextView tvKeymouseTab, @NonNull TextView tvSubKeyboard,
      @NonNull TextView tvSubMouse, @NonNull TextView tvSubRocker) {
    this.rootView = rootView;
    this.dvlLayout = dvlLayout;
    this.gvKeyboard = gvKeyboard;
    this.llGamepadPanel = llGamepadPanel;
    this.llGuanbi = llGuanbi;
    this.llKeyboardRoot = llKeyboardRoot;
    this.llMousePanel = llMousePanel;
    this.llRockerPanel = llRockerPanel;
    this.llSubTabs = llSubTabs;
    this.rlAddArrowKey = rlAddArrowKey;
    this.rlAddArrowRocker = rlAddArrowRocker;
    this.rlAddCustom = rlAddCustom;
    this.rlAddFps = rlAddFps;
    this.rlAddMouseDown = rlAddMouseDown;
    this.rlAddMouseLeft = rlAddMouseLeft;
    this.rlAddMouseRight = rlAddMouseRight;
    this.rlAddMouseUp = rlAddMouseUp;
    this.rlAddRacing = rlAddRacing;
    this.rlAddWsadKey = rlAddWsadKey;
    this.rlAddWsadRocker = rlAddWsadRocker;
    this.rlAddXbox = rlAddXbox;
    this.rlHead = rlHead;
    this.rlKeymouse = rlKeymouse;
    this.rlRockArrow = rlRockArrow;
    this.rlRockFree = rlRockFree;
    this.rlRockWsad = rlRockWsad;
    this.tvBaocun = tvBaocun;
    this.tvEditorHint = tvEditorHint;
    this.tvGamepadTab = tvGamepadTab;
    this.tvKeymouseTab = tvKeymouseTab;
    this.tvSubKeyboard = tvSubKeyboard;
    this.tvSubMouse = tvSubMouse;
    this.tvSubRocker = tvSubRocker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that bind received as its root.
    return rootView;
  }

  @NonNull
  public static ActivityRemoteOutfitEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteOutfitEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the parent only shapes layout params, and
    // addView below attaches the root once when asked.
    View root = inflater.inflate(R.layout.activity_remote_outfit_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteOutfitEditorBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Every lookup sits in this block, and the block ends in a return, so the code after it is
    // reached only through a break.
    missingId: {
      // id is set before each lookup, so at any break it names the view just found missing; if
      // dvl_layout is present but gv_keyboard is not, the block is left at the second check with
      // id equal to R.id.gv_keyboard.
      id = R.id.dvl_layout;
      DragLayout dvlLayout = ViewBindings.findChildViewById(rootView, id);
      if (dvlLayout == null) {
        break missingId;
      }

      id = R.id.gv_keyboard;
      GridView gvKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (gvKeyboard == null) {
        break missingId;
      }

      id = R.id.ll_gamepad_panel;
      LinearLayout llGamepadPanel = ViewBindings.findChildViewById(rootView, id);
      if (llGamepadPanel == null) {
        break missingId;
      }

      id = R.id.ll_guanbi;
      LinearLayout llGuanbi = ViewBindings.findChildViewById(rootView, id);
      if (llGuanbi == null) {
        break missingId;
      }

      id = R.id.ll_keyboard_root;
      LinearLayout llKeyboardRoot = ViewBindings.findChildViewById(rootView, id);
      if (llKeyboardRoot == null) {
        break missingId;
      }

      id = R.id.ll_mouse_panel;
      LinearLayout llMousePanel = ViewBindings.findChildViewById(rootView, id);
      if (llMousePanel == null) {
        break missingId;
      }

      id = R.id.ll_rocker_panel;
      LinearLayout llRockerPanel = ViewBindings.findChildViewById(rootView, id);
      if (llRockerPanel == null) {
        break missingId;
      }

      id = R.id.ll_sub_tabs;
      LinearLayout llSubTabs = ViewBindings.findChildViewById(rootView, id);
      if (llSubTabs == null) {
        break missingId;
      }

      // rl_add_* ids are taken as TextView; a view of another kind under these ids fails at
      // assignment with ClassCastException instead of reaching the missing-id path.
      id = R.id.rl_add_arrow_key;
      TextView rlAddArrowKey = ViewBindings.findChildViewById(rootView, id);
      if (rlAddArrowKey == null) {
        break missingId;
      }

      id = R.id.rl_add_arrow_rocker;
      TextView rlAddArrowRocker = ViewBindings.findChildViewById(rootView, id);
      if (rlAddArrowRocker == null) {
        break missingId;
      }

      id = R.id.rl_add_custom;
      TextView rlAddCustom = ViewBindings.findChildViewById(rootView, id);
      if (rlAddCustom == null) {
        break missingId;
      }

      id = R.id.rl_add_fps;
      TextView rlAddFps = ViewBindings.findChildViewById(rootView, id);
      if (rlAddFps == null) {
        break missingId;
      }

      id = R.id.rl_add_mouse_down;
      TextView rlAddMouseDown = ViewBindings.findChildViewById(rootView, id);
      if (rlAddMouseDown == null) {
        break missingId;
      }

      id = R.id.rl_add_mouse_left;
      TextView rlAddMouseLeft = ViewBindings.findChildViewById(rootView, id);
      if (rlAddMouseLeft == null) {
        break missingId;
      }

      id = R.id.rl_add_mouse_right;
      TextView rlAddMouseRight = ViewBindings.findChildViewById(rootView, id);
      if (rlAddMouseRight == null) {
        break missingId;
      }

      id = R.id.rl_add_mouse_up;
      TextView rlAddMouseUp = ViewBindings.findChildViewById(rootView, id);
      if (rlAddMouseUp == null) {
        break missingId;
      }

      id = R.id.rl_add_racing;
      TextView rlAddRacing = ViewBindings.findChildViewById(rootView, id);
      if (rlAddRacing == null) {
        break missingId;
      }

      id = R.id.rl_add_wsad_key;
      TextView rlAddWsadKey = ViewBindings.findChildViewById(rootView, id);
      if (rlAddWsadKey == null) {
        break missingId;
      }

      id = R.id.rl_add_wsad_rocker;
      TextView rlAddWsadRocker = ViewBindings.findChildViewById(rootView, id);
      if (rlAddWsadRocker == null) {
        break missingId;
      }

      id = R.id.rl_add_xbox;
      TextView rlAddXbox = ViewBindings.findChildViewById(rootView, id);
      if (rlAddXbox == null) {
        break missingId;
      }

      // Order matters only for which id is reported: with both rl_head and tv_baocun missing, the
      // break happens here and the message names rl_head.
      id = R.id.rl_head;
      LinearLayout rlHead = ViewBindings.findChildViewById(rootView, id);
      if (rlHead == null) {
        break missingId;
      }

      id = R.id.rl_keymouse;
      RelativeLayout rlKeymouse = ViewBindings.findChildViewById(rootView, id);
      if (rlKeymouse == null) {
        break missingId;
      }

      id = R.id.rl_rock_arrow;
      TextView rlRockArrow = ViewBindings.findChildViewById(rootView, id);
      if (rlRockArrow == null) {
        break missingId;
      }

      id = R.id.rl_rock_free;
      TextView rlRockFree = ViewBindings.findChildViewById(rootView, id);
      if (rlRockFree == null) {
        break missingId;
      }

      id = R.id.rl_rock_wsad;
      TextView rlRockWsad = ViewBindings.findChildViewById(rootView, id);
      if (rlRockWsad == null) {
        break missingId;
      }

      id = R.id.tv_baocun;
      TextView tvBaocun = ViewBindings.findChildViewById(rootView, id);
      if (tvBaocun == null) {
        break missingId;
      }

      id = R.id.tv_editor_hint;
      TextView tvEditorHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorHint == null) {
        break missingId;
      }

      id = R.id.tv_gamepad_tab;
      TextView tvGamepadTab = ViewBindings.findChildViewById(rootView, id);
      if (tvGamepadTab == null) {
        break missingId;
      }

      id = R.id.tv_keymouse_tab;
      TextView tvKeymouseTab = ViewBindings.findChildViewById(rootView, id);
      if (tvKeymouseTab == null) {
        break missingId;
      }

      id = R.id.tv_sub_keyboard;
      TextView tvSubKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (tvSubKeyboard == null) {
        break missingId;
      }

      id = R.id.tv_sub_mouse;
      TextView tvSubMouse = ViewBindings.findChildViewById(rootView, id);
      if (tvSubMouse == null) {
        break missingId;
      }

      // Last of the 32 lookups; passing it means every required child view exists.
      id = R.id.tv_sub_rocker;
      TextView tvSubRocker = ViewBindings.findChildViewById(rootView, id);
      if (tvSubRocker == null) {
        break missingId;
      }

      // The cast needs the root itself to be a RelativeLayout; a different root type throws
      // ClassCastException here, after all child lookups have already passed.
      return new ActivityRemoteOutfitEditorBinding((RelativeLayout) rootView, dvlLayout, gvKeyboard,
          llGamepadPanel, llGuanbi, llKeyboardRoot, llMousePanel, llRockerPanel, llSubTabs,
          rlAddArrowKey, rlAddArrowRocker, rlAddCustom, rlAddFps, rlAddMouseDown, rlAddMouseLeft,
          rlAddMouseRight, rlAddMouseUp, rlAddRacing, rlAddWsadKey, rlAddWsadRocker, rlAddXbox,
          rlHead, rlKeymouse, rlRockArrow, rlRockFree, rlRockWsad, tvBaocun, tvEditorHint,
          tvGamepadTab, tvKeymouseTab, tvSubKeyboard, tvSubMouse, tvSubRocker);
    }
    // The label and this String share the name missingId without clashing, because Java keeps
    // labels in a separate namespace; getResourceName gives the package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name, so the failure points at the
    // layout id rather than at a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
