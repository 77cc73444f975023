/*
 * Wraps the views of the fragment_workspace_v7 layout in typed, final fields so callers can reach
 * them without their own findViewById calls. Either inflate method inflates the layout detached,
 * adds it to the given parent only when asked, then hands the root to bind. bind looks up each
 * required child id in a fixed order and either builds the binding through the private constructor
 * or throws a NullPointerException naming the first id it could not find. The root FrameLayout is
 * exposed twice, through getRoot and as workspaceRoot, and nothing changes after construction.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Every field is final and set once in the constructor, and the binding holds strong references to
 * all these views, so they stay reachable for as long as the binding itself is.
 */
public final class FragmentWorkspaceV7Binding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast root for this and for workspaceRoot, so the two
   * always refer to one object.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not looked up by id: bind casts the root view itself to FrameLayout, so this is the layout's
   * outermost view rather than a child.
   */
  @NonNull
  public final FrameLayout workspaceRoot;

  @NonNull
  public final TextView wsAgentEmoji;

  @NonNull
  public final LinearLayout wsAgentHeader;

  @NonNull
  public final TextView wsAgentName;

  @NonNull
  public final TextView wsArtBack;

  @NonNull
  public final LinearLayout wsArtPageList;

  @NonNull
  public final TextView wsArtRefreshBtn;

  @NonNull
  public final LinearLayout wsAttachmentStaging;

  /**
   * Holds the wsAttachmentStaging row; the two are separate fields because scrolling and adding
   * children go to different views.
   */
  @NonNull
  public final HorizontalScrollView wsAttachmentStagingScroll;

  /**
   * Declared as TextView, so the button-like controls expose only the TextView API. If the layout
   * switches one to a widget type that is not a TextView, the assignment in bind fails with
   * ClassCastException rather than taking the missing-view path.
   */
  @NonNull
  public final TextView wsBtnAttach;

  @NonNull
  public final TextView wsBtnDesktopFull;

  @NonNull
  public final TextView wsBtnDrawer;

  @NonNull
  public final TextView wsBtnEnd;

  @NonNull
  public final TextView wsBtnHire;

  @NonNull
  public final TextView wsBtnSend;

  @NonNull
  public final TextView wsBtnVoice;

  @NonNull
  public final LinearLayout wsChatEmpty;

  /**
   * The only field typed as EditText, so it is the one view here whose text the user can edit.
   */
  @NonNull
  public final EditText wsChatInput;

  @NonNull
  public final LinearLayout wsChatMessages;

  @NonNull
  public final ScrollView wsChatScroll;

  @NonNull
  public final TextView wsDeskBack;

  @NonNull
  public final TextView wsDeskControlsBtn;

  @NonNull
  public final TextView wsDeskFullscreenBtn;

  @NonNull
  public final FrameLayout wsDesktopFrame;

  @NonNull
  public final TextView wsDesktopFsExit;

  @NonNull
  public final FrameLayout wsDesktopFullscreenFrame;

  @NonNull
  public final FrameLayout wsDesktopFullscreenOverlay;

  @NonNull
  public final TextView wsDesktopHint;

  @NonNull
  public final LinearLayout wsDesktopPreviewBar;

  @NonNull
  public final TextView wsDrawerArtifacts;

  @NonNull
  public final TextView wsDrawerClose;

  @NonNull
  public final TextView wsDrawerDesktop;

  @NonNull
  public final TextView wsDrawerEnd;

  @NonNull
  public final TextView wsDrawerHistory;

  /**
   * Typed as plain View, so bind accepts any widget type under ws_drawer_scrim, and callers get
   * only View methods without a cast.
   */
  @NonNull
  public final View wsDrawerScrim;

  @NonNull
  public final TextView wsDrawerTitle;

  @NonNull
  public final TextView wsHistBack;

  @NonNull
  public final LinearLayout wsHistList;

  @NonNull
  public final ScrollView wsHistScroll;

  @NonNull
  public final LinearLayout wsPageArtifacts;

  @NonNull
  public final LinearLayout wsPageChat;

  @NonNull
  public final FrameLayout wsPageContainer;

  @NonNull
  public final FrameLayout wsPageDesktop;

  @NonNull
  public final LinearLayout wsPageHistory;

  @NonNull
  public final TextView wsSessionInfo;

  @NonNull
  public final LinearLayout wsSidebarDrawer;

  /**
   * Private, so an instance can only come from bind, either directly or through inflate. It stores
   * the arguments without checking them and relies on bind having rejected every null first. The
   * parameter order must match the call in bind exactly, because many parameters share a type and
   * a swap would still compile.
   */
  private FragmentWorkspaceV7Binding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout workspaceRoot, @NonNull TextView wsAgentEmoji,
      @NonNull LinearLayout wsAgentHeader, @NonNull TextView wsAgentName,
      @NonNull TextView wsArtBack, @NonNull LinearLayout wsArtPageList,
      @NonNull TextView wsArtRefreshBtn, @NonNull LinearLayout wsAttachmentStaging,
      @NonNull HorizontalScrollView wsAttachmentStagingScroll, @NonNull TextView wsBtnAttach,
      @NonNull TextView wsBtnDesktopFull, @NonNull TextView wsBtnDrawer, @NonNull TextView wsBtnEnd,
      @NonNull TextView wsBtnHire, @NonNull TextView wsBtnSend, @NonNull TextView wsBtnVoice,
      @NonNull LinearLayout wsChatEmpty, @NonNull EditText wsChatInput,
      @NonNull LinearLayout wsChatMessages, @NonNull ScrollView wsChatScroll,
      @NonNull TextView wsDeskBack, @NonNull TextView wsDeskControlsBtn,
      @NonNull TextView wsDeskFullscreenBtn, @NonNull FrameLayout wsDesktopFrame,
      @NonNull TextView wsDesktopFsExit, @NonNull FrameLayout wsDesktopFullscreenFrame,
      @NonNull FrameLayout wsDesktopFullscreenOverlay, @NonNull TextView wsDesktopHint,
      @NonNull LinearLayout wsDesktopPreviewBar, @NonNull TextView wsDrawerArtifacts,
      @NonNull TextView wsDrawerClose, @NonNull TextView wsDrawerDesktop,
      @NonNull TextView wsDrawerEnd, @NonNull TextView wsDrawerHistory,
      @NonNull View wsDrawerScrim, @NonNull TextView wsDrawerTitle, @NonNull TextView wsHistBack,
      @NonNull LinearLayout wsHistList, @NonNull ScrollView wsHistScroll,
      @NonNull LinearLayout wsPageArtifacts, @NonNull LinearLayout wsPageChat,
      @NonNull FrameLayout wsPageContainer, @NonNull FrameLayout wsPageDesktop,
      @NonNull LinearLayout wsPageHistory, @NonNull TextView wsSessionInfo,
      @NonNull LinearLayout wsSidebarDrawer) {
    this.rootView = rootView;
    this.workspaceRoot = workspaceRoot;
    this.wsAgentEmoji = wsAgentEmoji;
    this.wsAgentHeader = wsAgentHeader;
    this.wsAgentName = wsAgentName;
    this.wsArtBack = wsArtBack;
    this.wsArtPageList = wsArtPageList;
    this.wsArtRefreshBtn = wsArtRefreshBtn;
    this.wsAttachmentStaging = wsAttachmentStaging;
    this.wsAttachmentStagingScroll = wsAttachmentStagingScroll;
    this.wsBtnAttach = wsBtnAttach;
    this.wsBtnDesktopFull = wsBtnDesktopFull;
    this.wsBtnDrawer = wsBtnDrawer;
    this.wsBtnEnd = wsBtnEnd;
    this.wsBtnHire = wsBtnHire;
    this.wsBtnSend = wsBtnSend;
    this.wsBtnVoice = wsBtnVoice;
    this.wsChatEmpty = wsChatEmpty;
    this.wsChatInput = wsChatInput;
    this.wsChatMessages = wsChatMessages;
    this.wsChatScroll = wsChatScroll;
    this.wsDeskBack = wsDeskBack;
    this.wsDeskControlsBtn = wsDeskControlsBtn;
    this.wsDeskFullscreenBtn = wsDeskFullscreenBtn;
    this.wsDesktopFrame = wsDesktopFrame;
    this.wsDesktopFsExit = wsDesktopFsExit;
    this.wsDesktopFullscreenFrame = wsDesktopFullscreenFrame;
    this.wsDesktopFullscreenOverlay = wsDesktopFullscreenOverlay;
    this.wsDesktopHint = wsDesktopHint;
    this.wsDesktopPreviewBar = wsDesktopPreviewBar;
    this.wsDrawerArtifacts = wsDrawerArtifacts;
    this.wsDrawerClose = wsDrawerClose;
    this.wsDrawerDesktop = wsDrawerDesktop;
    this.wsDrawerEnd = wsDrawerEnd;
    this.wsDrawerHistory = wsDrawerHistory;
    this.wsDrawerScrim = wsDrawerScrim;
    this.wsDrawerTitle = wsDrawerTitle;
    this.wsHistBack = wsHistBack;
    this.wsHistList = wsHistList;
    this.wsHistScroll = wsHistScroll;
    this.wsPageArtifacts = wsPageArtifacts;
    this.wsPageChat = wsPageChat;
    this.wsPageContainer = wsPageContainer;
    this.wsPageDesktop = wsPageDesktop;
    this.wsPageHistory = wsPageHistory;
    this.wsSessionInfo = wsSessionInfo;
    this.wsSidebarDrawer = wsSidebarDrawer;
  }

  /**
   * Narrows the interface's View return type to FrameLayout, so callers can use it as a
   * FrameLayout without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, layout parameters on the layout's root
   * are not resolved against a container, and the result is left unattached.
   */
  @NonNull
  public static FragmentWorkspaceV7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used even when attachToParent is false, so the inflater can build layout
   * parameters for the root that suit that container.
   */
  @NonNull
  public static FragmentWorkspaceV7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here. With true, LayoutInflater returns the parent rather than the
    // layout's own root, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.fragment_workspace_v7, parent, false);
    // The parent must be non-null when attachToParent is true; otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is missing, the exception comes
    // after the root has already been added to the parent.
    return bind(root);
  }

  /**
   * The root must be a FrameLayout, and every id below must resolve to a view of the matching
   * type. The first absent id stops the method with a NullPointerException, and a view of the
   * wrong widget type stops it with a ClassCastException.
   */
  @NonNull
  public static FragmentWorkspaceV7Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw at the end, and only a run
    // in which every lookup succeeds returns from inside it. The int id declared before the block
    // keeps the last id tried, so the message names the one that failed.
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException even when child views are also missing.
      FrameLayout workspaceRoot = (FrameLayout) rootView;

      // The lookups run in this fixed order, which decides what is reported when several views are
      // absent. For example, if both ws_chat_input and ws_page_chat are missing, the exception
      // names ws_chat_input, because it is checked first and the block is left at once.
      id = R.id.ws_agent_emoji;
      // The generic return type is inferred from the local's declared type, so this assignment
      // casts the found view to TextView.
      TextView wsAgentEmoji = ViewBindings.findChildViewById(rootView, id);
      if (wsAgentEmoji == null) {
        break missingId;
      }

      id = R.id.ws_agent_header;
      LinearLayout wsAgentHeader = ViewBindings.findChildViewById(rootView, id);
      if (wsAgentHeader == null) {
        break missingId;
      }

      id = R.id.ws_agent_name;
      TextView wsAgentName = ViewBindings.findChildViewById(rootView, id);
      if (wsAgentName == null) {
        break missingId;
      }

      id = R.id.ws_art_back;
      TextView wsArtBack = ViewBindings.findChildViewById(rootView, id);
      if (wsArtBack == null) {
        break missingId;
      }

      id = R.id.ws_art_page_list;
      LinearLayout wsArtPageList = ViewBindings.findChildViewById(rootView, id);
      if (wsArtPageList == null) {
        break missingId;
      }

      id = R.id.ws_art_refresh_btn;
      TextView wsArtRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (wsArtRefreshBtn == null) {
        break missingId;
      }

      id = R.id.ws_attachment_staging;
      LinearLayout wsAttachmentStaging = ViewBindings.findChildViewById(rootView, id);
      if (wsAttachmentStaging == null) {
        break missingId;
      }

      id = R.id.ws_attachment_staging_scroll;
      HorizontalScrollView wsAttachmentStagingScroll = ViewBindings.findChildViewById(rootView, id);
      if (wsAttachmentStagingScroll == null) {
        break missingId;
      }

      id = R.id.ws_btn_attach;
      TextView wsBtnAttach = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnAttach == null) {
        break missingId;
      }

      id = R.id.ws_btn_desktop_full;
      TextView wsBtnDesktopFull = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnDesktopFull == null) {
        break missingId;
      }

      id = R.id.ws_btn_drawer;
      TextView wsBtnDrawer = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnDrawer == null) {
        break missingId;
      }

      id = R.id.ws_btn_end;
      TextView wsBtnEnd = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnEnd == null) {
        break missingId;
      }

      id = R.id.ws_btn_hire;
      TextView wsBtnHire = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnHire == null) {
        break missingId;
      }

      id = R.id.ws_btn_send;
      TextView wsBtnSend = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnSend == null) {
        break missingId;
      }

      id = R.id.ws_btn_voice;
      TextView wsBtnVoice = ViewBindings.findChildViewById(rootView, id);
      if (wsBtnVoice == null) {
        break missingId;
      }

      id = R.id.ws_chat_empty;
      LinearLayout wsChatEmpty = ViewBindings.findChildViewById(rootView, id);
      if (wsChatEmpty == null) {
        break missingId;
      }

      // A view with this id that is a TextView but not an EditText fails here with
      // ClassCastException, not with the missing-view message.
      id = R.id.ws_chat_input;
      EditText wsChatInput = ViewBindings.findChildViewById(rootView, id);
      if (wsChatInput == null) {
        break missingId;
      }

      id = R.id.ws_chat_messages;
      LinearLayout wsChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (wsChatMessages == null) {
        break missingId;
      }

      id = R.id.ws_chat_scroll;
      ScrollView wsChatScroll = ViewBindings.findChildViewById(rootView, id);
      if (wsChatScroll == null) {
        break missingId;
      }

      id = R.id.ws_desk_back;
      TextView wsDeskBack = ViewBindings.findChildViewById(rootView, id);
      if (wsDeskBack == null) {
        break missingId;
      }

      id = R.id.ws_desk_controls_btn;
      TextView wsDeskControlsBtn = ViewBindings.findChildViewById(rootView, id);
      if (wsDeskControlsBtn == null) {
        break missingId;
      }

      id = R.id.ws_desk_fullscreen_btn;
      TextView wsDeskFullscreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (wsDeskFullscreenBtn == null) {
        break missingId;
      }

      id = R.id.ws_desktop_frame;
      FrameLayout wsDesktopFrame = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopFrame == null) {
        break missingId;
      }

      id = R.id.ws_desktop_fs_exit;
      TextView wsDesktopFsExit = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopFsExit == null) {
        break missingId;
      }

      id = R.id.ws_desktop_fullscreen_frame;
      FrameLayout wsDesktopFullscreenFrame = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopFullscreenFrame == null) {
        break missingId;
      }

      id = R.id.ws_desktop_fullscreen_overlay;
      FrameLayout wsDesktopFullscreenOverlay = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopFullscreenOverlay == null) {
        break missingId;
      }

      id = R.id.ws_desktop_hint;
      TextView wsDesktopHint = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopHint == null) {
        break missingId;
      }

      id = R.id.ws_desktop_preview_bar;
      LinearLayout wsDesktopPreviewBar = ViewBindings.findChildViewById(rootView, id);
      if (wsDesktopPreviewBar == null) {
        break missingId;
      }

      id = R.id.ws_drawer_artifacts;
      TextView wsDrawerArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerArtifacts == null) {
        break missingId;
      }

      id = R.id.ws_drawer_close;
      TextView wsDrawerClose = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerClose == null) {
        break missingId;
      }

      id = R.id.ws_drawer_desktop;
      TextView wsDrawerDesktop = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerDesktop == null) {
        break missingId;
      }

      id = R.id.ws_drawer_end;
      TextView wsDrawerEnd = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerEnd == null) {
        break missingId;
      }

      id = R.id.ws_drawer_history;
      TextView wsDrawerHistory = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerHistory == null) {
        break missingId;
      }

      // Any widget type passes at this step because the local is a plain View; only an absent id
      // stops it.
      id = R.id.ws_drawer_scrim;
      View wsDrawerScrim = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerScrim == null) {
        break missingId;
      }

      id = R.id.ws_drawer_title;
      TextView wsDrawerTitle = ViewBindings.findChildViewById(rootView, id);
      if (wsDrawerTitle == null) {
        break missingId;
      }

      id = R.id.ws_hist_back;
      TextView wsHistBack = ViewBindings.findChildViewById(rootView, id);
      if (wsHistBack == null) {
        break missingId;
      }

      id = R.id.ws_hist_list;
      LinearLayout wsHistList = ViewBindings.findChildViewById(rootView, id);
      if (wsHistList == null) {
        break missingId;
      }

      id = R.id.ws_hist_scroll;
      ScrollView wsHistScroll = ViewBindings.findChildViewById(rootView, id);
      if (wsHistScroll == null) {
        break missingId;
      }

      id = R.id.ws_page_artifacts;
      LinearLayout wsPageArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (wsPageArtifacts == null) {
        break missingId;
      }

      id = R.id.ws_page_chat;
      LinearLayout wsPageChat = ViewBindings.findChildViewById(rootView, id);
      if (wsPageChat == null) {
        break missingId;
      }

      id = R.id.ws_page_container;
      FrameLayout wsPageContainer = ViewBindings.findChildViewById(rootView, id);
      if (wsPageContainer == null) {
        break missingId;
      }

      id = R.id.ws_page_desktop;
      FrameLayout wsPageDesktop = ViewBindings.findChildViewById(rootView, id);
      if (wsPageDesktop == null) {
        break missingId;
      }

      id = R.id.ws_page_history;
      LinearLayout wsPageHistory = ViewBindings.findChildViewById(rootView, id);
      if (wsPageHistory == null) {
        break missingId;
      }

      id = R.id.ws_session_info;
      TextView wsSessionInfo = ViewBindings.findChildViewById(rootView, id);
      if (wsSessionInfo == null) {
        break missingId;
      }

      // This is the last check, so reaching the constructor call below means every lookup above
      // returned a non-null view.
      id = R.id.ws_sidebar_drawer;
      LinearLayout wsSidebarDrawer = ViewBindings.findChildViewById(rootView, id);
      if (wsSidebarDrawer == null) {
        break missingId;
      }

      // rootView is cast again for the constructor's rootView argument and also passed as
      // workspaceRoot, which gives both fields the same instance.
      return new FragmentWorkspaceV7Binding((FrameLayout) rootView, workspaceRoot, wsAgentEmoji,
          wsAgentHeader, wsAgentName, wsArtBack, wsArtPageList, wsArtRefreshBtn,
          wsAttachmentStaging, wsAttachmentStagingScroll, wsBtnAttach, wsBtnDesktopFull, wsBtnDrawer,
          wsBtnEnd, wsBtnHire, wsBtnSend, wsBtnVoice, wsChatEmpty, wsChatInput, wsChatMessages,
          wsChatScroll, wsDeskBack, wsDeskControlsBtn, wsDeskFullscreenBtn, wsDesktopFrame,
          wsDesktopFsExit, wsDesktopFullscreenFrame, wsDesktopFullscreenOverlay, wsDesktopHint,
          wsDesktopPreviewBar, wsDrawerArtifacts, wsDrawerClose, wsDrawerDesktop, wsDrawerEnd,
          wsDrawerHistory, wsDrawerScrim, wsDrawerTitle, wsHistBack, wsHistList, wsHistScroll,
          wsPageArtifacts, wsPageChat, wsPageContainer, wsPageDesktop, wsPageHistory, wsSessionInfo,
          wsSidebarDrawer);
    }
    // Turns the failing id back into its full resource name, such as
    // com.prilara.app:id/ws_chat_input, so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the type thrown for a missing view, so callers catching a layout
    // mismatch should expect it rather than a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
