/*
 * Holds typed references to fifteen views of the fragment_transcribe layout under a
 * NestedScrollView root: seven buttons, three cards, a LinearLayout, three text views and a Space.
 * Both inflate overloads pass the inflated tree to bind, which resolves every view by id in a
 * fixed order. bind returns an instance only when all fifteen exist; otherwise it throws with the
 * name of the first missing id. Fields are final and assigned once in the private constructor, so
 * callers read them directly and get the whole tree from getRoot.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentTranscribeBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given root to NestedScrollView, so a layout with a
   * different root class fails with a ClassCastException instead of a missing-view error.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnAudioToText;

  @NonNull
  public final Button btnHighlight;

  @NonNull
  public final Button btnInstallPcNow;

  @NonNull
  public final Button btnLinkExtract;

  @NonNull
  public final Button btnRedetectPc;

  @NonNull
  public final Button btnStartFloating;

  @NonNull
  public final Button btnVideoToText;

  @NonNull
  public final CardView cardFloating;

  @NonNull
  public final CardView cardOnboarding;

  @NonNull
  public final CardView cardPcConnect;

  /**
   * bind assigns whatever view carries grid_features to this type. A view of another class under
   * that id makes bind throw a ClassCastException rather than report it as missing.
   */
  @NonNull
  public final LinearLayout gridFeatures;

  @NonNull
  public final TextView tabPcMode;

  @NonNull
  public final TextView textCloudLimitDesc;

  @NonNull
  public final TextView textPcStatusDesc;

  /**
   * Even this spacer is required. If top_space is absent, bind throws just as it does for any
   * button.
   */
  @NonNull
  public final Space topSpace;

  /**
   * Only bind calls this constructor, and only after every argument has been found non-null.
   */
  private FragmentTranscribeBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnAudioToText, @NonNull Button btnHighlight,
      @NonNull Button btnInstallPcNow, @NonNull Button btnLinkExtract,
      @NonNull Button btnRedetectPc, @NonNull Button btnStartFloating,
      @NonNull Button btnVideoToText, @NonNull CardView cardFloating,
      @NonNull CardView cardOnboarding, @NonNull CardView cardPcConnect,
      @NonNull LinearLayout gridFeatures, @NonNull TextView tabPcMode,
      @NonNull TextView textCloudLimitDesc, @NonNull TextView textPcStatusDesc,
      @NonNull Space topSpace) {
    this.rootView = rootView;
    this.btnAudioToText = btnAudioToText;
    this.btnHighlight = btnHighlight;
    this.btnInstallPcNow = btnInstallPcNow;
    this.btnLinkExtract = btnLinkExtract;
    this.btnRedetectPc = btnRedetectPc;
    this.btnStartFloating = btnStartFloating;
    this.btnVideoToText = btnVideoToText;
    this.cardFloating = cardFloating;
    this.cardOnboarding = cardOnboarding;
    this.cardPcConnect = cardPcConnect;
    this.gridFeatures = gridFeatures;
    this.tabPcMode = tabPcMode;
    this.textCloudLimitDesc = textCloudLimitDesc;
    this.textPcStatusDesc = textPcStatusDesc;
    this.topSpace = topSpace;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTranscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTranscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that bind runs on the detached tree, then attaches by
    // hand. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_transcribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTranscribeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in field order, and id is set before each one, so a break leaves id on the first
    // missing view. For example, if both btn_highlight and top_space are absent, id holds
    // R.id.btn_highlight and the exception names only that view.
    missingId: {
      id = R.id.btn_audio_to_text;
      Button btnAudioToText = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioToText == null) {
        break missingId;
      }

      id = R.id.btn_highlight;
      Button btnHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnHighlight == null) {
        break missingId;
      }

      id = R.id.btn_install_pc_now;
      Button btnInstallPcNow = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallPcNow == null) {
        break missingId;
      }

      id = R.id.btn_link_extract;
      Button btnLinkExtract = ViewBindings.findChildViewById(rootView, id);
      if (btnLinkExtract == null) {
        break missingId;
      }

      id = R.id.btn_redetect_pc;
      Button btnRedetectPc = ViewBindings.findChildViewById(rootView, id);
      if (btnRedetectPc == null) {
        break missingId;
      }

      id = R.id.btn_start_floating;
      Button btnStartFloating = ViewBindings.findChildViewById(rootView, id);
      if (btnStartFloating == null) {
        break missingId;
      }

      id = R.id.btn_video_to_text;
      Button btnVideoToText = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoToText == null) {
        break missingId;
      }

      id = R.id.card_floating;
      CardView cardFloating = ViewBindings.findChildViewById(rootView, id);
      if (cardFloating == null) {
        break missingId;
      }

      id = R.id.card_onboarding;
      CardView cardOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (cardOnboarding == null) {
        break missingId;
      }

      id = R.id.card_pc_connect;
      CardView cardPcConnect = ViewBindings.findChildViewById(rootView, id);
      if (cardPcConnect == null) {
        break missingId;
      }

      id = R.id.grid_features;
      LinearLayout gridFeatures = ViewBindings.findChildViewById(rootView, id);
      if (gridFeatures == null) {
        break missingId;
      }

      id = R.id.tab_pc_mode;
      TextView tabPcMode = ViewBindings.findChildViewById(rootView, id);
      if (tabPcMode == null) {
        break missingId;
      }

      id = R.id.text_cloud_limit_desc;
      TextView textCloudLimitDesc = ViewBindings.findChildViewById(rootView, id);
      if (textCloudLimitDesc == null) {
        break missingId;
      }

      id = R.id.text_pc_status_desc;
      TextView textPcStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPcStatusDesc == null) {
        break missingId;
      }

      id = R.id.top_space;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view.
      return new FragmentTranscribeBinding((NestedScrollView) rootView, btnAudioToText,
          btnHighlight, btnInstallPcNow, btnLinkExtract, btnRedetectPc, btnStartFloating,
          btnVideoToText, cardFloating, cardOnboarding, cardPcConnect, gridFeatures, tabPcMode,
          textCloudLimitDesc, textPcStatusDesc, topSpace);
    }
    // getResourceName turns the stored integer into a readable package:type/entry name, so the
    // message shows, for example, id/btn_highlight rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
