/*
 * Holds typed references to the views of the card_game_recording layout, whose root is a CardView.
 * Callers either inflate the layout through one of the two inflate methods, which both end in
 * bind, or pass an already inflated view to bind directly. bind looks up every required child id
 * in a fixed order and builds an instance only when all of them are found. Otherwise it throws a
 * NullPointerException naming the first missing id. Every field is final, so the view references
 * stay fixed from the moment bind returns.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.prilara.app.R;

public final class CardGameRecordingBinding implements ViewBinding {
  /**
   * The inflated or supplied root, cast to CardView in bind and reachable by callers only through
   * getRoot.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public view field is assigned once by the private constructor. It is non-null whenever an
   * instance exists, because bind throws before construction if any lookup returns null.
   */
  @NonNull
  public final MaterialButton btnBuf15;

  @NonNull
  public final MaterialButton btnBuf30;

  @NonNull
  public final MaterialButton btnBuf60;

  @NonNull
  public final MaterialButton btnMarkHighlight;

  @NonNull
  public final MaterialButton btnModeLocal;

  @NonNull
  public final MaterialButton btnQualityBalanced;

  @NonNull
  public final MaterialButton btnQualityHd;

  @NonNull
  public final MaterialButton btnQualityPower;

  @NonNull
  public final MaterialButton btnRecordMenu;

  @NonNull
  public final MaterialButton btnStartRecording;

  @NonNull
  public final MaterialButtonToggleGroup groupBuffer;

  @NonNull
  public final MaterialButtonToggleGroup groupMode;

  @NonNull
  public final MaterialButtonToggleGroup groupQuality;

  @NonNull
  public final ImageView ivRecordingIcon;

  @NonNull
  public final LinearLayout rowGameAndMenu;

  @NonNull
  public final LinearLayout rowStatus;

  @NonNull
  public final Spinner spinnerCurrentGame;

  @NonNull
  public final TextView tvRecordingStatus;

  @NonNull
  public final TextView tvStateExports;

  @NonNull
  public final TextView tvStateRecording;

  @NonNull
  public final TextView tvStateTriggers;

  /**
   * Private so that instances come only from bind, which has already checked every argument. The
   * argument order must match the call at the end of bind, since several parameters share a type
   * and a swap would not be caught.
   */
  private CardGameRecordingBinding(@NonNull CardView rootView, @NonNull MaterialButton btnBuf15,
      @NonNull MaterialButton btnBuf30, @NonNull MaterialButton btnBuf60,
      @NonNull MaterialButton btnMarkHighlight, @NonNull MaterialButton btnModeLocal,
      @NonNull MaterialButton btnQualityBalanced, @NonNull MaterialButton btnQualityHd,
      @NonNull MaterialButton btnQualityPower, @NonNull MaterialButton btnRecordMenu,
      @NonNull MaterialButton btnStartRecording, @NonNull MaterialButtonToggleGroup groupBuffer,
      @NonNull MaterialButtonToggleGroup groupMode, @NonNull MaterialButtonToggleGroup groupQuality,
      @NonNull ImageView ivRecordingIcon, @NonNull LinearLayout rowGameAndMenu,
      @NonNull LinearLayout rowStatus, @NonNull Spinner spinnerCurrentGame,
      @NonNull TextView tvRecordingStatus, @NonNull TextView tvStateExports,
      @NonNull TextView tvStateRecording, @NonNull TextView tvStateTriggers) {
    this.rootView = rootView;
    this.btnBuf15 = btnBuf15;
    this.btnBuf30 = btnBuf30;
    this.btnBuf60 = btnBuf60;
    this.btnMarkHighlight = btnMarkHighlight;
    this.btnModeLocal = btnModeLocal;
    this.btnQualityBalanced = btnQualityBalanced;
    this.btnQualityHd = btnQualityHd;
    this.btnQualityPower = btnQualityPower;
    this.btnRecordMenu = btnRecordMenu;
    this.btnStartRecording = btnStartRecording;
    this.groupBuffer = groupBuffer;
    this.groupMode = groupMode;
    this.groupQuality = groupQuality;
    this.ivRecordingIcon = ivRecordingIcon;
    this.rowGameAndMenu = rowGameAndMenu;
    this.rowStatus = rowStatus;
    this.spinnerCurrentGame = spinnerCurrentGame;
    this.tvRecordingStatus = tvRecordingStatus;
    this.tvStateExports = tvStateExports;
    this.tvStateRecording = tvStateRecording;
    this.tvStateTriggers = tvStateTriggers;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower CardView return type, so callers can use card
   * methods without casting.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater has no container to turn the root's layout_
   * attributes into layout params; the caller must add the returned root to a hierarchy itself.
   */
  @NonNull
  public static CardGameRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because the root is added with
   * parent.addView; with false the parent may be null.
   */
  @NonNull
  public static CardGameRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build layout params matching the
    // parent's type. It also makes the inflater return the inflated card rather than the parent,
    // which bind needs as its root.
    View root = inflater.inflate(R.layout.card_game_recording, parent, false);
    // Attaching here instead of through the inflater keeps root pointing at the card, not at the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout lacking any required id fails the same way as a
    // direct bind call.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds every id below. The root itself must be a CardView, and
   * that is checked only by the cast after all lookups have succeeded.
   */
  @NonNull
  public static CardGameRecordingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is a single failure exit: a null lookup breaks out with id still holding
    // the id being sought, so the code after the block can report it.
    missingId: {
      id = R.id.btn_buf_15;
      // findChildViewById is generic, so this assignment casts the found view to MaterialButton; a
      // view of another type under this id throws ClassCastException instead of breaking out.
      MaterialButton btnBuf15 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf15 == null) {
        break missingId;
      }

      // For example, if btn_buf_15 is found but btn_buf_30 is not, the break leaves id equal to
      // R.id.btn_buf_30, and the exception message ends with id/btn_buf_30.
      id = R.id.btn_buf_30;
      MaterialButton btnBuf30 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf30 == null) {
        break missingId;
      }

      id = R.id.btn_buf_60;
      MaterialButton btnBuf60 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuf60 == null) {
        break missingId;
      }

      id = R.id.btn_mark_highlight;
      MaterialButton btnMarkHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkHighlight == null) {
        break missingId;
      }

      id = R.id.btn_mode_local;
      MaterialButton btnModeLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnModeLocal == null) {
        break missingId;
      }

      id = R.id.btn_quality_balanced;
      MaterialButton btnQualityBalanced = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityBalanced == null) {
        break missingId;
      }

      id = R.id.btn_quality_hd;
      MaterialButton btnQualityHd = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityHd == null) {
        break missingId;
      }

      id = R.id.btn_quality_power;
      MaterialButton btnQualityPower = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityPower == null) {
        break missingId;
      }

      id = R.id.btn_record_menu;
      MaterialButton btnRecordMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordMenu == null) {
        break missingId;
      }

      id = R.id.btn_start_recording;
      MaterialButton btnStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecording == null) {
        break missingId;
      }

      id = R.id.group_buffer;
      // Lookups run in alphabetical order of field name, so when several ids are absent only the
      // first in that order is reported.
      MaterialButtonToggleGroup groupBuffer = ViewBindings.findChildViewById(rootView, id);
      if (groupBuffer == null) {
        break missingId;
      }

      id = R.id.group_mode;
      MaterialButtonToggleGroup groupMode = ViewBindings.findChildViewById(rootView, id);
      if (groupMode == null) {
        break missingId;
      }

      id = R.id.group_quality;
      MaterialButtonToggleGroup groupQuality = ViewBindings.findChildViewById(rootView, id);
      if (groupQuality == null) {
        break missingId;
      }

      id = R.id.iv_recording_icon;
      ImageView ivRecordingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingIcon == null) {
        break missingId;
      }

      id = R.id.row_game_and_menu;
      LinearLayout rowGameAndMenu = ViewBindings.findChildViewById(rootView, id);
      if (rowGameAndMenu == null) {
        break missingId;
      }

      id = R.id.row_status;
      LinearLayout rowStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowStatus == null) {
        break missingId;
      }

      id = R.id.spinner_current_game;
      Spinner spinnerCurrentGame = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCurrentGame == null) {
        break missingId;
      }

      id = R.id.tv_recording_status;
      TextView tvRecordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingStatus == null) {
        break missingId;
      }

      id = R.id.tv_state_exports;
      TextView tvStateExports = ViewBindings.findChildViewById(rootView, id);
      if (tvStateExports == null) {
        break missingId;
      }

      id = R.id.tv_state_recording;
      TextView tvStateRecording = ViewBindings.findChildViewById(rootView, id);
      if (tvStateRecording == null) {
        break missingId;
      }

      id = R.id.tv_state_triggers;
      // Getting past this last check means all twenty-one lookups returned views.
      TextView tvStateTriggers = ViewBindings.findChildViewById(rootView, id);
      if (tvStateTriggers == null) {
        break missingId;
      }

      // The CardView cast runs only here, so a root of the wrong type surfaces as
      // ClassCastException after every id has been found.
      return new CardGameRecordingBinding((CardView) rootView, btnBuf15, btnBuf30, btnBuf60,
          btnMarkHighlight, btnModeLocal, btnQualityBalanced, btnQualityHd, btnQualityPower,
          btnRecordMenu, btnStartRecording, groupBuffer, groupMode, groupQuality, ivRecordingIcon,
          rowGameAndMenu, rowStatus, spinnerCurrentGame, tvRecordingStatus, tvStateExports,
          tvStateRecording, tvStateTriggers);
    }
    // Turns the numeric id into its resource name in package:type/entry form so the message names
    // the view. The local String does not clash with the block label, because Java keeps labels
    // and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
