/*
 * Inflates the dialog_ai_companion_input_actions layout and keeps its LinearLayout root and six
 * TextView children in final fields. Both inflate overloads end in bind. bind looks up every child
 * by ID and builds the holder only after all six are found, so a returned instance never holds a
 * null view and a mismatched layout fails at once.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class DialogAiCompanionInputActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionCallPhone;

  @NonNull
  public final TextView actionMultiAgent;

  @NonNull
  public final TextView actionPcGroupChat;

  @NonNull
  public final TextView actionSendDocument;

  @NonNull
  public final TextView actionSendImage;

  @NonNull
  public final TextView actionToggleAgent;

  private DialogAiCompanionInputActionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionCallPhone, @NonNull TextView actionMultiAgent,
      @NonNull TextView actionPcGroupChat, @NonNull TextView actionSendDocument,
      @NonNull TextView actionSendImage, @NonNull TextView actionToggleAgent) {
    this.rootView = rootView;
    this.actionCallPhone = actionCallPhone;
    this.actionMultiAgent = actionMultiAgent;
    this.actionPcGroupChat = actionPcGroupChat;
    this.actionSendDocument = actionSendDocument;
    this.actionSendImage = actionSendImage;
    this.actionToggleAgent = actionToggleAgent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCompanionInputActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached, so the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiCompanionInputActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than the
    // parent, which is what bind needs. The parent still supplies layout params, and addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.dialog_ai_companion_input_actions, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCompanionInputActionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view in this
    // order. If action_pc_group_chat is absent, the first two lookups succeed, id ends as that ID,
    // and the views already found are dropped.
    missingId: {
      id = R.id.action_call_phone;
      TextView actionCallPhone = ViewBindings.findChildViewById(rootView, id);
      if (actionCallPhone == null) {
        break missingId;
      }

      id = R.id.action_multi_agent;
      TextView actionMultiAgent = ViewBindings.findChildViewById(rootView, id);
      if (actionMultiAgent == null) {
        break missingId;
      }

      id = R.id.action_pc_group_chat;
      TextView actionPcGroupChat = ViewBindings.findChildViewById(rootView, id);
      if (actionPcGroupChat == null) {
        break missingId;
      }

      id = R.id.action_send_document;
      TextView actionSendDocument = ViewBindings.findChildViewById(rootView, id);
      if (actionSendDocument == null) {
        break missingId;
      }

      id = R.id.action_send_image;
      TextView actionSendImage = ViewBindings.findChildViewById(rootView, id);
      if (actionSendImage == null) {
        break missingId;
      }

      id = R.id.action_toggle_agent;
      TextView actionToggleAgent = ViewBindings.findChildViewById(rootView, id);
      if (actionToggleAgent == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view is not a LinearLayout, even when all six
      // children exist.
      return new DialogAiCompanionInputActionsBinding((LinearLayout) rootView, actionCallPhone,
          actionMultiAgent, actionPcGroupChat, actionSendDocument, actionSendImage,
          actionToggleAgent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
