/*
 * Binds the item_ai_companion_message layout, exposing its two TextViews and the root LinearLayout
 * again as messageContainer. inflate builds the layout and delegates to bind, which throws when
 * either child is absent.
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

public final class ItemAiCompanionMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnViewArtifact;

  /**
   * Same object as rootView: bind assigns the cast root here rather than looking a child up.
   */
  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final TextView tvMessage;

  private ItemAiCompanionMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnViewArtifact, @NonNull LinearLayout messageContainer,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnViewArtifact = btnViewArtifact;
    this.messageContainer = messageContainer;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCompanionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiCompanionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach, so the result is the layout root; attachment, when
    // requested, is done by addView below.
    View root = inflater.inflate(R.layout.item_ai_companion_message, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiCompanionMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_view_artifact;
      TextView btnViewArtifact = ViewBindings.findChildViewById(rootView, id);
      if (btnViewArtifact == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the container is the root cast
      // directly; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout messageContainer = (LinearLayout) rootView;

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new ItemAiCompanionMessageBinding((LinearLayout) rootView, btnViewArtifact,
          messageContainer, tvMessage);
    }
    // id is the ID of the failed lookup, either btn_view_artifact or tv_message, turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
