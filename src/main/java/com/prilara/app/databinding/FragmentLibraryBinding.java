/*
 * Binds the fragment_library layout, rooted at a CoordinatorLayout, to typed fields for its search
 * controls, tabs, pager, list, title and add button. Both inflate overloads build the tree and
 * pass its root to bind, which looks up the nine required children by id in a fixed order. The
 * object is built only if every lookup succeeds. Otherwise bind throws a NullPointerException
 * naming the first missing id, so no field of a returned binding is null.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageButton btnClearSearch;

  @NonNull
  public final EditText editSearch;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final RecyclerView recyclerQuickActionsLib;

  @NonNull
  public final CardView searchCard;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textQuickActionsTitleLib;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private: bind is the only caller, and it passes only views already checked for null.
   */
  private FragmentLibraryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ImageButton btnClearSearch,
      @NonNull EditText editSearch, @NonNull FloatingActionButton fabAdd,
      @NonNull RecyclerView recyclerQuickActionsLib, @NonNull CardView searchCard,
      @NonNull TabLayout tabLayout, @NonNull TextView textQuickActionsTitleLib,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnClearSearch = btnClearSearch;
    this.editSearch = editSearch;
    this.fabAdd = fabAdd;
    this.recyclerQuickActionsLib = recyclerQuickActionsLib;
    this.searchCard = searchCard;
    this.tabLayout = tabLayout;
    this.textQuickActionsTitleLib = textQuickActionsTitleLib;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no layout params are generated for the root from its XML layout_
   * attributes.
   */
  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation makes inflate return the CoordinatorLayout root instead of parent. If
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout, or the cast in the return throws ClassCastException
   * after all lookups have passed.
   */
  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      // Searches only the descendants of rootView; a null result jumps past the constructor to the
      // throw at the end.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      ImageButton btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.edit_search;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.recycler_quick_actions_lib;
      RecyclerView recyclerQuickActionsLib = ViewBindings.findChildViewById(rootView, id);
      if (recyclerQuickActionsLib == null) {
        break missingId;
      }

      id = R.id.search_card;
      CardView searchCard = ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.text_quick_actions_title_lib;
      TextView textQuickActionsTitleLib = ViewBindings.findChildViewById(rootView, id);
      if (textQuickActionsTitleLib == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The view pager is the last of nine lookups, so a missing one here is reported only after
      // the eight before it were found.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentLibraryBinding((CoordinatorLayout) rootView, appbar, btnClearSearch,
          editSearch, fabAdd, recyclerQuickActionsLib, searchCard, tabLayout,
          textQuickActionsTitleLib, viewPager);
    }
    // id still holds the failing lookup's id. For example, with no tab_layout it is
    // R.id.tab_layout and the message ends in ":id/tab_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
