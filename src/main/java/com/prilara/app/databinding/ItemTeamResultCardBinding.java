/*
 * Holds typed references to a result card's summary text, token summary text, details control and
 * the LinearLayout that receives task item views. inflate builds the layout and delegates to bind,
 * which checks the four children in a fixed order. bind throws NullPointerException naming the
 * first absent child. On success the card's LinearLayout root is available through getRoot.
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

/**
 * Binding class for {@link View} <code>item_team_result_card.xml</code>.<br><br>
 * <p>A result card with a summary, a token summary, a details button and a container for task items.
 *
 * @see View
 */
public final class ItemTeamResultCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnViewDetails;

  /**
   * Typed as LinearLayout, so callers can add child views to it directly without a cast.
   */
  @NonNull
  public final LinearLayout tasksContainer;

  @NonNull
  public final TextView tvResultSummary;

  @NonNull
  public final TextView tvTokenSummary;

  private ItemTeamResultCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnViewDetails, @NonNull LinearLayout tasksContainer,
      @NonNull TextView tvResultSummary, @NonNull TextView tvTokenSummary) {
    this.rootView = rootView;
    this.btnViewDetails = btnViewDetails;
    this.tasksContainer = tasksContainer;
    this.tvResultSummary = tvResultSummary;
    this.tvTokenSummary = tvTokenSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamResultCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached card with no parent layout params; the caller adds it to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamResultCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_team_result_card, parent, false);
    if (attachToParent) {
      // parent must be non-null here. The inflate call above already gave the root params for it,
      // so addView only attaches it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamResultCardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Checks run in field order. If btn_view_details is present and tasks_container is absent, the
    // break fires at the second check and id still holds R.id.tasks_container for the message.
    missingId: {
      id = R.id.btn_view_details;
      TextView btnViewDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetails == null) {
        break missingId;
      }

      id = R.id.tasks_container;
      LinearLayout tasksContainer = ViewBindings.findChildViewById(rootView, id);
      if (tasksContainer == null) {
        break missingId;
      }

      id = R.id.tv_result_summary;
      TextView tvResultSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvResultSummary == null) {
        break missingId;
      }

      id = R.id.tv_token_summary;
      TextView tvTokenSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvTokenSummary == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; another root type throws
      // ClassCastException here instead of the missing-view error.
      return new ItemTeamResultCardBinding((LinearLayout) rootView, btnViewDetails, tasksContainer,
          tvResultSummary, tvTokenSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
