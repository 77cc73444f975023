/*
 * Wraps the panel_remote_keyboard layout, whose root view must be a LinearLayout, in a binding
 * that exposes that root and twenty-three of its descendants as typed public fields. Unlike the
 * floating-panel bindings beside it, inflate creates a new root view and only optionally adds it
 * to a parent, so the binding's root is the inflated view, not the caller's container. bind looks
 * up every descendant in a fixed order, throws naming the first missing ID, and casts the root
 * only after all lookups succeed. None of the looked-up fields can be null in a returned binding.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.prilara.app.R;

public final class PanelRemoteKeyboardBinding implements ViewBinding {
  /**
   * Same object as keyboardPanel, because bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox kbComboMode;

  @NonNull
  public final FrameLayout kbContentFrame;

  @NonNull
  public final View kbDot0;

  @NonNull
  public final View kbDot1;

  @NonNull
  public final Button kbModAlt;

  @NonNull
  public final Button kbModCtrl;

  @NonNull
  public final Button kbModShift;

  @NonNull
  public final Button kbModWin;

  @NonNull
  public final LinearLayout kbPagePc;

  @NonNull
  public final ScrollView kbPageShortcuts;

  @NonNull
  public final ImageButton kbPanelClose;

  @NonNull
  public final LinearLayout kbPcDots;

  @NonNull
  public final ViewPager2 kbPcPager;

  @NonNull
  public final GridLayout kbShortcutsGrid;

  @NonNull
  public final LinearLayout kbTabInput;

  @NonNull
  public final View kbTabInputIndicator;

  @NonNull
  public final TextView kbTabInputLabel;

  @NonNull
  public final LinearLayout kbTabPc;

  @NonNull
  public final View kbTabPcIndicator;

  @NonNull
  public final TextView kbTabPcLabel;

  @NonNull
  public final LinearLayout kbTabShortcuts;

  @NonNull
  public final View kbTabShortcutsIndicator;

  @NonNull
  public final TextView kbTabShortcutsLabel;

  /**
   * Not looked up by ID: it is the root view itself, so getRoot and this field always return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout keyboardPanel;

  /**
   * Takes the root first and again last because it is stored in two fields; only bind calls this
   * constructor.
   */
  private PanelRemoteKeyboardBinding(@NonNull LinearLayout rootView, @NonNull CheckBox kbComboMode,
      @NonNull FrameLayout kbContentFrame, @NonNull View kbDot0, @NonNull View kbDot1,
      @NonNull Button kbModAlt, @NonNull Button kbModCtrl, @NonNull Button kbModShift,
      @NonNull Button kbModWin, @NonNull LinearLayout kbPagePc, @NonNull ScrollView kbPageShortcuts,
      @NonNull ImageButton kbPanelClose, @NonNull LinearLayout kbPcDots,
      @NonNull ViewPager2 kbPcPager, @NonNull GridLayout kbShortcutsGrid,
      @NonNull LinearLayout kbTabInput, @NonNull View kbTabInputIndicator,
      @NonNull TextView kbTabInputLabel, @NonNull LinearLayout kbTabPc,
      @NonNull View kbTabPcIndicator, @NonNull TextView kbTabPcLabel,
      @NonNull LinearLayout kbTabShortcuts, @NonNull View kbTabShortcutsIndicator,
      @NonNull TextView kbTabShortcutsLabel, @NonNull LinearLayout keyboardPanel) {
    this.rootView = rootView;
    this.kbComboMode = kbComboMode;
    this.kbContentFrame = kbContentFrame;
    this.kbDot0 = kbDot0;
    this.kbDot1 = kbDot1;
    this.kbModAlt = kbModAlt;
    this.kbModCtrl = kbModCtrl;
    this.kbModShift = kbModShift;
    this.kbModWin = kbModWin;
    this.kbPagePc = kbPagePc;
    this.kbPageShortcuts = kbPageShortcuts;
    this.kbPanelClose = kbPanelClose;
    this.kbPcDots = kbPcDots;
    this.kbPcPager = kbPcPager;
    this.kbShortcutsGrid = kbShortcutsGrid;
    this.kbTabInput = kbTabInput;
    this.kbTabInputIndicator = kbTabInputIndicator;
    this.kbTabInputLabel = kbTabInputLabel;
    this.kbTabPc = kbTabPc;
    this.kbTabPcIndicator = kbTabPcIndicator;
    this.kbTabPcLabel = kbTabPcLabel;
    this.kbTabShortcuts = kbTabShortcuts;
    this.kbTabShortcutsIndicator = kbTabShortcutsIndicator;
    this.kbTabShortcutsLabel = kbTabShortcutsLabel;
    this.keyboardPanel = keyboardPanel;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelRemoteKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a container
    // and must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelRemoteKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only supplies layout params for the
    // root; attaching happens below instead, which lets the method bind the inflated root rather
    // than parent.
    View root = inflater.inflate(R.layout.panel_remote_keyboard, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the new root, so lookups search only the freshly inflated views even when
    // parent already holds other children.
    return bind(root);
  }

  @NonNull
  public static PanelRemoteKeyboardBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing is reported by its ID.
    int id;
    missingId: {
      // id is updated before every lookup so a break leaves the unfound ID behind; with
      // twenty-three lookups in this order, kb_combo_mode is reported ahead of any later missing
      // view.
      id = R.id.kb_combo_mode;
      CheckBox kbComboMode = ViewBindings.findChildViewById(rootView, id);
      if (kbComboMode == null) {
        break missingId;
      }

      id = R.id.kb_content_frame;
      FrameLayout kbContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (kbContentFrame == null) {
        break missingId;
      }

      id = R.id.kb_dot_0;
      View kbDot0 = ViewBindings.findChildViewById(rootView, id);
      if (kbDot0 == null) {
        break missingId;
      }

      id = R.id.kb_dot_1;
      View kbDot1 = ViewBindings.findChildViewById(rootView, id);
      if (kbDot1 == null) {
        break missingId;
      }

      id = R.id.kb_mod_alt;
      Button kbModAlt = ViewBindings.findChildViewById(rootView, id);
      if (kbModAlt == null) {
        break missingId;
      }

      id = R.id.kb_mod_ctrl;
      Button kbModCtrl = ViewBindings.findChildViewById(rootView, id);
      if (kbModCtrl == null) {
        break missingId;
      }

      id = R.id.kb_mod_shift;
      Button kbModShift = ViewBindings.findChildViewById(rootView, id);
      if (kbModShift == null) {
        break missingId;
      }

      id = R.id.kb_mod_win;
      Button kbModWin = ViewBindings.findChildViewById(rootView, id);
      if (kbModWin == null) {
        break missingId;
      }

      id = R.id.kb_page_pc;
      LinearLayout kbPagePc = ViewBindings.findChildViewById(rootView, id);
      if (kbPagePc == null) {
        break missingId;
      }

      id = R.id.kb_page_shortcuts;
      ScrollView kbPageShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (kbPageShortcuts == null) {
        break missingId;
      }

      id = R.id.kb_panel_close;
      ImageButton kbPanelClose = ViewBindings.findChildViewById(rootView, id);
      if (kbPanelClose == null) {
        break missingId;
      }

      id = R.id.kb_pc_dots;
      LinearLayout kbPcDots = ViewBindings.findChildViewById(rootView, id);
      if (kbPcDots == null) {
        break missingId;
      }

      id = R.id.kb_pc_pager;
      // The generic lookup result is cast to ViewPager2 on assignment, so a view with this ID of
      // any other class fails here with a ClassCastException rather than the missing-ID error.
      ViewPager2 kbPcPager = ViewBindings.findChildViewById(rootView, id);
      if (kbPcPager == null) {
        break missingId;
      }

      id = R.id.kb_shortcuts_grid;
      GridLayout kbShortcutsGrid = ViewBindings.findChildViewById(rootView, id);
      if (kbShortcutsGrid == null) {
        break missingId;
      }

      id = R.id.kb_tab_input;
      LinearLayout kbTabInput = ViewBindings.findChildViewById(rootView, id);
      if (kbTabInput == null) {
        break missingId;
      }

      id = R.id.kb_tab_input_indicator;
      View kbTabInputIndicator = ViewBindings.findChildViewById(rootView, id);
      if (kbTabInputIndicator == null) {
        break missingId;
      }

      id = R.id.kb_tab_input_label;
      TextView kbTabInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (kbTabInputLabel == null) {
        break missingId;
      }

      id = R.id.kb_tab_pc;
      LinearLayout kbTabPc = ViewBindings.findChildViewById(rootView, id);
      if (kbTabPc == null) {
        break missingId;
      }

      id = R.id.kb_tab_pc_indicator;
      View kbTabPcIndicator = ViewBindings.findChildViewById(rootView, id);
      if (kbTabPcIndicator == null) {
        break missingId;
      }

      id = R.id.kb_tab_pc_label;
      TextView kbTabPcLabel = ViewBindings.findChildViewById(rootView, id);
      if (kbTabPcLabel == null) {
        break missingId;
      }

      id = R.id.kb_tab_shortcuts;
      LinearLayout kbTabShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (kbTabShortcuts == null) {
        break missingId;
      }

      id = R.id.kb_tab_shortcuts_indicator;
      View kbTabShortcutsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (kbTabShortcutsIndicator == null) {
        break missingId;
      }

      id = R.id.kb_tab_shortcuts_label;
      TextView kbTabShortcutsLabel = ViewBindings.findChildViewById(rootView, id);
      if (kbTabShortcutsLabel == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed; a root that is not a LinearLayout throws a
      // ClassCastException here instead of the missing-ID error.
      LinearLayout keyboardPanel = (LinearLayout) rootView;

      return new PanelRemoteKeyboardBinding(keyboardPanel, kbComboMode, kbContentFrame, kbDot0,
          kbDot1, kbModAlt, kbModCtrl, kbModShift, kbModWin, kbPagePc, kbPageShortcuts, kbPanelClose,
          kbPcDots, kbPcPager, kbShortcutsGrid, kbTabInput, kbTabInputIndicator, kbTabInputLabel,
          kbTabPc, kbTabPcIndicator, kbTabPcLabel, kbTabShortcuts, kbTabShortcutsIndicator,
          kbTabShortcutsLabel, keyboardPanel);
    }
    // For example, if only kb_tab_pc_label is absent, the first nineteen lookups pass, the
    // twentieth breaks, and getResourceName yields a name ending in id/kb_tab_pc_label for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
