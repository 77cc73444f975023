/*
 * Holds typed references to the views of the activity_game_detail layout so callers can reach them
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * methods, both of which end in bind, or passes an already inflated root straight to bind. bind
 * resolves every required id under that root, stops at the first one that is absent and reports it
 * by resource name, and otherwise hands all the views to the private constructor. After
 * construction the object only holds final references, so it carries no state that changes.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Each public field is named after its layout id in camel case, so badge_owned becomes badgeOwned,
 * and fields, constructor parameters and lookups in bind all follow the same alphabetical order.
 */
public final class ActivityGameDetailBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot, which returns it with its concrete
   * FrameLayout type rather than as a plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeOwned;

  @NonNull
  public final TextView badgeTrial;

  @NonNull
  public final LinearLayout blockAgree;

  @NonNull
  public final LinearLayout blockSysreq;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnPrimary;

  @NonNull
  public final TextView btnSecondary;

  @NonNull
  public final TextView btnTrial;

  @NonNull
  public final LinearLayout cardOffer;

  @NonNull
  public final LinearLayout cardTrialQuota;

  /**
   * Typed as CheckBox, so the view found under check_agree must be a CheckBox; any other class
   * fails with a ClassCastException at the typed assignment in bind, not at the null check.
   */
  @NonNull
  public final CheckBox checkAgree;

  @NonNull
  public final ImageView imgHero;

  @NonNull
  public final TextView linkAgreement;

  @NonNull
  public final LinearLayout rowGallery;

  @NonNull
  public final HorizontalScrollView scrollGallery;

  @NonNull
  public final TextView tabSysMin;

  @NonNull
  public final TextView tabSysRec;

  @NonNull
  public final TextView textMeta;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textOfferSub;

  @NonNull
  public final TextView textOfficialPrice;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textPriceCoins;

  @NonNull
  public final TextView textSteps;

  @NonNull
  public final TextView textSummary;

  @NonNull
  public final TextView textSysreq;

  @NonNull
  public final TextView textTagsLine;

  @NonNull
  public final TextView textTrialQuota;

  @NonNull
  public final TextView textVideoHint;

  @NonNull
  public final VideoView videoHero;

  private ActivityGameDetailBinding(@NonNull FrameLayout rootView, @NonNull TextView badgeOwned,
      @NonNull TextView badgeTrial, @NonNull LinearLayout blockAgree,
      @NonNull LinearLayout blockSysreq, @NonNull ImageButton btnBack,
      @NonNull TextView btnPrimary, @NonNull TextView btnSecondary, @NonNull TextView btnTrial,
      @NonNull LinearLayout cardOffer, @NonNull LinearLayout cardTrialQuota,
      @NonNull CheckBox checkAgree, @NonNull ImageView imgHero, @NonNull TextView linkAgreement,
      @NonNull LinearLayout rowGallery, @NonNull HorizontalScrollView scrollGallery,
      @NonNull TextView tabSysMin, @NonNull TextView tabSysRec, @NonNull TextView textMeta,
      @NonNull TextView textName, @NonNull TextView textOfferSub,
      @NonNull TextView textOfficialPrice, @NonNull TextView textPrice,
      @NonNull TextView textPriceCoins, @NonNull TextView textSteps, @NonNull TextView textSummary,
      @NonNull TextView textSysreq, @NonNull TextView textTagsLine,
      @NonNull TextView textTrialQuota, @NonNull TextView textVideoHint,
      @NonNull VideoView videoHero) {
    this.rootView = rootView;
    this.badgeOwned = badgeOwned;
    this.badgeTrial = badgeTrial;
    this.blockAgree = blockAgree;
    this.blockSysreq = blockSysreq;
    this.btnBack = btnBack;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.btnTrial = btnTrial;
    this.cardOffer = cardOffer;
    this.cardTrialQuota = cardTrialQuota;
    this.checkAgree = checkAgree;
    this.imgHero = imgHero;
    this.linkAgreement = linkAgreement;
    this.rowGallery = rowGallery;
    this.scrollGallery = scrollGallery;
    this.tabSysMin = tabSysMin;
    this.tabSysRec = tabSysRec;
    this.textMeta = textMeta;
    this.textName = textName;
    this.textOfferSub = textOfferSub;
    this.textOfficialPrice = textOfficialPrice;
    this.textPrice = textPrice;
    this.textPriceCoins = textPriceCoins;
    this.textSteps = textSteps;
    this.textSummary = textSummary;
    this.textSysreq = textSysreq;
    this.textTagsLine = textTagsLine;
    this.textTrialQuota = textTrialQuota;
    this.textVideoHint = textVideoHint;
    this.videoHero = videoHero;
  }

  /**
   * Returns the same view that was passed to bind, narrowed to FrameLayout by the cast there.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's layout_* attributes get no container to build layout params
   * from, and the view is attached nowhere; the caller must place it itself.
   */
  @NonNull
  public static ActivityGameDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls parent.addView on
   * it directly.
   */
  @NonNull
  public static ActivityGameDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent without attaching it; the attach is done by hand below so that bind always receives
    // the layout's own root rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_game_detail, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, keeping the layout params set during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds every required id, but the root itself must be a
   * FrameLayout or the cast at the end throws a ClassCastException.
   */
  @NonNull
  public static ActivityGameDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id tried last, so after a break it names exactly the view that was not
    // found; because the first absent id ends the search, a layout lacking both badge_owned and
    // video_hero reports only badge_owned.
    missingId: {
      id = R.id.badge_owned;
      // findChildViewById searches below rootView and yields null when nothing there has this id,
      // which is the only case the null check catches.
      TextView badgeOwned = ViewBindings.findChildViewById(rootView, id);
      if (badgeOwned == null) {
        break missingId;
      }

      id = R.id.badge_trial;
      TextView badgeTrial = ViewBindings.findChildViewById(rootView, id);
      if (badgeTrial == null) {
        break missingId;
      }

      id = R.id.block_agree;
      LinearLayout blockAgree = ViewBindings.findChildViewById(rootView, id);
      if (blockAgree == null) {
        break missingId;
      }

      id = R.id.block_sysreq;
      LinearLayout blockSysreq = ViewBindings.findChildViewById(rootView, id);
      if (blockSysreq == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.btn_trial;
      TextView btnTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnTrial == null) {
        break missingId;
      }

      id = R.id.card_offer;
      LinearLayout cardOffer = ViewBindings.findChildViewById(rootView, id);
      if (cardOffer == null) {
        break missingId;
      }

      id = R.id.card_trial_quota;
      LinearLayout cardTrialQuota = ViewBindings.findChildViewById(rootView, id);
      if (cardTrialQuota == null) {
        break missingId;
      }

      id = R.id.check_agree;
      CheckBox checkAgree = ViewBindings.findChildViewById(rootView, id);
      if (checkAgree == null) {
        break missingId;
      }

      id = R.id.img_hero;
      ImageView imgHero = ViewBindings.findChildViewById(rootView, id);
      if (imgHero == null) {
        break missingId;
      }

      id = R.id.link_agreement;
      TextView linkAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkAgreement == null) {
        break missingId;
      }

      id = R.id.row_gallery;
      LinearLayout rowGallery = ViewBindings.findChildViewById(rootView, id);
      if (rowGallery == null) {
        break missingId;
      }

      id = R.id.scroll_gallery;
      HorizontalScrollView scrollGallery = ViewBindings.findChildViewById(rootView, id);
      if (scrollGallery == null) {
        break missingId;
      }

      id = R.id.tab_sys_min;
      TextView tabSysMin = ViewBindings.findChildViewById(rootView, id);
      if (tabSysMin == null) {
        break missingId;
      }

      id = R.id.tab_sys_rec;
      TextView tabSysRec = ViewBindings.findChildViewById(rootView, id);
      if (tabSysRec == null) {
        break missingId;
      }

      id = R.id.text_meta;
      TextView textMeta = ViewBindings.findChildViewById(rootView, id);
      if (textMeta == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_offer_sub;
      TextView textOfferSub = ViewBindings.findChildViewById(rootView, id);
      if (textOfferSub == null) {
        break missingId;
      }

      id = R.id.text_official_price;
      TextView textOfficialPrice = ViewBindings.findChildViewById(rootView, id);
      if (textOfficialPrice == null) {
        break missingId;
      }

      id = R.id.text_price;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.text_price_coins;
      TextView textPriceCoins = ViewBindings.findChildViewById(rootView, id);
      if (textPriceCoins == null) {
        break missingId;
      }
      
          // The same check-and-break pattern runs for the last seven ids; adding a view needs a
          // matching block here, a field and a constructor parameter in the same position.
          id = R.id.text_steps;
          TextView textSteps = ViewBindings.findChildViewById(rootView, id);
          if (textSteps == null) {
            break missingId;
          }
          
              id = R.id.text_summary;
              TextView textSummary = ViewBindings.findChildViewById(rootView, id);
              if (textSummary == null) {
                break missingId;
              }
              
                  id = R.id.text_sysreq;
                  TextView textSysreq = ViewBindings.findChildViewById(rootView, id);
                  if (textSysreq == null) {
                    break missingId;
                  }
                  
                      id = R.id.text_tags_line;
                      TextView textTagsLine = ViewBindings.findChildViewById(rootView, id);
                      if (textTagsLine == null) {
                        break missingId;
                      }
                      
                          id = R.id.text_trial_quota;
                          TextView textTrialQuota = ViewBindings.findChildViewById(rootView, id);
                          if (textTrialQuota == null) {
                            break missingId;
                          }
                          
                              id = R.id.text_video_hint;
                              TextView textVideoHint = ViewBindings.findChildViewById(rootView, id);
                              if (textVideoHint == null) {
                                break missingId;
                              }
                              
                                  id = R.id.video_hero;
                                  VideoView videoHero = ViewBindings.findChildViewById(rootView, id);
                                  if (videoHero == null) {
                                    break missingId;
                                  }
                                  
                                      // Reached only after all 30 lookups succeed. Arguments must
                                      // stay in constructor order; most are TextView, so swapping
                                      // two would still compile but wire fields to the wrong
                                      // views.
                                      return new ActivityGameDetailBinding((FrameLayout) rootView, badgeOwned, badgeTrial, blockAgree, blockSysreq, btnBack, btnPrimary, btnSecondary, btnTrial, cardOffer, cardTrialQuota, checkAgree, imgHero, linkAgreement, rowGallery, scrollGallery, tabSysMin, tabSysRec, textMeta, textName, textOfferSub, textOfficialPrice, textPrice, textPriceCoins, textSteps, textSummary, textSysreq, textTagsLine, textTrialQuota, textVideoHint, videoHero);
                                    }

        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/entry form, so an absent text_price yields a name ending in id/text_price,
        // and an id unknown to the resources throws Resources.NotFoundException here instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means bind never yields a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
