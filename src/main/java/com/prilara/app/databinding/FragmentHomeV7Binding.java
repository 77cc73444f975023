/*
 * Binds the views of the fragment_home_v7 layout to typed fields, so callers can reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds each required child by id in a fixed order and constructs the object only once
 * all twenty-five lookups succeed. The root must be a NestedScrollView, and it is exposed twice,
 * through getRoot and through homeScroll. A missing child ends bind with a NullPointerException
 * naming the first absent id, so a returned binding never holds a null field.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentHomeV7Binding implements ViewBinding {
  /**
   * The layout's own root, kept private and returned by getRoot; it is the same object as
   * homeScroll.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout agentCardList;

  @NonNull
  public final LinearLayout authGuideBanner;

  @NonNull
  public final LinearLayout categoryChips;

  @NonNull
  public final LinearLayout hangupBanner;

  @NonNull
  public final LinearLayout heroAgentCard;

  @NonNull
  public final TextView heroAgentDesc;

  @NonNull
  public final TextView heroAgentEmoji;

  @NonNull
  public final TextView heroAgentName;

  @NonNull
  public final TextView heroAgentRating;

  @NonNull
  public final TextView heroBtnStart;

  @NonNull
  public final LinearLayout heroCard;

  @NonNull
  public final TextView heroOnlineCount;

  @NonNull
  public final LinearLayout homeRoot;

  /**
   * Not looked up by id: bind fills it by casting the root, so it always refers to the same
   * NestedScrollView as getRoot().
   */
  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final TextView sectionAgentsTitle;

  @NonNull
  public final TextView skillsArrow;

  @NonNull
  public final LinearLayout skillsContent;

  @NonNull
  public final LinearLayout skillsList;

  @NonNull
  public final EditText skillsSearch;

  @NonNull
  public final LinearLayout skillsSection;

  @NonNull
  public final LinearLayout skillsTabs;

  @NonNull
  public final TextView statAgents;

  @NonNull
  public final TextView statCategories;

  @NonNull
  public final TextView statFreeMin;

  @NonNull
  public final TextView statHires;

  @NonNull
  public final TextView viewAllAgents;

  /**
   * Private, so bind is the only way to build an instance, and bind passes only views it has
   * already checked for null; every field is therefore non-null once an instance exists.
   */
  private FragmentHomeV7Binding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout agentCardList, @NonNull LinearLayout authGuideBanner,
      @NonNull LinearLayout categoryChips, @NonNull LinearLayout hangupBanner,
      @NonNull LinearLayout heroAgentCard, @NonNull TextView heroAgentDesc,
      @NonNull TextView heroAgentEmoji, @NonNull TextView heroAgentName,
      @NonNull TextView heroAgentRating, @NonNull TextView heroBtnStart,
      @NonNull LinearLayout heroCard, @NonNull TextView heroOnlineCount,
      @NonNull LinearLayout homeRoot, @NonNull NestedScrollView homeScroll,
      @NonNull TextView sectionAgentsTitle, @NonNull TextView skillsArrow,
      @NonNull LinearLayout skillsContent, @NonNull LinearLayout skillsList,
      @NonNull EditText skillsSearch, @NonNull LinearLayout skillsSection,
      @NonNull LinearLayout skillsTabs, @NonNull TextView statAgents,
      @NonNull TextView statCategories, @NonNull TextView statFreeMin, @NonNull TextView statHires,
      @NonNull TextView viewAllAgents) {
    this.rootView = rootView;
    this.agentCardList = agentCardList;
    this.authGuideBanner = authGuideBanner;
    this.categoryChips = categoryChips;
    this.hangupBanner = hangupBanner;
    this.heroAgentCard = heroAgentCard;
    this.heroAgentDesc = heroAgentDesc;
    this.heroAgentEmoji = heroAgentEmoji;
    this.heroAgentName = heroAgentName;
    this.heroAgentRating = heroAgentRating;
    this.heroBtnStart = heroBtnStart;
    this.heroCard = heroCard;
    this.heroOnlineCount = heroOnlineCount;
    this.homeRoot = homeRoot;
    this.homeScroll = homeScroll;
    this.sectionAgentsTitle = sectionAgentsTitle;
    this.skillsArrow = skillsArrow;
    this.skillsContent = skillsContent;
    this.skillsList = skillsList;
    this.skillsSearch = skillsSearch;
    this.skillsSection = skillsSection;
    this.skillsTabs = skillsTabs;
    this.statAgents = statAgents;
    this.statCategories = statCategories;
    this.statFreeMin = statFreeMin;
    this.statHires = statHires;
    this.viewAllAgents = viewAllAgents;
  }

  /**
   * Returns the root already narrowed to NestedScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent; with no parent, no layout params are generated from
   * the root's XML layout_ attributes until the view is added to a container.
   */
  @NonNull
  public static FragmentHomeV7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static FragmentHomeV7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, so inflate returns the
    // layout's own root rather than parent; bind below gets the view it expects, and a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_home_v7, parent, false);
    // Attaching by hand after inflation gives the same tree as letting the inflater attach, while
    // root keeps pointing at the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable when the tree was inflated some other way; rootView must be a NestedScrollView or
   * the casts below throw ClassCastException.
   */
  @NonNull
  public static FragmentHomeV7Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.agent_card_list;
      // findChildViewById searches only the descendants of rootView, not rootView itself, and
      // returns null when the id is absent; each null jumps straight past the constructor call.
      LinearLayout agentCardList = ViewBindings.findChildViewById(rootView, id);
      if (agentCardList == null) {
        break missingId;
      }

      id = R.id.auth_guide_banner;
      LinearLayout authGuideBanner = ViewBindings.findChildViewById(rootView, id);
      if (authGuideBanner == null) {
        break missingId;
      }

      id = R.id.category_chips;
      LinearLayout categoryChips = ViewBindings.findChildViewById(rootView, id);
      if (categoryChips == null) {
        break missingId;
      }

      id = R.id.hangup_banner;
      LinearLayout hangupBanner = ViewBindings.findChildViewById(rootView, id);
      if (hangupBanner == null) {
        break missingId;
      }

      id = R.id.hero_agent_card;
      LinearLayout heroAgentCard = ViewBindings.findChildViewById(rootView, id);
      if (heroAgentCard == null) {
        break missingId;
      }

      id = R.id.hero_agent_desc;
      TextView heroAgentDesc = ViewBindings.findChildViewById(rootView, id);
      if (heroAgentDesc == null) {
        break missingId;
      }

      id = R.id.hero_agent_emoji;
      TextView heroAgentEmoji = ViewBindings.findChildViewById(rootView, id);
      if (heroAgentEmoji == null) {
        break missingId;
      }

      id = R.id.hero_agent_name;
      TextView heroAgentName = ViewBindings.findChildViewById(rootView, id);
      if (heroAgentName == null) {
        break missingId;
      }

      id = R.id.hero_agent_rating;
      TextView heroAgentRating = ViewBindings.findChildViewById(rootView, id);
      if (heroAgentRating == null) {
        break missingId;
      }

      id = R.id.hero_btn_start;
      TextView heroBtnStart = ViewBindings.findChildViewById(rootView, id);
      if (heroBtnStart == null) {
        break missingId;
      }

      id = R.id.hero_card;
      LinearLayout heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.hero_online_count;
      TextView heroOnlineCount = ViewBindings.findChildViewById(rootView, id);
      if (heroOnlineCount == null) {
        break missingId;
      }

      id = R.id.home_root;
      LinearLayout homeRoot = ViewBindings.findChildViewById(rootView, id);
      if (homeRoot == null) {
        break missingId;
      }

      // The scroll view is the root itself, so it is taken by cast, because a descendants-only
      // search would never match it. If the root is of another type, this throws
      // ClassCastException rather than the missing-view exception.
      NestedScrollView homeScroll = (NestedScrollView) rootView;

      id = R.id.section_agents_title;
      TextView sectionAgentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionAgentsTitle == null) {
        break missingId;
      }

      id = R.id.skills_arrow;
      TextView skillsArrow = ViewBindings.findChildViewById(rootView, id);
      if (skillsArrow == null) {
        break missingId;
      }

      id = R.id.skills_content;
      LinearLayout skillsContent = ViewBindings.findChildViewById(rootView, id);
      if (skillsContent == null) {
        break missingId;
      }

      id = R.id.skills_list;
      LinearLayout skillsList = ViewBindings.findChildViewById(rootView, id);
      if (skillsList == null) {
        break missingId;
      }

      id = R.id.skills_search;
      EditText skillsSearch = ViewBindings.findChildViewById(rootView, id);
      if (skillsSearch == null) {
        break missingId;
      }

      id = R.id.skills_section;
      LinearLayout skillsSection = ViewBindings.findChildViewById(rootView, id);
      if (skillsSection == null) {
        break missingId;
      }

      id = R.id.skills_tabs;
      LinearLayout skillsTabs = ViewBindings.findChildViewById(rootView, id);
      if (skillsTabs == null) {
        break missingId;
      }

      id = R.id.stat_agents;
      TextView statAgents = ViewBindings.findChildViewById(rootView, id);
      if (statAgents == null) {
        break missingId;
      }

      id = R.id.stat_categories;
      TextView statCategories = ViewBindings.findChildViewById(rootView, id);
      if (statCategories == null) {
        break missingId;
      }

      id = R.id.stat_free_min;
      TextView statFreeMin = ViewBindings.findChildViewById(rootView, id);
      if (statFreeMin == null) {
        break missingId;
      }

      id = R.id.stat_hires;
      TextView statHires = ViewBindings.findChildViewById(rootView, id);
      if (statHires == null) {
        break missingId;
      }

      // The last check; reaching the return below means all twenty-five lookups found a view.
      id = R.id.view_all_agents;
      TextView viewAllAgents = ViewBindings.findChildViewById(rootView, id);
      if (viewAllAgents == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field, so it and homeScroll are one object.
      return new FragmentHomeV7Binding((NestedScrollView) rootView, agentCardList, authGuideBanner,
          categoryChips, hangupBanner, heroAgentCard, heroAgentDesc, heroAgentEmoji, heroAgentName,
          heroAgentRating, heroBtnStart, heroCard, heroOnlineCount, homeRoot, homeScroll,
          sectionAgentsTitle, skillsArrow, skillsContent, skillsList, skillsSearch, skillsSection,
          skillsTabs, statAgents, statCategories, statFreeMin, statHires, viewAllAgents);
    }
    // Only reached through a break, so id holds the first id whose lookup failed, and
    // getResourceName turns it into the full resource name. For example, if hero_card is missing
    // after ten successful lookups, the name ends in ":id/hero_card".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces when the binding is created and names the view, instead of a null field
    // failing later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
