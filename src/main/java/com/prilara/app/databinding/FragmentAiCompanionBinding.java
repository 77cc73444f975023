/*
 * Holds typed references to the views of the fragment_ai_companion layout so callers can reach
 * them without their own lookups. Either inflate overload builds the view tree from that layout
 * and hands its top view to bind. bind finds all nineteen required child views by id and passes
 * them, with the root cast to LinearLayout, to the private constructor. Every field is final and
 * set once there, so a binding stays tied to the tree it was built from, and a missing view stops
 * construction with an exception instead of leaving a null field.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.prilara.app.R;

public final class FragmentAiCompanionBinding implements ViewBinding {
    /**
     * The layout's top view, kept private and exposed through getRoot; bind casts the passed view
     * to LinearLayout, so that is the type callers get back.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnCallMode;

    @NonNull
    public final ImageButton btnCamera;

    @NonNull
    public final Button btnClickTalk;

    @NonNull
    public final ImageButton btnHeaderMore;

    @NonNull
    public final TextView btnPcToggle;

    @NonNull
    public final ImageButton btnSendText;

    @NonNull
    public final ImageButton btnSwitchRole;

    @NonNull
    public final ImageButton btnTextMode;

    /**
     * Held as a plain View, so only View-level properties such as visibility or background are
     * reachable without a cast.
     */
    @NonNull
    public final View dotPcStatus;

    @NonNull
    public final EditText etTextInput;

    @NonNull
    public final ImageView imgAvatar;

    @NonNull
    public final LinearLayout layoutInput;

    @NonNull
    public final LinearLayout layoutTopBar;

    @NonNull
    public final RecyclerView recyclerMessages;

    @NonNull
    public final SwitchCompat switchPcAgent;

    @NonNull
    public final MaterialButtonToggleGroup togglePcEngine;

    @NonNull
    public final TextView tvRoleName;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final VideoView videoAvatar;

    /**
     * Private, so instances come only from bind, which has already null-checked every argument;
     * the views are stored with no further checks.
     */
    private FragmentAiCompanionBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnCallMode,
            @NonNull ImageButton btnCamera, @NonNull Button btnClickTalk, @NonNull ImageButton btnHeaderMore,
            @NonNull TextView btnPcToggle, @NonNull ImageButton btnSendText, @NonNull ImageButton btnSwitchRole,
            @NonNull ImageButton btnTextMode, @NonNull View dotPcStatus, @NonNull EditText etTextInput,
            @NonNull ImageView imgAvatar, @NonNull LinearLayout layoutInput, @NonNull LinearLayout layoutTopBar,
            @NonNull RecyclerView recyclerMessages, @NonNull SwitchCompat switchPcAgent,
            @NonNull MaterialButtonToggleGroup togglePcEngine, @NonNull TextView tvRoleName,
            @NonNull TextView tvStatus, @NonNull VideoView videoAvatar) {
        this.rootView = rootView;
        this.btnCallMode = btnCallMode;
        this.btnCamera = btnCamera;
        this.btnClickTalk = btnClickTalk;
        this.btnHeaderMore = btnHeaderMore;
        this.btnPcToggle = btnPcToggle;
        this.btnSendText = btnSendText;
        this.btnSwitchRole = btnSwitchRole;
        this.btnTextMode = btnTextMode;
        this.dotPcStatus = dotPcStatus;
        this.etTextInput = etTextInput;
        this.imgAvatar = imgAvatar;
        this.layoutInput = layoutInput;
        this.layoutTopBar = layoutTopBar;
        this.recyclerMessages = recyclerMessages;
        this.switchPcAgent = switchPcAgent;
        this.togglePcEngine = togglePcEngine;
        this.tvRoleName = tvRoleName;
        this.tvStatus = tvStatus;
        this.videoAvatar = videoAvatar;
    }

    /**
     * Returns the root passed to the constructor, the one view under which every public field's
     * view was found.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is
     * attached nowhere.
     */
    @NonNull
    public static FragmentAiCompanionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAiCompanionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater derive layout parameters
        // from the parent but return the layout's own root rather than the parent, so bind always
        // receives the right top view; attaching is done by hand below.
        View root = inflater.inflate(R.layout.fragment_ai_companion, parent, false);
        // A true attachToParent requires a non-null parent; because the view is added before bind
        // runs, a missing-view exception from bind leaves it already inside the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Builds a binding over an existing tree, such as one inflated elsewhere; the root must be a
     * LinearLayout, or the final cast throws ClassCastException after all lookups succeed.
     */
    @NonNull
    public static FragmentAiCompanionBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each step stores its id before searching, so a break leaves id naming exactly the view
        // not found, and this order fixes which id is reported when several are missing. For
        // example, if btn_call_mode is found but btn_camera is not, id holds R.id.btn_camera and
        // no later lookup runs.
        missingId: {
            id = R.id.btn_call_mode;
            // Searches below the root and returns null rather than throwing when no view has the
            // id, which is what drives the break.
            ImageButton btnCallMode = ViewBindings.findChildViewById(rootView, id);
            if (btnCallMode == null) {
                break missingId;
            }

            id = R.id.btn_camera;
            ImageButton btnCamera = ViewBindings.findChildViewById(rootView, id);
            if (btnCamera == null) {
                break missingId;
            }

            id = R.id.btn_click_talk;
            Button btnClickTalk = ViewBindings.findChildViewById(rootView, id);
            if (btnClickTalk == null) {
                break missingId;
            }

            id = R.id.btn_header_more;
            ImageButton btnHeaderMore = ViewBindings.findChildViewById(rootView, id);
            if (btnHeaderMore == null) {
                break missingId;
            }

            id = R.id.btn_pc_toggle;
            // The lookup's result is cast to the local type, so a view of some other class
            // carrying this id fails with ClassCastException here rather than with the
            // missing-view message.
            TextView btnPcToggle = ViewBindings.findChildViewById(rootView, id);
            if (btnPcToggle == null) {
                break missingId;
            }

            id = R.id.btn_send_text;
            ImageButton btnSendText = ViewBindings.findChildViewById(rootView, id);
            if (btnSendText == null) {
                break missingId;
            }

            id = R.id.btn_switch_role;
            ImageButton btnSwitchRole = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitchRole == null) {
                break missingId;
            }

            id = R.id.btn_text_mode;
            ImageButton btnTextMode = ViewBindings.findChildViewById(rootView, id);
            if (btnTextMode == null) {
                break missingId;
            }

            id = R.id.dot_pc_status;
            View dotPcStatus = ViewBindings.findChildViewById(rootView, id);
            if (dotPcStatus == null) {
                break missingId;
            }

            id = R.id.et_text_input;
            EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
            if (etTextInput == null) {
                break missingId;
            }

            id = R.id.img_avatar;
            ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
            if (imgAvatar == null) {
                break missingId;
            }

            id = R.id.layout_input;
            LinearLayout layoutInput = ViewBindings.findChildViewById(rootView, id);
            if (layoutInput == null) {
                break missingId;
            }

            id = R.id.layout_top_bar;
            LinearLayout layoutTopBar = ViewBindings.findChildViewById(rootView, id);
            if (layoutTopBar == null) {
                break missingId;
            }

            id = R.id.recycler_messages;
            RecyclerView recyclerMessages = ViewBindings.findChildViewById(rootView, id);
            if (recyclerMessages == null) {
                break missingId;
            }

            id = R.id.switch_pc_agent;
            SwitchCompat switchPcAgent = ViewBindings.findChildViewById(rootView, id);
            if (switchPcAgent == null) {
                break missingId;
            }

            id = R.id.toggle_pc_engine;
            MaterialButtonToggleGroup togglePcEngine = ViewBindings.findChildViewById(rootView, id);
            if (togglePcEngine == null) {
                break missingId;
            }

            id = R.id.tv_role_name;
            TextView tvRoleName = ViewBindings.findChildViewById(rootView, id);
            if (tvRoleName == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.video_avatar;
            VideoView videoAvatar = ViewBindings.findChildViewById(rootView, id);
            if (videoAvatar == null) {
                break missingId;
            }

            // Reached only when all nineteen lookups succeed.
            return new FragmentAiCompanionBinding((LinearLayout) rootView, btnCallMode, btnCamera, btnClickTalk,
                    btnHeaderMore, btnPcToggle, btnSendText, btnSwitchRole, btnTextMode, dotPcStatus, etTextInput,
                    imgAvatar, layoutInput, layoutTopBar, recyclerMessages, switchPcAgent, togglePcEngine, tvRoleName,
                    tvStatus, videoAvatar);
        }
        // getResourceName turns the numeric id into a readable package:type/entry name for the
        // message; an id with no name would make this call throw Resources.NotFoundException
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers never receive a binding with an absent
        // view, for instance when given a tree inflated from another layout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
