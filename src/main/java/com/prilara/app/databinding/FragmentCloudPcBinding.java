/*
 * Collects typed references to the twenty-five required views of the fragment_cloud_pc layout,
 * whose root is a NestedScrollView. The inflate overloads create the tree from that layout and
 * send its top view to bind. bind resolves each id in a fixed order, stops at the first one not
 * found, and otherwise hands the root and all the views to the private constructor. Every field is
 * final and assigned once, so one binding stays tied to one tree, and fresh views need a new
 * inflate or bind call.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentCloudPcBinding implements ViewBinding {
    /**
     * Kept as a NestedScrollView, the type bind casts to; getRoot exposes it, and every public
     * view was found beneath it.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView badgeCloudDuration;

    /**
     * Several controls here, including this one, btnWallet and btnCloudEnter, are typed TextView,
     * LinearLayout or FrameLayout rather than a button class, so callers get only those classes'
     * methods without a cast.
     */
    @NonNull
    public final TextView btnBootHourly;

    @NonNull
    public final TextView btnBootMonthly;

    @NonNull
    public final FrameLayout btnCloudEnter;

    @NonNull
    public final LinearLayout btnCloudFiles;

    @NonNull
    public final TextView btnCloudManage;

    @NonNull
    public final LinearLayout btnCloudMore;

    @NonNull
    public final LinearLayout btnCloudWatch;

    @NonNull
    public final TextView btnWallet;

    @NonNull
    public final LinearLayout cardCloudDuration;

    /**
     * Held as a plain View, like the other two tier cards, so only View-level calls are available
     * without a cast.
     */
    @NonNull
    public final View cardTier1060;

    @NonNull
    public final View cardTier5060;

    @NonNull
    public final View cardTierMonthly;

    @NonNull
    public final LinearLayout gridCloudQuick;

    @NonNull
    public final LinearLayout panelDrive;

    @NonNull
    public final LinearLayout panelPick;

    @NonNull
    public final TextView pillCloud;

    @NonNull
    public final ProgressBar progressEnter;

    @NonNull
    public final TextView segDrive;

    @NonNull
    public final TextView segPick;

    @NonNull
    public final TextView textCloudDuration;

    @NonNull
    public final TextView textCloudName;

    @NonNull
    public final TextView textCloudStatus;

    @NonNull
    public final TextView textEnterLabel;

    @NonNull
    public final TextView textEnterStatus;

    /**
     * Private, so bind is the only way in; it relies on bind's null checks and stores each
     * argument unchanged.
     */
    private FragmentCloudPcBinding(@NonNull NestedScrollView rootView,
            @NonNull TextView badgeCloudDuration, @NonNull TextView btnBootHourly,
            @NonNull TextView btnBootMonthly, @NonNull FrameLayout btnCloudEnter,
            @NonNull LinearLayout btnCloudFiles, @NonNull TextView btnCloudManage,
            @NonNull LinearLayout btnCloudMore, @NonNull LinearLayout btnCloudWatch,
            @NonNull TextView btnWallet, @NonNull LinearLayout cardCloudDuration,
            @NonNull View cardTier1060, @NonNull View cardTier5060, @NonNull View cardTierMonthly,
            @NonNull LinearLayout gridCloudQuick, @NonNull LinearLayout panelDrive,
            @NonNull LinearLayout panelPick, @NonNull TextView pillCloud,
            @NonNull ProgressBar progressEnter, @NonNull TextView segDrive,
            @NonNull TextView segPick, @NonNull TextView textCloudDuration,
            @NonNull TextView textCloudName, @NonNull TextView textCloudStatus,
            @NonNull TextView textEnterLabel, @NonNull TextView textEnterStatus) {
        this.rootView = rootView;
        this.badgeCloudDuration = badgeCloudDuration;
        this.btnBootHourly = btnBootHourly;
        this.btnBootMonthly = btnBootMonthly;
        this.btnCloudEnter = btnCloudEnter;
        this.btnCloudFiles = btnCloudFiles;
        this.btnCloudManage = btnCloudManage;
        this.btnCloudMore = btnCloudMore;
        this.btnCloudWatch = btnCloudWatch;
        this.btnWallet = btnWallet;
        this.cardCloudDuration = cardCloudDuration;
        this.cardTier1060 = cardTier1060;
        this.cardTier5060 = cardTier5060;
        this.cardTierMonthly = cardTierMonthly;
        this.gridCloudQuick = gridCloudQuick;
        this.panelDrive = panelDrive;
        this.panelPick = panelPick;
        this.pillCloud = pillCloud;
        this.progressEnter = progressEnter;
        this.segDrive = segDrive;
        this.segPick = segPick;
        this.textCloudDuration = textCloudDuration;
        this.textCloudName = textCloudName;
        this.textCloudStatus = textCloudStatus;
        this.textEnterLabel = textEnterLabel;
        this.textEnterStatus = textEnterStatus;
    }

    /**
     * Returns the same NestedScrollView that was passed to the constructor on every call.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Same as inflating with no parent and no attach, so the root gets no parent-derived layout
     * parameters.
     */
    @NonNull
    public static FragmentCloudPcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCloudPcBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is forced to false so the inflater returns the layout's own root rather
        // than the parent, while a non-null parent still supplies layout parameters; attaching is
        // done by hand below.
        View root = inflater.inflate(R.layout.fragment_cloud_pc, parent, false);
        // A true attachToParent requires a non-null parent, and since addView runs before bind, a
        // later missing-view exception leaves the root already attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any tree whose root is a NestedScrollView and that contains all twenty-five ids; a
     * tree lacking any of them is rejected with an exception instead of yielding a partly filled
     * binding.
     */
    @NonNull
    public static FragmentCloudPcBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // id is assigned just before each search, so at a break it still holds the id that failed.
        // Only the earliest missing id in this order is reported: if both seg_drive and
        // text_enter_status are absent, only seg_drive is named, because its break skips every
        // later lookup.
        missingId: {
            id = R.id.badge_cloud_duration;
            // Returns null when no view below the root carries the id; that null, not an
            // exception, is what leads to the break.
            TextView badgeCloudDuration = ViewBindings.findChildViewById(rootView, id);
            if (badgeCloudDuration == null) {
                break missingId;
            }

            id = R.id.btn_boot_hourly;
            TextView btnBootHourly = ViewBindings.findChildViewById(rootView, id);
            if (btnBootHourly == null) {
                break missingId;
            }

            id = R.id.btn_boot_monthly;
            TextView btnBootMonthly = ViewBindings.findChildViewById(rootView, id);
            if (btnBootMonthly == null) {
                break missingId;
            }

            id = R.id.btn_cloud_enter;
            FrameLayout btnCloudEnter = ViewBindings.findChildViewById(rootView, id);
            if (btnCloudEnter == null) {
                break missingId;
            }

            id = R.id.btn_cloud_files;
            LinearLayout btnCloudFiles = ViewBindings.findChildViewById(rootView, id);
            if (btnCloudFiles == null) {
                break missingId;
            }

            id = R.id.btn_cloud_manage;
            TextView btnCloudManage = ViewBindings.findChildViewById(rootView, id);
            if (btnCloudManage == null) {
                break missingId;
            }

            id = R.id.btn_cloud_more;
            LinearLayout btnCloudMore = ViewBindings.findChildViewById(rootView, id);
            if (btnCloudMore == null) {
                break missingId;
            }

            id = R.id.btn_cloud_watch;
            LinearLayout btnCloudWatch = ViewBindings.findChildViewById(rootView, id);
            if (btnCloudWatch == null) {
                break missingId;
            }

            id = R.id.btn_wallet;
            TextView btnWallet = ViewBindings.findChildViewById(rootView, id);
            if (btnWallet == null) {
                break missingId;
            }

            id = R.id.card_cloud_duration;
            LinearLayout cardCloudDuration = ViewBindings.findChildViewById(rootView, id);
            if (cardCloudDuration == null) {
                break missingId;
            }

            // Because the local type is only View, any widget class with this id passes; for the
            // more specific types above, a view of the wrong class with a matching id fails with
            // ClassCastException at the assignment.
            id = R.id.card_tier_1060;
            View cardTier1060 = ViewBindings.findChildViewById(rootView, id);
            if (cardTier1060 == null) {
                break missingId;
            }

            id = R.id.card_tier_5060;
            View cardTier5060 = ViewBindings.findChildViewById(rootView, id);
            if (cardTier5060 == null) {
                break missingId;
            }

            id = R.id.card_tier_monthly;
            View cardTierMonthly = ViewBindings.findChildViewById(rootView, id);
            if (cardTierMonthly == null) {
                break missingId;
            }

            id = R.id.grid_cloud_quick;
            LinearLayout gridCloudQuick = ViewBindings.findChildViewById(rootView, id);
            if (gridCloudQuick == null) {
                break missingId;
            }

            id = R.id.panel_drive;
            LinearLayout panelDrive = ViewBindings.findChildViewById(rootView, id);
            if (panelDrive == null) {
                break missingId;
            }

            id = R.id.panel_pick;
            LinearLayout panelPick = ViewBindings.findChildViewById(rootView, id);
            if (panelPick == null) {
                break missingId;
            }

            id = R.id.pill_cloud;
            TextView pillCloud = ViewBindings.findChildViewById(rootView, id);
            if (pillCloud == null) {
                break missingId;
            }

            id = R.id.progress_enter;
            ProgressBar progressEnter = ViewBindings.findChildViewById(rootView, id);
            if (progressEnter == null) {
                break missingId;
            }

            id = R.id.seg_drive;
            TextView segDrive = ViewBindings.findChildViewById(rootView, id);
            if (segDrive == null) {
                break missingId;
            }

            id = R.id.seg_pick;
            TextView segPick = ViewBindings.findChildViewById(rootView, id);
            if (segPick == null) {
                break missingId;
            }

            id = R.id.text_cloud_duration;
            TextView textCloudDuration = ViewBindings.findChildViewById(rootView, id);
            if (textCloudDuration == null) {
                break missingId;
            }

            id = R.id.text_cloud_name;
            TextView textCloudName = ViewBindings.findChildViewById(rootView, id);
            if (textCloudName == null) {
                break missingId;
            }

            id = R.id.text_cloud_status;
            TextView textCloudStatus = ViewBindings.findChildViewById(rootView, id);
            if (textCloudStatus == null) {
                break missingId;
            }

            id = R.id.text_enter_label;
            TextView textEnterLabel = ViewBindings.findChildViewById(rootView, id);
            if (textEnterLabel == null) {
                break missingId;
            }

            id = R.id.text_enter_status;
            TextView textEnterStatus = ViewBindings.findChildViewById(rootView, id);
            if (textEnterStatus == null) {
                break missingId;
            }

            // Reached only after all twenty-five checks pass; the NestedScrollView cast is the
            // last requirement placed on the tree.
            return new FragmentCloudPcBinding((NestedScrollView) rootView, badgeCloudDuration,
                    btnBootHourly, btnBootMonthly, btnCloudEnter, btnCloudFiles, btnCloudManage,
                    btnCloudMore, btnCloudWatch, btnWallet, cardCloudDuration, cardTier1060,
                    cardTier5060, cardTierMonthly, gridCloudQuick, panelDrive, panelPick, pillCloud,
                    progressEnter, segDrive, segPick, textCloudDuration, textCloudName,
                    textCloudStatus, textEnterLabel, textEnterStatus);
        }
        // Converts the failing numeric id into its package:type/entry resource name so the message
        // is readable; an id with no name would make this call throw Resources.NotFoundException
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers never hold a binding with an absent
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
