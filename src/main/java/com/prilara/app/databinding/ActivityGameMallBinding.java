/*
 * Gives typed access to the views of the activity_game_mall layout, whose root is a LinearLayout.
 * Both inflate methods lead to bind, which checks nine required ids in order, fails on the first
 * missing one with its resource name, and otherwise builds an object of final view references.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Fields are named after their layout ids in camel case, for example recycler_games becomes
 * recyclerGames.
 */
public final class ActivityGameMallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnOrders;

  @NonNull
  public final TextView btnRecent;

  @NonNull
  public final LinearLayout chipsRow;

  @NonNull
  public final EditText inputSearch;

  @NonNull
  public final RecyclerView recyclerGames;

  @NonNull
  public final Spinner spinnerSort;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textFooter;

  /**
   * Private, so every instance comes from bind with all nine views already checked for null.
   */
  private ActivityGameMallBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnOrders, @NonNull TextView btnRecent, @NonNull LinearLayout chipsRow,
      @NonNull EditText inputSearch, @NonNull RecyclerView recyclerGames,
      @NonNull Spinner spinnerSort, @NonNull TextView textEmpty, @NonNull TextView textFooter) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOrders = btnOrders;
    this.btnRecent = btnRecent;
    this.chipsRow = chipsRow;
    this.inputSearch = inputSearch;
    this.recyclerGames = recyclerGames;
    this.spinnerSort = spinnerSort;
    this.textEmpty = textEmpty;
    this.textFooter = textFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameMallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameMallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params; attaching is
    // left to the next step so bind still receives the layout's root, not the parent.
    View root = inflater.inflate(R.layout.activity_game_mall, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all nine ids in its subtree; a different root class
   * fails at the cast with a ClassCastException.
   */
  @NonNull
  public static ActivityGameMallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last id tried, so a break leaves it pointing at the missing view; with both
    // btn_back and text_footer absent, only btn_back is reported.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_orders;
      TextView btnOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnOrders == null) {
        break missingId;
      }

      id = R.id.btn_recent;
      TextView btnRecent = ViewBindings.findChildViewById(rootView, id);
      if (btnRecent == null) {
        break missingId;
      }

      id = R.id.chips_row;
      LinearLayout chipsRow = ViewBindings.findChildViewById(rootView, id);
      if (chipsRow == null) {
        break missingId;
      }

      id = R.id.input_search;
      EditText inputSearch = ViewBindings.findChildViewById(rootView, id);
      if (inputSearch == null) {
        break missingId;
      }

      id = R.id.recycler_games;
      // The typed assignment also checks the class: a view under recycler_games that is not a
      // RecyclerView throws a ClassCastException rather than reaching the null check.
      RecyclerView recyclerGames = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGames == null) {
        break missingId;
      }

      id = R.id.spinner_sort;
      Spinner spinnerSort = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSort == null) {
        break missingId;
      }

      id = R.id.text_empty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.text_footer;
      TextView textFooter = ViewBindings.findChildViewById(rootView, id);
      if (textFooter == null) {
        break missingId;
      }

      return new ActivityGameMallBinding((LinearLayout) rootView, btnBack, btnOrders, btnRecent,
          chipsRow, inputSearch, recyclerGames, spinnerSort, textEmpty, textFooter);
    }
    // Only reached by a break; the numeric id becomes a package:type/entry name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
