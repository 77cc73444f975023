/*
 * Holds typed references to the views of the fragment_home layout, whose root is a
 * NestedScrollView, so a screen can reach each view without repeated id lookups. Either inflate
 * overload inflates the layout, optionally adds it to a parent, and hands the root to bind. bind
 * looks up each required id below the root and passes the results to the private constructor. If
 * any id is absent, no instance is created and a NullPointerException names the missing id. All
 * fields are final, so a binding never changes after bind returns; a new layout instance needs a
 * new binding.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Instances come only from bind, because the constructor is private. Every public field is
 * guaranteed non-null, because bind refuses to build an instance with a missing view.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout actionAiAssistant;

  @NonNull
  public final LinearLayout actionAiTeam;

  @NonNull
  public final LinearLayout actionRemotePc;

  @NonNull
  public final LinearLayout actionSkills;

  @NonNull
  public final ImageView avatarHome;

  @NonNull
  public final LinearLayout bannerAuth;

  @NonNull
  public final Button btnAuthNow;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnInstallPcNow;

  /**
   * Typed as TextView rather than Button. The assignment in bind casts the found view to this
   * type, so the layout only needs a TextView or a subclass at btn_learn_more.
   */
  @NonNull
  public final TextView btnLearnMore;

  @NonNull
  public final Button btnRedetectPc;

  @NonNull
  public final CardView cardOnboarding;

  @NonNull
  public final CardView cardPcConnect;

  @NonNull
  public final LinearLayout layoutStats;

  @NonNull
  public final RecyclerView recyclerQuickActions;

  @NonNull
  public final RecyclerView recyclerRecent;

  @NonNull
  public final LinearLayout searchAiBar;

  @NonNull
  public final TextView textGreeting;

  @NonNull
  public final TextView textPcSpace;

  @NonNull
  public final TextView textPcStatus;

  @NonNull
  public final TextView textPcStatusDesc;

  @NonNull
  public final TextView textQuickActionsTitle;

  @NonNull
  public final TextView textRecentTitle;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTodayProcessed;

  @NonNull
  public final TextView textTotalMaterials;

  @NonNull
  public final TextView textUsedSpace;

  @NonNull
  public final TextView textViewAll;

  @NonNull
  public final TextView tvOnboardSub;

  @NonNull
  public final TextView tvOnboardTitle;

  @NonNull
  public final LinearLayout v7AgentCardList;

  @NonNull
  public final TextView v7AgentName;

  @NonNull
  public final TextView v7AgentTier;

  @NonNull
  public final TextView v7BadgeOnlineCount;

  /**
   * Also a TextView despite its name. A layout change that puts a different widget type at
   * v7_btn_free_try fails in bind with a ClassCastException, not the missing-id message.
   */
  @NonNull
  public final TextView v7BtnFreeTry;

  @NonNull
  public final TextView v7BtnSkills;

  @NonNull
  public final LinearLayout v7CategoryChips;

  @NonNull
  public final LinearLayout v7HeroCard;

  @NonNull
  public final TextView v7HeroSubtitle;

  @NonNull
  public final TextView v7HeroTitle;

  @NonNull
  public final TextView v7SectionAgentsTitle;

  @NonNull
  public final TextView v7StatCategories;

  @NonNull
  public final TextView v7StatCategoriesCount;

  @NonNull
  public final TextView v7StatDailyGift;

  @NonNull
  public final TextView v7StatEmployees;

  @NonNull
  public final TextView v7StatEmployeesCount;

  @NonNull
  public final TextView v7StatHired;

  @NonNull
  public final TextView v7StatHiredCount;

  @NonNull
  public final LinearLayout v7StatsGrid;

  @NonNull
  public final TextView v7ViewAllAgents;

  /**
   * Parameters are positional and most share the TextView type. A call that swaps two arguments of
   * the same type still compiles and silently binds the wrong views. Adding a view therefore means
   * keeping four things in step: the field, this parameter, its assignment, and the matching
   * lookup and argument in bind.
   */
  private FragmentHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout actionAiAssistant, @NonNull LinearLayout actionAiTeam,
      @NonNull LinearLayout actionRemotePc, @NonNull LinearLayout actionSkills,
      @NonNull ImageView avatarHome, @NonNull LinearLayout bannerAuth,
      @NonNull Button btnAuthNow, @NonNull Button btnConnect,
      @NonNull Button btnInstallPcNow, @NonNull TextView btnLearnMore,
      @NonNull Button btnRedetectPc, @NonNull CardView cardOnboarding,
      @NonNull CardView cardPcConnect, @NonNull LinearLayout layoutStats,
      @NonNull RecyclerView recyclerQuickActions, @NonNull RecyclerView recyclerRecent,
      @NonNull LinearLayout searchAiBar, @NonNull TextView textGreeting,
      @NonNull TextView textPcSpace, @NonNull TextView textPcStatus,
      @NonNull TextView textPcStatusDesc,
      @NonNull TextView textQuickActionsTitle, @NonNull TextView textRecentTitle,
      @NonNull TextView textSubtitle, @NonNull TextView textTodayProcessed,
      @NonNull TextView textTotalMaterials, @NonNull TextView textUsedSpace,
      @NonNull TextView textViewAll, @NonNull TextView tvOnboardSub,
      @NonNull TextView tvOnboardTitle, @NonNull LinearLayout v7AgentCardList,
      @NonNull TextView v7AgentName, @NonNull TextView v7AgentTier,
      @NonNull TextView v7BadgeOnlineCount, @NonNull TextView v7BtnFreeTry,
      @NonNull TextView v7BtnSkills, @NonNull LinearLayout v7CategoryChips,
      @NonNull LinearLayout v7HeroCard, @NonNull TextView v7HeroSubtitle,
      @NonNull TextView v7HeroTitle, @NonNull TextView v7SectionAgentsTitle,
      @NonNull TextView v7StatCategories, @NonNull TextView v7StatCategoriesCount,
      @NonNull TextView v7StatDailyGift, @NonNull TextView v7StatEmployees,
      @NonNull TextView v7StatEmployeesCount, @NonNull TextView v7StatHired,
      @NonNull TextView v7StatHiredCount, @NonNull LinearLayout v7StatsGrid,
      @NonNull TextView v7ViewAllAgents) {
    this.rootView = rootView;
    this.actionAiAssistant = actionAiAssistant;
    this.actionAiTeam = actionAiTeam;
    this.actionRemotePc = actionRemotePc;
    this.actionSkills = actionSkills;
    this.avatarHome = avatarHome;
    this.bannerAuth = bannerAuth;
    this.btnAuthNow = btnAuthNow;
    this.btnConnect = btnConnect;
    this.btnInstallPcNow = btnInstallPcNow;
    this.btnLearnMore = btnLearnMore;
    this.btnRedetectPc = btnRedetectPc;
    this.cardOnboarding = cardOnboarding;
    this.cardPcConnect = cardPcConnect;
    this.layoutStats = layoutStats;
    this.recyclerQuickActions = recyclerQuickActions;
    this.recyclerRecent = recyclerRecent;
    this.searchAiBar = searchAiBar;
    this.textGreeting = textGreeting;
    this.textPcSpace = textPcSpace;
    this.textPcStatus = textPcStatus;
    this.textPcStatusDesc = textPcStatusDesc;
    this.textQuickActionsTitle = textQuickActionsTitle;
    this.textRecentTitle = textRecentTitle;
    this.textSubtitle = textSubtitle;
    this.textTodayProcessed = textTodayProcessed;
    this.textTotalMaterials = textTotalMaterials;
    this.textUsedSpace = textUsedSpace;
    this.textViewAll = textViewAll;
    this.tvOnboardSub = tvOnboardSub;
    this.tvOnboardTitle = tvOnboardTitle;
    this.v7AgentCardList = v7AgentCardList;
    this.v7AgentName = v7AgentName;
    this.v7AgentTier = v7AgentTier;
    this.v7BadgeOnlineCount = v7BadgeOnlineCount;
    this.v7BtnFreeTry = v7BtnFreeTry;
    this.v7BtnSkills = v7BtnSkills;
    this.v7CategoryChips = v7CategoryChips;
    this.v7HeroCard = v7HeroCard;
    this.v7HeroSubtitle = v7HeroSubtitle;
    this.v7HeroTitle = v7HeroTitle;
    this.v7SectionAgentsTitle = v7SectionAgentsTitle;
    this.v7StatCategories = v7StatCategories;
    this.v7StatCategoriesCount = v7StatCategoriesCount;
    this.v7StatDailyGift = v7StatDailyGift;
    this.v7StatEmployees = v7StatEmployees;
    this.v7StatEmployeesCount = v7StatEmployeesCount;
    this.v7StatHired = v7StatHired;
    this.v7StatHiredCount = v7StatHiredCount;
    this.v7StatsGrid = v7StatsGrid;
    this.v7ViewAllAgents = v7ViewAllAgents;
  }

  /**
   * Implements ViewBinding.getRoot with the narrower NestedScrollView return type, so callers can
   * use scroll-view methods without a cast. The same object is returned on every call.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. LayoutInflater then has no parent to build layout
   * params from, so the layout root's own layout_width and layout_height attributes are not
   * applied until the view is added somewhere.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers that pass attachToParent as true must also pass a non-null parent. Otherwise the
   * addView call below throws a NullPointerException after inflation has already happened.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asks to attach. The parent is
    // still passed so that layout params are made from its type, and the root view itself is
    // returned rather than the parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Attaching is done by hand here. This is why the inflate call above can return the root
      // instead of the parent, which is what bind needs.
      parent.addView(root);
    }
    // Binding runs after the optional attach, but the lookups only search below root, so attaching
    // does not change which views are found.
    return bind(root);
  }

  /**
   * Works on any already-inflated view tree, for example one created elsewhere and reused. The
   * tree must contain every required id below rootView, and rootView must be a NestedScrollView.
   * It returns a new binding on success or throws, and never returns null.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up. When a lookup fails and control leaves the labeled block,
    // this still holds the failing id for the error message.
    int id;
    // The labeled block lets any failed lookup skip straight past the return to the error path.
    // The statements after the block run only when a break was taken.
    missingId: {
      id = R.id.action_ai_assistant;
      // The lookup searches the views below rootView, and its result is cast to the declared local
      // type. A view of the wrong type here throws ClassCastException rather than reaching the
      // missing-id path.
      LinearLayout actionAiAssistant = ViewBindings.findChildViewById(rootView, id);
      if (actionAiAssistant == null) {
        // The first missing view stops the scan, so later ids are never looked up. Lookups run in
        // alphabetical order of id name: if both btn_connect and text_greeting were missing, only
        // btn_connect would be reported.
        break missingId;
      }

      id = R.id.action_ai_team;
      LinearLayout actionAiTeam = ViewBindings.findChildViewById(rootView, id);
      if (actionAiTeam == null) {
        break missingId;
      }

      id = R.id.action_remote_pc;
      LinearLayout actionRemotePc = ViewBindings.findChildViewById(rootView, id);
      if (actionRemotePc == null) {
        break missingId;
      }

      id = R.id.action_skills;
      LinearLayout actionSkills = ViewBindings.findChildViewById(rootView, id);
      if (actionSkills == null) {
        break missingId;
      }

      id = R.id.avatar_home;
      ImageView avatarHome = ViewBindings.findChildViewById(rootView, id);
      if (avatarHome == null) {
        break missingId;
      }

      id = R.id.banner_auth;
      LinearLayout bannerAuth = ViewBindings.findChildViewById(rootView, id);
      if (bannerAuth == null) {
        break missingId;
      }

      id = R.id.btn_auth_now;
      Button btnAuthNow = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthNow == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_install_pc_now;
      Button btnInstallPcNow = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallPcNow == null) {
        break missingId;
      }

      id = R.id.btn_learn_more;
      // The only lookup among the btn_ ids that expects a TextView instead of a Button. Changing
      // the widget at btn_learn_more to another type needs the field, the constructor parameter
      // and this local changed together.
      TextView btnLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnLearnMore == null) {
        break missingId;
      }

      id = R.id.btn_redetect_pc;
      Button btnRedetectPc = ViewBindings.findChildViewById(rootView, id);
      if (btnRedetectPc == null) {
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

      id = R.id.layout_stats;
      LinearLayout layoutStats = ViewBindings.findChildViewById(rootView, id);
      if (layoutStats == null) {
        break missingId;
      }

      id = R.id.recycler_quick_actions;
      RecyclerView recyclerQuickActions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerQuickActions == null) {
        break missingId;
      }

      id = R.id.recycler_recent;
      RecyclerView recyclerRecent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecent == null) {
        break missingId;
      }

      id = R.id.search_ai_bar;
      LinearLayout searchAiBar = ViewBindings.findChildViewById(rootView, id);
      if (searchAiBar == null) {
        break missingId;
      }

      id = R.id.text_greeting;
      TextView textGreeting = ViewBindings.findChildViewById(rootView, id);
      if (textGreeting == null) {
        break missingId;
      }

      id = R.id.text_pc_space;
      TextView textPcSpace = ViewBindings.findChildViewById(rootView, id);
      if (textPcSpace == null) {
        break missingId;
      }

      id = R.id.text_pc_status;
      TextView textPcStatus = ViewBindings.findChildViewById(rootView, id);
      if (textPcStatus == null) {
        break missingId;
      }

      id = R.id.text_pc_status_desc;
      TextView textPcStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPcStatusDesc == null) {
        break missingId;
      }

      id = R.id.text_quick_actions_title;
      TextView textQuickActionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textQuickActionsTitle == null) {
        break missingId;
      }

      id = R.id.text_recent_title;
      TextView textRecentTitle = ViewBindings.findChildViewById(rootView, id);
      if (textRecentTitle == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_today_processed;
      TextView textTodayProcessed = ViewBindings.findChildViewById(rootView, id);
      if (textTodayProcessed == null) {
        break missingId;
      }

      id = R.id.text_total_materials;
      TextView textTotalMaterials = ViewBindings.findChildViewById(rootView, id);
      if (textTotalMaterials == null) {
        break missingId;
      }

      id = R.id.text_used_space;
      TextView textUsedSpace = ViewBindings.findChildViewById(rootView, id);
      if (textUsedSpace == null) {
        break missingId;
      }

      id = R.id.text_view_all;
      TextView textViewAll = ViewBindings.findChildViewById(rootView, id);
      if (textViewAll == null) {
        break missingId;
      }

      id = R.id.tv_onboard_sub;
      TextView tvOnboardSub = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardSub == null) {
        break missingId;
      }

      id = R.id.tv_onboard_title;
      TextView tvOnboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardTitle == null) {
        break missingId;
      }

      // The v7_ lookups below follow the same pattern. Each of these views is required, so a
      // layout variant without the v7_ section fails here unless these lookups and fields are
      // removed along with it.
      id = R.id.v7_agent_card_list;
      LinearLayout v7AgentCardList = ViewBindings.findChildViewById(rootView, id);
      if (v7AgentCardList == null) {
        break missingId;
      }

      id = R.id.v7_agent_name;
      TextView v7AgentName = ViewBindings.findChildViewById(rootView, id);
      if (v7AgentName == null) {
        break missingId;
      }

      id = R.id.v7_agent_tier;
      TextView v7AgentTier = ViewBindings.findChildViewById(rootView, id);
      if (v7AgentTier == null) {
        break missingId;
      }

      id = R.id.v7_badge_online_count;
      TextView v7BadgeOnlineCount = ViewBindings.findChildViewById(rootView, id);
      if (v7BadgeOnlineCount == null) {
        break missingId;
      }

      id = R.id.v7_btn_free_try;
      TextView v7BtnFreeTry = ViewBindings.findChildViewById(rootView, id);
      if (v7BtnFreeTry == null) {
        break missingId;
      }

      id = R.id.v7_btn_skills;
      TextView v7BtnSkills = ViewBindings.findChildViewById(rootView, id);
      if (v7BtnSkills == null) {
        break missingId;
      }

      id = R.id.v7_category_chips;
      LinearLayout v7CategoryChips = ViewBindings.findChildViewById(rootView, id);
      if (v7CategoryChips == null) {
        break missingId;
      }

      id = R.id.v7_hero_card;
      LinearLayout v7HeroCard = ViewBindings.findChildViewById(rootView, id);
      if (v7HeroCard == null) {
        break missingId;
      }

      id = R.id.v7_hero_subtitle;
      TextView v7HeroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (v7HeroSubtitle == null) {
        break missingId;
      }

      id = R.id.v7_hero_title;
      TextView v7HeroTitle = ViewBindings.findChildViewById(rootView, id);
      if (v7HeroTitle == null) {
        break missingId;
      }

      id = R.id.v7_section_agents_title;
      TextView v7SectionAgentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (v7SectionAgentsTitle == null) {
        break missingId;
      }

      id = R.id.v7_stat_categories;
      TextView v7StatCategories = ViewBindings.findChildViewById(rootView, id);
      if (v7StatCategories == null) {
        break missingId;
      }

      id = R.id.v7_stat_categories_count;
      TextView v7StatCategoriesCount = ViewBindings.findChildViewById(rootView, id);
      if (v7StatCategoriesCount == null) {
        break missingId;
      }

      id = R.id.v7_stat_daily_gift;
      TextView v7StatDailyGift = ViewBindings.findChildViewById(rootView, id);
      if (v7StatDailyGift == null) {
        break missingId;
      }

      id = R.id.v7_stat_employees;
      TextView v7StatEmployees = ViewBindings.findChildViewById(rootView, id);
      if (v7StatEmployees == null) {
        break missingId;
      }

      id = R.id.v7_stat_employees_count;
      TextView v7StatEmployeesCount = ViewBindings.findChildViewById(rootView, id);
      if (v7StatEmployeesCount == null) {
        break missingId;
      }

      id = R.id.v7_stat_hired;
      TextView v7StatHired = ViewBindings.findChildViewById(rootView, id);
      if (v7StatHired == null) {
        break missingId;
      }

      id = R.id.v7_stat_hired_count;
      TextView v7StatHiredCount = ViewBindings.findChildViewById(rootView, id);
      if (v7StatHiredCount == null) {
        break missingId;
      }

      id = R.id.v7_stats_grid;
      LinearLayout v7StatsGrid = ViewBindings.findChildViewById(rootView, id);
      if (v7StatsGrid == null) {
        break missingId;
      }

      // The last lookup. Reaching the return below means every id before this one was found.
      id = R.id.v7_view_all_agents;
      TextView v7ViewAllAgents = ViewBindings.findChildViewById(rootView, id);
      if (v7ViewAllAgents == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeded. A tree whose root is not a
      // NestedScrollView therefore fails here with ClassCastException, even when all ids are
      // present. Argument order must match the constructor's parameter order exactly.
      return new FragmentHomeBinding((NestedScrollView) rootView, actionAiAssistant, actionAiTeam,
          actionRemotePc, actionSkills, avatarHome, bannerAuth, btnAuthNow, btnConnect,
          btnInstallPcNow, btnLearnMore, btnRedetectPc, cardOnboarding, cardPcConnect,
          layoutStats, recyclerQuickActions, recyclerRecent, searchAiBar, textGreeting,
          textPcSpace, textPcStatus, textPcStatusDesc, textQuickActionsTitle, textRecentTitle,
          textSubtitle, textTodayProcessed, textTotalMaterials, textUsedSpace, textViewAll,
          tvOnboardSub, tvOnboardTitle, v7AgentCardList, v7AgentName, v7AgentTier,
          v7BadgeOnlineCount, v7BtnFreeTry, v7BtnSkills, v7CategoryChips, v7HeroCard,
          v7HeroSubtitle, v7HeroTitle, v7SectionAgentsTitle, v7StatCategories,
          v7StatCategoriesCount, v7StatDailyGift, v7StatEmployees, v7StatEmployeesCount,
          v7StatHired, v7StatHiredCount, v7StatsGrid, v7ViewAllAgents);
    }
    // Turns the numeric id left by the failed lookup into its resource name, of the form
    // package:id/entry, so the message identifies the view in the layout rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null so callers never get a binding with missing views. For a
    // missing btn_connect, the message ends with the resource name ending id/btn_connect.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
