/*
 * Binds the item_team_agent_card layout, a LinearLayout root, to six TextViews for an agent's
 * emoji, icon, name, output, role and status. Inflating through either inflate overload or
 * wrapping an existing view both end in bind. bind looks the six children up in sequence and calls
 * the private constructor only when all six exist. The fields are final, so a binding never
 * changes which views it refers to.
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

public final class ItemTeamAgentCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAgentEmoji;

  @NonNull
  public final TextView tvAgentIcon;

  @NonNull
  public final TextView tvAgentName;

  @NonNull
  public final TextView tvAgentOutput;

  @NonNull
  public final TextView tvAgentRole;

  @NonNull
  public final TextView tvAgentStatus;

  private ItemTeamAgentCardBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAgentEmoji,
      @NonNull TextView tvAgentIcon, @NonNull TextView tvAgentName,
      @NonNull TextView tvAgentOutput, @NonNull TextView tvAgentRole,
      @NonNull TextView tvAgentStatus) {
    this.rootView = rootView;
    this.tvAgentEmoji = tvAgentEmoji;
    this.tvAgentIcon = tvAgentIcon;
    this.tvAgentName = tvAgentName;
    this.tvAgentOutput = tvAgentOutput;
    this.tvAgentRole = tvAgentRole;
    this.tvAgentStatus = tvAgentStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamAgentCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamAgentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the card's own root so bind can search under it.
    // Attachment comes from addView and needs parent non-null.
    View root = inflater.inflate(R.layout.item_team_agent_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamAgentCardBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its ID for the error message.
    int id;
    missingId: {
      // Six lookups run in field order, each overwriting id first. If tv_agent_output is the first
      // absent child, the emoji, icon and name lookups succeed and the message names
      // tv_agent_output.
      id = R.id.tv_agent_emoji;
      TextView tvAgentEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentEmoji == null) {
        break missingId;
      }

      id = R.id.tv_agent_icon;
      TextView tvAgentIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentIcon == null) {
        break missingId;
      }

      id = R.id.tv_agent_name;
      TextView tvAgentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentName == null) {
        break missingId;
      }

      id = R.id.tv_agent_output;
      TextView tvAgentOutput = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentOutput == null) {
        break missingId;
      }

      id = R.id.tv_agent_role;
      TextView tvAgentRole = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentRole == null) {
        break missingId;
      }

      id = R.id.tv_agent_status;
      TextView tvAgentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentStatus == null) {
        break missingId;
      }

      // Reached with all six children resolved; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ItemTeamAgentCardBinding((LinearLayout) rootView, tvAgentEmoji, tvAgentIcon,
          tvAgentName, tvAgentOutput, tvAgentRole, tvAgentStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
