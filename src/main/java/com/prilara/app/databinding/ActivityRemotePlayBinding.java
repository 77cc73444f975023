/*
 * Holds typed references to the views of the activity_remote_play layout, so callers use fields
 * instead of repeated id lookups. Both inflate overloads create the view tree from
 * R.layout.activity_remote_play and hand its root to bind. bind looks up every required id under
 * that root, builds the nested settings panel binding, and passes everything to the private
 * constructor. Because the constructor is reached only from bind, and only after each lookup
 * succeeded, a built instance never holds a null view. A layout missing any required id makes bind
 * throw NullPointerException naming the first absent id in lookup order.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;
import com.prilara.app.ui.remoteplay.RemotePlayImeEditText;

/**
 * Implements ViewBinding, whose only contract here is getRoot. Every other member is a final field
 * set once in the constructor, so one instance stays tied to one inflated tree.
 */
public final class ActivityRemotePlayBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast to FrameLayout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnKeyDown;

  @NonNull
  public final Button btnKeyLeft;

  @NonNull
  public final Button btnKeyRight;

  @NonNull
  public final Button btnKeyUp;

  @NonNull
  public final Button btnNativeConnect;

  @NonNull
  public final Button btnPadA;

  @NonNull
  public final Button btnPadB;

  @NonNull
  public final Button btnPadLb;

  @NonNull
  public final Button btnPadLt;

  @NonNull
  public final Button btnPadRb;

  @NonNull
  public final Button btnPadRt;

  @NonNull
  public final Button btnPadX;

  @NonNull
  public final Button btnPadY;

  @NonNull
  public final Button btnShowControls;

  @NonNull
  public final FrameLayout connectingOverlay;

  @NonNull
  public final Button connectingRetryBtn;

  @NonNull
  public final TextView connectingRunner;

  @NonNull
  public final FrameLayout connectingRunnerBox;

  @NonNull
  public final View connectingRunnerTrack;

  @NonNull
  public final TextView connectingStatus;

  @NonNull
  public final TextView connectingTitle;

  @NonNull
  public final FrameLayout gamepadOverlay;

  @NonNull
  public final EditText inputSessionIdNative;

  @NonNull
  public final EditText inputShortDeviceId;

  @NonNull
  public final EditText inputVerifyCode;

  @NonNull
  public final LinearLayout nativeConnectPanel;

  @NonNull
  public final FrameLayout nativeControlsOverlay;

  @NonNull
  public final ImageView nativeMouseCursor;

  @NonNull
  public final RemotePlayImeEditText nativeTextInput;

  @NonNull
  public final ProgressBar progress;

  /**
   * Not looked up by id: bind assigns the root view itself, so this field and rootView refer to
   * the same FrameLayout.
   */
  @NonNull
  public final FrameLayout remotePlayRoot;

  @NonNull
  public final LinearLayout remotePlayShell;

  @NonNull
  public final Button sbAgentChat;

  @NonNull
  public final TextView sbCollapse;

  @NonNull
  public final Button sbDisconnect;

  @NonNull
  public final Button sbGamepad;

  @NonNull
  public final Button sbKeyboard;

  @NonNull
  public final Button sbModeMouse;

  @NonNull
  public final Button sbModeTouch;

  @NonNull
  public final Button sbOperation;

  @NonNull
  public final Button sbSettings;

  /**
   * A nested binding built by PanelSettingsHubBinding.bind over the view found at
   * R.id.settings_panel, so the panel's own children are reached through this object rather than
   * as fields here.
   */
  @NonNull
  public final PanelSettingsHubBinding settingsPanel;

  @NonNull
  public final LinearLayout sidebarControls;

  @NonNull
  public final LinearLayout sidebarControlsInner;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final WebView webview;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share the type Button,
   * so the compiler cannot catch two of them swapped. The argument order in bind must match this
   * list exactly, or fields end up pointing at the wrong widgets.
   */
  private ActivityRemotePlayBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnKeyDown, @NonNull Button btnKeyLeft, @NonNull Button btnKeyRight,
      @NonNull Button btnKeyUp, @NonNull Button btnNativeConnect, @NonNull Button btnPadA,
      @NonNull Button btnPadB, @NonNull Button btnPadLb, @NonNull Button btnPadLt,
      @NonNull Button btnPadRb, @NonNull Button btnPadRt, @NonNull Button btnPadX,
      @NonNull Button btnPadY, @NonNull Button btnShowControls,
      @NonNull FrameLayout connectingOverlay, @NonNull Button connectingRetryBtn,
      @NonNull TextView connectingRunner, @NonNull FrameLayout connectingRunnerBox,
      @NonNull View connectingRunnerTrack, @NonNull TextView connectingStatus,
      @NonNull TextView connectingTitle, @NonNull FrameLayout gamepadOverlay,
      @NonNull EditText inputSessionIdNative, @NonNull EditText inputShortDeviceId,
      @NonNull EditText inputVerifyCode, @NonNull LinearLayout nativeConnectPanel,
      @NonNull FrameLayout nativeControlsOverlay, @NonNull ImageView nativeMouseCursor,
      @NonNull RemotePlayImeEditText nativeTextInput, @NonNull ProgressBar progress,
      @NonNull FrameLayout remotePlayRoot, @NonNull LinearLayout remotePlayShell,
      @NonNull Button sbAgentChat, @NonNull TextView sbCollapse, @NonNull Button sbDisconnect,
      @NonNull Button sbGamepad, @NonNull Button sbKeyboard, @NonNull Button sbModeMouse,
      @NonNull Button sbModeTouch, @NonNull Button sbOperation, @NonNull Button sbSettings,
      @NonNull PanelSettingsHubBinding settingsPanel, @NonNull LinearLayout sidebarControls,
      @NonNull LinearLayout sidebarControlsInner, @NonNull TextView title,
      @NonNull LinearLayout topBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnKeyDown = btnKeyDown;
    this.btnKeyLeft = btnKeyLeft;
    this.btnKeyRight = btnKeyRight;
    this.btnKeyUp = btnKeyUp;
    this.btnNativeConnect = btnNativeConnect;
    this.btnPadA = btnPadA;
    this.btnPadB = btnPadB;
    this.btnPadLb = btnPadLb;
    this.btnPadLt = btnPadLt;
    this.btnPadRb = btnPadRb;
    this.btnPadRt = btnPadRt;
    this.btnPadX = btnPadX;
    this.btnPadY = btnPadY;
    this.btnShowControls = btnShowControls;
    this.connectingOverlay = connectingOverlay;
    this.connectingRetryBtn = connectingRetryBtn;
    this.connectingRunner = connectingRunner;
    this.connectingRunnerBox = connectingRunnerBox;
    this.connectingRunnerTrack = connectingRunnerTrack;
    this.connectingStatus = connectingStatus;
    this.connectingTitle = connectingTitle;
    this.gamepadOverlay = gamepadOverlay;
    this.inputSessionIdNative = inputSessionIdNative;
    this.inputShortDeviceId = inputShortDeviceId;
    this.inputVerifyCode = inputVerifyCode;
    this.nativeConnectPanel = nativeConnectPanel;
    this.nativeControlsOverlay = nativeControlsOverlay;
    this.nativeMouseCursor = nativeMouseCursor;
    this.nativeTextInput = nativeTextInput;
    this.progress = progress;
    this.remotePlayRoot = remotePlayRoot;
    this.remotePlayShell = remotePlayShell;
    this.sbAgentChat = sbAgentChat;
    this.sbCollapse = sbCollapse;
    this.sbDisconnect = sbDisconnect;
    this.sbGamepad = sbGamepad;
    this.sbKeyboard = sbKeyboard;
    this.sbModeMouse = sbModeMouse;
    this.sbModeTouch = sbModeTouch;
    this.sbOperation = sbOperation;
    this.sbSettings = sbSettings;
    this.settingsPanel = settingsPanel;
    this.sidebarControls = sidebarControls;
    this.sidebarControlsInner = sidebarControlsInner;
    this.title = title;
    this.topBar = topBar;
    this.webview = webview;
  }

  /**
   * Returns the root captured at bind time; for inflate callers this is the freshly inflated
   * layout root.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere. The caller must add it, for example through setContentView.
   */
  @NonNull
  public static ActivityRemotePlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false still lets the inflater build layout parameters
   * from that parent, while the tree stays detached. With attachToParent true, parent must be
   * non-null, otherwise addView throws NullPointerException.
   */
  @NonNull
  public static ActivityRemotePlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below. That way the value
    // handed to bind is the layout's own root, not the parent that LayoutInflater returns when it
    // attaches.
    View root = inflater.inflate(R.layout.activity_remote_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing id throws with the view already added to
    // parent.
    return bind(root);
  }

  /**
   * Can be called directly on a tree inflated elsewhere, provided its root is a FrameLayout
   * holding every required id. Otherwise the FrameLayout cast throws ClassCastException, or a
   * missing id throws NullPointerException.
   */
  @NonNull
  public static ActivityRemotePlayBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. Each step assigns it before searching, so when a
    // lookup fails, the code after the labelled block still knows which id was missing.
    int id;
    // A labelled block used as an early exit: any break jumps past the return to the error path,
    // so the return inside runs only when all lookups succeeded. Example: if btn_back and
    // btn_key_down are found but btn_key_left is not, id equals R.id.btn_key_left at the break,
    // and the message ends with com.prilara.app:id/btn_key_left.
    missingId: {
      // ViewBindings.findChildViewById searches the views below rootView and returns null when
      // none has the id. The result is cast to the declared local type on assignment, so a view of
      // another class under this id throws ClassCastException instead of breaking out.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_key_down;
      Button btnKeyDown = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyDown == null) {
        break missingId;
      }

      id = R.id.btn_key_left;
      Button btnKeyLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyLeft == null) {
        break missingId;
      }

      id = R.id.btn_key_right;
      Button btnKeyRight = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyRight == null) {
        break missingId;
      }

      id = R.id.btn_key_up;
      Button btnKeyUp = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyUp == null) {
        break missingId;
      }

      id = R.id.btn_native_connect;
      Button btnNativeConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnNativeConnect == null) {
        break missingId;
      }

      id = R.id.btn_pad_a;
      Button btnPadA = ViewBindings.findChildViewById(rootView, id);
      if (btnPadA == null) {
        break missingId;
      }

      id = R.id.btn_pad_b;
      Button btnPadB = ViewBindings.findChildViewById(rootView, id);
      if (btnPadB == null) {
        break missingId;
      }

      id = R.id.btn_pad_lb;
      Button btnPadLb = ViewBindings.findChildViewById(rootView, id);
      if (btnPadLb == null) {
        break missingId;
      }

      id = R.id.btn_pad_lt;
      Button btnPadLt = ViewBindings.findChildViewById(rootView, id);
      if (btnPadLt == null) {
        break missingId;
      }

      id = R.id.btn_pad_rb;
      Button btnPadRb = ViewBindings.findChildViewById(rootView, id);
      if (btnPadRb == null) {
        break missingId;
      }

      id = R.id.btn_pad_rt;
      Button btnPadRt = ViewBindings.findChildViewById(rootView, id);
      if (btnPadRt == null) {
        break missingId;
      }

      id = R.id.btn_pad_x;
      Button btnPadX = ViewBindings.findChildViewById(rootView, id);
      if (btnPadX == null) {
        break missingId;
      }

      id = R.id.btn_pad_y;
      Button btnPadY = ViewBindings.findChildViewById(rootView, id);
      if (btnPadY == null) {
        break missingId;
      }

      id = R.id.btn_show_controls;
      Button btnShowControls = ViewBindings.findChildViewById(rootView, id);
      if (btnShowControls == null) {
        break missingId;
      }

      id = R.id.connecting_overlay;
      FrameLayout connectingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (connectingOverlay == null) {
        break missingId;
      }

      id = R.id.connecting_retry_btn;
      Button connectingRetryBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectingRetryBtn == null) {
        break missingId;
      }

      id = R.id.connecting_runner;
      TextView connectingRunner = ViewBindings.findChildViewById(rootView, id);
      if (connectingRunner == null) {
        break missingId;
      }

      id = R.id.connecting_runner_box;
      FrameLayout connectingRunnerBox = ViewBindings.findChildViewById(rootView, id);
      if (connectingRunnerBox == null) {
        break missingId;
      }

      id = R.id.connecting_runner_track;
      View connectingRunnerTrack = ViewBindings.findChildViewById(rootView, id);
      if (connectingRunnerTrack == null) {
        break missingId;
      }

      id = R.id.connecting_status;
      TextView connectingStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectingStatus == null) {
        break missingId;
      }

      id = R.id.connecting_title;
      TextView connectingTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectingTitle == null) {
        break missingId;
      }

      id = R.id.gamepad_overlay;
      FrameLayout gamepadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gamepadOverlay == null) {
        break missingId;
      }

      id = R.id.input_session_id_native;
      EditText inputSessionIdNative = ViewBindings.findChildViewById(rootView, id);
      if (inputSessionIdNative == null) {
        break missingId;
      }

      id = R.id.input_short_device_id;
      EditText inputShortDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (inputShortDeviceId == null) {
        break missingId;
      }

      id = R.id.input_verify_code;
      EditText inputVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (inputVerifyCode == null) {
        break missingId;
      }

      id = R.id.native_connect_panel;
      LinearLayout nativeConnectPanel = ViewBindings.findChildViewById(rootView, id);
      if (nativeConnectPanel == null) {
        break missingId;
      }

      id = R.id.native_controls_overlay;
      FrameLayout nativeControlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (nativeControlsOverlay == null) {
        break missingId;
      }

      id = R.id.native_mouse_cursor;
      ImageView nativeMouseCursor = ViewBindings.findChildViewById(rootView, id);
      if (nativeMouseCursor == null) {
        break missingId;
      }

      id = R.id.native_text_input;
      // The layout must declare the custom RemotePlayImeEditText here; a plain EditText under this
      // id fails the assignment cast.
      RemotePlayImeEditText nativeTextInput = ViewBindings.findChildViewById(rootView, id);
      if (nativeTextInput == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is taken as is, without a lookup. This cast throws ClassCastException when the
      // bound root is not a FrameLayout, before the remaining ids are checked.
      FrameLayout remotePlayRoot = (FrameLayout) rootView;

      id = R.id.remote_play_shell;
      LinearLayout remotePlayShell = ViewBindings.findChildViewById(rootView, id);
      if (remotePlayShell == null) {
        break missingId;
      }

      id = R.id.sb_agent_chat;
      Button sbAgentChat = ViewBindings.findChildViewById(rootView, id);
      if (sbAgentChat == null) {
        break missingId;
      }

      id = R.id.sb_collapse;
      TextView sbCollapse = ViewBindings.findChildViewById(rootView, id);
      if (sbCollapse == null) {
        break missingId;
      }

      id = R.id.sb_disconnect;
      Button sbDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (sbDisconnect == null) {
        break missingId;
      }

      id = R.id.sb_gamepad;
      Button sbGamepad = ViewBindings.findChildViewById(rootView, id);
      if (sbGamepad == null) {
        break missingId;
      }

      id = R.id.sb_keyboard;
      Button sbKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (sbKeyboard == null) {
        break missingId;
      }

      id = R.id.sb_mode_mouse;
      Button sbModeMouse = ViewBindings.findChildViewById(rootView, id);
      if (sbModeMouse == null) {
        break missingId;
      }

      id = R.id.sb_mode_touch;
      Button sbModeTouch = ViewBindings.findChildViewById(rootView, id);
      if (sbModeTouch == null) {
        break missingId;
      }

      id = R.id.sb_operation;
      Button sbOperation = ViewBindings.findChildViewById(rootView, id);
      if (sbOperation == null) {
        break missingId;
      }

      id = R.id.sb_settings;
      Button sbSettings = ViewBindings.findChildViewById(rootView, id);
      if (sbSettings == null) {
        break missingId;
      }

      id = R.id.settings_panel;
      // Found as a plain View because only its nested binding is kept; the field type is
      // PanelSettingsHubBinding, not the view.
      View settingsPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsPanel == null) {
        break missingId;
      }
      // Runs before the remaining lookups. If this nested bind throws, that exception leaves this
      // method, and the ids after settings_panel are never checked.
      PanelSettingsHubBinding binding_settingsPanel = PanelSettingsHubBinding.bind(settingsPanel);

      id = R.id.sidebar_controls;
      LinearLayout sidebarControls = ViewBindings.findChildViewById(rootView, id);
      if (sidebarControls == null) {
        break missingId;
      }

      id = R.id.sidebar_controls_inner;
      LinearLayout sidebarControlsInner = ViewBindings.findChildViewById(rootView, id);
      if (sidebarControlsInner == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every id above resolved.
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // This cast of rootView repeats the one made for remotePlayRoot and cannot fail here,
      // because that earlier cast already succeeded.
      return new ActivityRemotePlayBinding((FrameLayout) rootView, btnBack, btnKeyDown, btnKeyLeft,
          btnKeyRight, btnKeyUp, btnNativeConnect, btnPadA, btnPadB, btnPadLb, btnPadLt, btnPadRb,
          btnPadRt, btnPadX, btnPadY, btnShowControls, connectingOverlay, connectingRetryBtn,
          connectingRunner, connectingRunnerBox, connectingRunnerTrack, connectingStatus,
          connectingTitle, gamepadOverlay, inputSessionIdNative, inputShortDeviceId, inputVerifyCode,
          nativeConnectPanel, nativeControlsOverlay, nativeMouseCursor, nativeTextInput, progress,
          remotePlayRoot, remotePlayShell, sbAgentChat, sbCollapse, sbDisconnect, sbGamepad,
          sbKeyboard, sbModeMouse, sbModeTouch, sbOperation, sbSettings,
          binding_settingsPanel, sidebarControls, sidebarControlsInner, title, topBar, webview);
    }
    // Turns the numeric id into a readable name of the form package:type/entry, for example
    // com.prilara.app:id/btn_back. An id unknown to the resources makes this call throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break out of the labelled block; this is the exception inflate callers
    // see for an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
