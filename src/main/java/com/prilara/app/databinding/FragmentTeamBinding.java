/*
 * Binds the fragment_team layout. inflate builds the view tree, bind finds its six child views by
 * id, and the private constructor stores them once all six are found. A missing id makes bind
 * throw a NullPointerException that names it. A root that is not a ScrollView fails the cast when
 * the binding is built.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentTeamBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ScrollView. A ScrollView holds a single direct child, so the six
   * views below all sit inside that child's subtree.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCreateTeam;

  @NonNull
  public final EditText etTeamSearch;

  @NonNull
  public final LinearLayout presetsContainer;

  @NonNull
  public final LinearLayout recentTeamsContainer;

  @NonNull
  public final LinearLayout recentTeamsHeader;

  @NonNull
  public final LinearLayout teamSearchBar;

  /**
   * Private, so every instance comes from bind with all six views already checked to be non-null.
   */
  private FragmentTeamBinding(@NonNull ScrollView rootView, @NonNull Button btnCreateTeam,
      @NonNull EditText etTeamSearch, @NonNull LinearLayout presetsContainer,
      @NonNull LinearLayout recentTeamsContainer, @NonNull LinearLayout recentTeamsHeader,
      @NonNull LinearLayout teamSearchBar) {
    this.rootView = rootView;
    this.btnCreateTeam = btnCreateTeam;
    this.etTeamSearch = etTeamSearch;
    this.presetsContainer = presetsContainer;
    this.recentTeamsContainer = recentTeamsContainer;
    this.recentTeamsHeader = recentTeamsHeader;
    this.teamSearchBar = teamSearchBar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind needs. A given
    // parent only supplies layout params until the explicit addView below, and that addView
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.btn_create_team;
      // The lookup casts to Button on assignment, so a view with this id of another class throws
      // ClassCastException rather than reaching the null check.
      Button btnCreateTeam = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateTeam == null) {
        break missingId;
      }

      id = R.id.et_team_search;
      // Must be an EditText or a subclass of it; a plain TextView with this id fails the cast.
      EditText etTeamSearch = ViewBindings.findChildViewById(rootView, id);
      if (etTeamSearch == null) {
        break missingId;
      }

      id = R.id.presets_container;
      LinearLayout presetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (presetsContainer == null) {
        break missingId;
      }

      id = R.id.recent_teams_container;
      LinearLayout recentTeamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentTeamsContainer == null) {
        break missingId;
      }

      id = R.id.recent_teams_header;
      LinearLayout recentTeamsHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentTeamsHeader == null) {
        break missingId;
      }

      id = R.id.team_search_bar;
      LinearLayout teamSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (teamSearchBar == null) {
        break missingId;
      }

      // Reached only after all six lookups returned non-null, which is what lets every public
      // field carry @NonNull.
      return new FragmentTeamBinding((ScrollView) rootView, btnCreateTeam, etTeamSearch,
          presetsContainer, recentTeamsContainer, recentTeamsHeader, teamSearchBar);
    }
    // Only reached by a break, so id is the first missing view, named in full, for example
    // "com.prilara.app:id/btn_create_team".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
