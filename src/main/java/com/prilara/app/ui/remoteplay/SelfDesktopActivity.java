/*
 * Resolves which of the signed-in user's own PC remote sessions to open, checks that the PC has
 * recently published a standby offer, and then hands the session to RemotePlayActivity with any
 * pending order or trial extras. startConnectFlow runs one background worker that refreshes the
 * access token, asks RemotePlayCloudClient for the self-desktop session unless in assist mode,
 * then polls the session's signal list for the PC offer generation and nudges the PC when it is
 * stale. A 60 s main-thread timeout and the connecting flag together ensure that only one flow's
 * result reaches the screen. The embedded WebView receives the token, an adapter script and a
 * need_offer guard after a page finishes. Its NativeBridge sends the page's signal REST calls with
 * a Bearer header, dropping, forcing or softening need_offer pings according to their reason.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机 APP 远控自己的 PC 桌面，最终交给 RemotePlayActivity。
 */
public class SelfDesktopActivity extends AppCompatActivity {

    /**
     * The session-id and view-only keys are written again under the same names on the handoff
     * intent to RemotePlayActivity.
     */
    public static final String EXTRA_SESSION_ID = "SESSION_ID";
    public static final String EXTRA_VIEW_ONLY = "VIEW_ONLY";
    public static final String EXTRA_ASSIST = "ASSIST";

    /**
     * postNeedOffer logs under the same string as a literal rather than through this constant.
     */
    private static final String TAG = "RemotePlaySelf";

    private static final int WAKE_POLL_MAX = 24;
    /** offer 视为「新鲜」的最大年龄（ms）。 */
    private static final long OFFER_MAX_AGE_MS = 90_000L;
    private static final long OFFER_FALLBACK_MAX_AGE_MS = 6L * 3600L * 1000L;
    /** 整条连接链路的硬上限 */
    private static final long CONNECT_FLOW_TIMEOUT_MS = 60_000L;

    /**
     * Starts as the intent extra; outside assist mode the worker thread overwrites it with the
     * server-resolved session, and injectToken and the handoff read that value.
     */
    private String sessionId;
    private boolean viewOnly;
    /**
     * When true, the worker skips server-side session resolution and uses the intent's session id
     * as given.
     */
    private boolean assistMode;
    /**
     * Loaded from TokenStore in onCreate and replaced by the worker after each successful refresh;
     * NativeBridge and injectToken read whatever value is current at call time.
     */
    private String accessToken;

    private WebView webView;
    private View panelStatus;
    private ProgressBar progress;
    private TextView textStatus;
    private TextView textHint;
    private TextView btnRetry;
    private View nativeControlsOverlay;
    private View sidebarControls;
    private View showControlsBtn;
    private View keyboardPanel;
    /**
     * Drives the selected state of the mouse and touch sidebar buttons; it starts true, so the
     * mouse button is highlighted after binding.
     */
    private boolean mouseMode = true;
    private boolean controlsVisible = false;

    private final AtomicBoolean connecting = new AtomicBoolean(false);
    /** 本轮 standby offer 是否新鲜，随 OFFER_READY 传给 RemotePlayActivity */
    private volatile boolean lastStandbyOfferFresh = false;
    /**
     * Bound to the main looper so the timeout's showFail touches views on the UI thread; onDestroy
     * removes every pending callback on it.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /** The running flow's timeout; null once it fires or the screen is destroyed. A worker whose
     *  timeout is no longer this one neither posts its result nor clears {@link #connecting}. */
    private volatile Runnable connectTimeoutRunnable;

    /**
     * Shared by the connect worker, the adapter download and NativeBridge; every call uses
     * blocking execute(), so each caller runs on a worker or JavaScript-bridge thread, never the
     * UI thread.
     */
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Sets only session id and view-only; ASSIST stays false, so the flow resolves the session
     * through the server.
     */
    public static void open(Context ctx, String sessionId, boolean viewOnly) {
        Intent i = new Intent(ctx, SelfDesktopActivity.class);
        i.putExtra(EXTRA_SESSION_ID, sessionId);
        i.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        ctx.startActivity(i);
    }

    /**
     * Adds ASSIST=true, which makes the connect flow trust the given session id without resolving
     * it through RemotePlayCloudClient.
     */
    public static void openAssist(Context ctx, String sessionId, boolean viewOnly) {
        Intent i = new Intent(ctx, SelfDesktopActivity.class);
        i.putExtra(EXTRA_SESSION_ID, sessionId);
        i.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        i.putExtra(EXTRA_ASSIST, true);
        ctx.startActivity(i);
    }

    /** 回本机下单：携带待启动游戏参数 */
    public static void openForStartGame(Context ctx, String sessionId, boolean viewOnly,
                                        String orderId, String gameId, String gameName) {
        Intent i = new Intent(ctx, SelfDesktopActivity.class);
        i.putExtra(EXTRA_SESSION_ID, sessionId);
        i.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        // Null values are left out of the intent, and handoffToRemotePlayShell forwards only
        // non-empty ones, so a missing id stays absent all the way through.
        if (orderId != null) i.putExtra("PENDING_START_ORDER_ID", orderId);
        if (gameId != null) i.putExtra("PENDING_START_GAME_ID", gameId);
        if (gameName != null) i.putExtra("PENDING_START_GAME_NAME", gameName);
        ctx.startActivity(i);
    }

    /** 回本机发起试玩 */
    public static void openForTrial(Context ctx, String sessionId, boolean viewOnly,
                                    String productId, String gameName, int hours) {
        Intent i = new Intent(ctx, SelfDesktopActivity.class);
        i.putExtra(EXTRA_SESSION_ID, sessionId);
        i.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        if (productId != null) i.putExtra("PENDING_TRIAL_PRODUCT_ID", productId);
        if (gameName != null) i.putExtra("PENDING_TRIAL_GAME_NAME", gameName);
        // Any value other than 8 becomes 4, for example 6 gives 4, so the handoff's 4-or-8 check
        // passes for every trial launched here.
        i.putExtra("PENDING_TRIAL_HOURS", hours == 8 ? 8 : 4);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_desktop);

        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        viewOnly = getIntent().getBooleanExtra(EXTRA_VIEW_ONLY, false);
        assistMode = getIntent().getBooleanExtra(EXTRA_ASSIST, false);
        // This is only the stored token; the worker tries a refresh first and falls back to this
        // value when the refresh yields nothing.
        accessToken = new TokenStore(this).getAccessToken();

        webView = findViewById(R.id.web_viewer);
        panelStatus = findViewById(R.id.panel_status);
        progress = findViewById(R.id.progress);
        textStatus = findViewById(R.id.text_status);
        textHint = findViewById(R.id.text_hint);
        btnRetry = findViewById(R.id.btn_retry);
        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());
        if (btnRetry != null) btnRetry.setOnClickListener(v -> startConnectFlow());
        // Controls are bound before the login check, so their listeners exist even when the screen
        // opens directly on the failure panel.
        bindSelfControls();

        // A missing session or token fails before the WebView is configured or any network call is
        // made.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(accessToken)) {
            showFail("无法连接", "请先登录，并确认电脑端游伴酱已在线。");
            return;
        }

        // setupWebView installs the bridge and page callbacks on the UI thread; startConnectFlow
        // then does its network work on a separate thread.
        setupWebView();
        startConnectFlow();
    }

    private void startConnectFlow() {
        // Only one connect flow may run at a time. onCreate and the retry button both call here,
        // and a call made while a flow is running returns silently. The flag is cleared on every
        // exit of the current flow's worker, by showFail and by hideStatusShowViewer.
        if (!connecting.compareAndSet(false, true)) return;
        // Shows the spinner and hides the WebView and retry button before any network work begins.
        showConnecting("正在进入电脑桌面…", "请保持电脑端游伴酱已登录。");

        /* 总超时 60s — 防止整页永远「连接中」 */
        final Runnable timeoutRunnable = () -> {
            if (!connecting.get()) return;
            connectTimeoutRunnable = null;
            Log.w(TAG, "connect flow timeout after 60s");
            showFail("连接超时", "网络较慢或电脑未响应，请重试。");
        };
        connectTimeoutRunnable = timeoutRunnable;
        timeoutHandler.postDelayed(timeoutRunnable, CONNECT_FLOW_TIMEOUT_MS);

        // The base and the session id at start are captured on the UI thread, so the worker keeps
        // using the same values even if sessionId is overwritten later.
        final String apiBase = RemotePlayActivity.resolveBackendBase(getApplicationContext());
        final String requestSid = sessionId;
        new Thread(() -> {
            try {
                // A refresh is always tried first; an empty result (no refresh token, non-2xx
                // reply, missing field or any error) falls back to the stored token, trimmed.
                String at = refreshAccessToken(apiBase);
                if (TextUtils.isEmpty(at)) at = accessToken == null ? "" : accessToken.trim();
                if (TextUtils.isEmpty(at)) {
                    runOnUiThread(() -> {
                        if (connectTimeoutRunnable != timeoutRunnable) return;
                        // Removing the pending timeout stops it from later replacing this failure
                        // message with the timeout message.
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        showFail("登录已过期", "请重新登录后再进「我的电脑」。");
                    });
                    if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
                    return;
                }
                accessToken = at;
                String sid = requestSid;
                if (!assistMode) {
                    // Asks the server for the user's own desktop session matching the requested
                    // id; an empty reply gets exactly one retry with a freshly refreshed token,
                    // and only if that refresh returns a token.
                    sid = RemotePlayCloudClient.resolveSelfDesktopSession(apiBase, at, requestSid);
                    if (TextUtils.isEmpty(sid)) {
                        String at2 = refreshAccessToken(apiBase);
                        if (!TextUtils.isEmpty(at2)) {
                            at = at2;
                            accessToken = at;
                            sid = RemotePlayCloudClient.resolveSelfDesktopSession(apiBase, at, requestSid);
                        }
                    }
                    if (TextUtils.isEmpty(sid)) {
                        // An empty requestSid means no session was asked for and none was found; a
                        // non-empty one means the server did not accept it as this user's desktop,
                        // reported as an invalid code.
                        if (TextUtils.isEmpty(requestSid)) {
                            runOnUiThread(() -> {
                                if (connectTimeoutRunnable != timeoutRunnable) return;
                                timeoutHandler.removeCallbacks(timeoutRunnable);
                                showFail("电脑桌面未就绪", "未找到本机远程会话。请在电脑打开游伴酱并登录同一账号后再试。");
                            });
                            if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
                            return;
                        }
                        runOnUiThread(() -> {
                            if (connectTimeoutRunnable != timeoutRunnable) return;
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            showFail("连接码无效", "该连接码不是本机桌面。请返回「我的电脑」刷新后再试。");
                        });
                        if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
                        return;
                    }
                    // The server-resolved id replaces the field, and injectToken and the handoff
                    // use that replacement.
                    sessionId = sid;
                }
                final String sid2 = sessionId;
                // Reached with an empty id only in assist mode, because the resolving path has
                // already returned on an empty id.
                if (TextUtils.isEmpty(sid2)) {
                    runOnUiThread(() -> {
                        if (connectTimeoutRunnable != timeoutRunnable) return;
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        showFail("无法连接", "缺少连接码，请返回手动输入。");
                    });
                    if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
                    return;
                }
                final String tokenFinal = at;
                /* 确认 PC 的 standby offer 是否新鲜，必要时轻触发换代，然后交给 RemotePlayActivity。 */
                lastStandbyOfferFresh = ensureFreshOfferOrNudge(apiBase, sid2, tokenFinal);
                Log.i(TAG, "direct handoff sid=" + sid2 + " assist=" + assistMode
                        + " offerFresh=" + lastStandbyOfferFresh);
                // The handoff runs on the UI thread behind the timeout check, so a flow that has
                // already timed out never starts RemotePlayActivity.
                runOnUiThread(() -> {
                    if (connectTimeoutRunnable != timeoutRunnable) return;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    showConnecting("正在进入桌面…",
                            "连接码 " + RemotePlayCloudClient.formatConnectCode(sid2));
                    handoffToRemotePlayShell(sid2, viewOnly);
                });
                // The flag is cleared right after posting, so this activity can start a new flow,
                // for example through retry, while RemotePlayActivity runs on top of it.
                if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (connectTimeoutRunnable != timeoutRunnable) return;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    showFail("连接失败", e.getMessage() == null ? "网络错误" : e.getMessage());
                });
                if (connectTimeoutRunnable == timeoutRunnable) connecting.set(false);
            }
        }).start();
    }

    /**
     * 用 refreshToken 换新 accessToken。
     */
    private String refreshAccessToken(String apiBase) {
        // Returns an empty string on every failure path, which callers treat as keep the current
        // token; on success, a reply without a new refresh token saves the old one again alongside
        // the new access token.
        try {
            TokenStore store = new TokenStore(getApplicationContext());
            String rt = store.getRefreshToken();
            if (TextUtils.isEmpty(rt)) return "";
            String base = apiBase == null ? "" : apiBase.trim();
            // A base without a trailing slash gets one, so both x and x/ lead to
            // x/api/auth/refresh; a null base becomes a bare path that the request builder
            // rejects, which lands in the catch.
            if (!base.endsWith("/")) base += "/";
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("refreshToken", rt);
            Request req = new Request.Builder()
                    .url(base + "api/auth/refresh")
                    .post(RequestBody.create(body.toString(),
                            okhttp3.MediaType.parse("application/json; charset=utf-8")))
                    .build();
            try (Response resp = http.newCall(req).execute()) {
                if (!resp.isSuccessful() || resp.body() == null) return "";
                org.json.JSONObject o = new org.json.JSONObject(resp.body().string());
                String at = o.optString("accessToken", "").trim();
                String nextRt = o.optString("refreshToken", "").trim();
                if (at.isEmpty()) return "";
                if (nextRt.isEmpty()) nextRt = rt;
                store.saveTokens(at, nextRt);
                Log.i(TAG, "access token refreshed");
                return at;
            }
        } catch (Throwable t) {
            Log.w(TAG, "refreshAccessToken failed", t);
            return "";
        }
    }

    /**
     * 发一次软 need_offer（ping）。
     */
    private void postNeedOfferSoft(String apiBase, String sid, String token) {
        postNeedOffer(apiBase, sid, token, false, "self-probe");
    }

    /**
     * 发一次 force need_offer（ping）。
     */
    private void postNeedOfferForce(String apiBase, String sid, String token) {
        // The reason self-probe-force is one that NativeBridge's rewrite keeps as force:true, but
        // this method posts directly and does not pass through that rewrite.
        postNeedOffer(apiBase, sid, token, true, "self-probe-force");
    }

    /**
     * 判断 PC 的 standby offer 能否直接放行：
     * <ol>
     *   <li>现有 standby offer gen&gt;0 且 &lt;= OFFER_MAX_AGE → 略等换代后直接放行；</li>
     *   <li>否则软 need_offer + wake，最多等 12s 看 PC 是否出更新的 offer（60s 内）。</li>
     * </ol>
     */
    private boolean ensureFreshOfferOrNudge(String apiBase, String sid, String token) {
        // gen is the offer's generation in epoch milliseconds, so age is now minus gen; a value of
        // 0 means no offer or a failed peek and is treated as infinitely old.
        long gen0 = peekOfferGenMs(apiBase, sid, token);
        long ageMs = gen0 <= 0 ? Long.MAX_VALUE : (System.currentTimeMillis() - gen0);
        Log.i(TAG, "uu-enter ageMs=" + ageMs + " gen=" + gen0);
        // Example: a gen0 written 30 s ago gives ageMs 30000, which is within 90000, so this
        // branch returns true after at most about 2.8 s; an offer 120 s old goes to the nudge path
        // instead.
        if (gen0 > 0 && ageMs <= OFFER_MAX_AGE_MS) {
            /* 略等 2.8s 看 PC 是否发出新 standby */
            long t0 = System.currentTimeMillis();
            // The loop returns early only when the PC publishes a newer generation; either way the
            // fresh branch reports the offer as ready.
            while (System.currentTimeMillis() - t0 < 2_800L) {
                // On interrupt the flag is restored and polling stops, and the offer is still
                // reported as fresh.
                try { Thread.sleep(200L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
                long gen1 = peekOfferGenMs(apiBase, sid, token);
                if (gen1 > gen0) {
                    Log.i(TAG, "uu-enter standby bumped gen=" + gen1 + " (was " + gen0 + ")");
                    return true;
                }
            }
            Log.i(TAG, "uu-enter fresh standby — instant handoff (no force)");
            return true;
        }
        /* 软 nudge + wake，让 PC 换代 */
        postNeedOffer(apiBase, sid, token, false, "stale-first-offer");
        try {
            // A failed or throwing wake is only logged; the wait below runs whether or not the
            // wake succeeded.
            if (RemotePlayCloudClient.wakeSelfSession(apiBase, token, sid).ok) {
                Log.i(TAG, "uu-enter self/wake ok");
            }
        } catch (Throwable t) {
            Log.w(TAG, "uu-enter wake failed", t);
        }
        /* 最多等 12s 看 PC 是否出新 offer */
        long deadline = System.currentTimeMillis() + 12_000L;
        while (System.currentTimeMillis() < deadline) {
            try { Thread.sleep(300L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
            long g = peekOfferGenMs(apiBase, sid, token);
            long age = g <= 0 ? Long.MAX_VALUE : (System.currentTimeMillis() - g);
            // A poll counts only when gen is newer than gen0 and under 60 s old; for example, with
            // gen0 = 0, a new offer 5 s old passes, while reading back the same stale gen never
            // does.
            if (g > 0 && g > gen0 && age < 60_000L) {
                Log.i(TAG, "uu-enter got NEWER offer gen=" + g + " ageMs=" + age);
                return true;
            }
        }
        // One last peek after the deadline applies the same test, so an offer published during the
        // final sleep is still seen.
        long afterGen = peekOfferGenMs(apiBase, sid, token);
        boolean ready = afterGen > 0 && afterGen > gen0
                && (System.currentTimeMillis() - afterGen) < 60_000L;
        Log.w(TAG, "uu-enter handoff offerReady=" + ready
                + " gen=" + afterGen + " oldGen=" + gen0);
        // A false result reaches RemotePlayActivity as OFFER_READY=false.
        return ready;
    }

    /**
     * 拉 GET /sessions/:id/signals?after=-1，返回 PC standby offer 的 gen（毫秒）；
     * 没有 standby offer 返回 0。仅看 PC 角色的 offer 消息。
     */
    private long peekOfferGenMs(String apiBase, String sid, String token) {
        // Returns 0 on a non-2xx reply, a missing messages array or any error; this is the same
        // value as no offer, so callers cannot tell the two apart.
        try {
            String base = apiBase.endsWith("/") ? apiBase : apiBase + "/";
            String url = base + "api/v1/remote-play/sessions/" + Uri.encode(sid) + "/signals?after=-1";
            Request req = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + token)
                    .get()
                    .build();
            try (Response resp = http.newCall(req).execute()) {
                if (!resp.isSuccessful() || resp.body() == null) return 0L;
                String body = resp.body().string();
                JSONObject o = new JSONObject(body);
                JSONArray arr = o.optJSONArray("messages");
                if (arr == null) return 0L;
                long best = 0L;
                // Scans every message and keeps the largest payload gen among PC offers, so
                // message order does not matter; a missing or non-numeric gen counts as 0.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject m = arr.optJSONObject(i);
                    if (m == null) continue;
                    if (!"offer".equals(m.optString("type"))) continue;
                    if (!"pc".equals(m.optString("role"))) continue;
                    JSONObject p = m.optJSONObject("payload");
                    if (p == null) continue;
                    long gen = p.optLong("gen", 0L);
                    if (gen > best) best = gen;
                }
                return best;
            }
        } catch (Throwable t) {
            Log.w(TAG, "peekOfferGenMs failed", t);
            return 0L;
        }
    }

    /**
     * Builds a phone-role ping whose payload carries action need_offer, the force flag and the
     * reason, and posts it with the Bearer token; the response code is only logged and every error
     * is swallowed, so callers never learn whether the post succeeded.
     */
    private void postNeedOffer(String apiBase, String sid, String token, boolean force, String reason) {
        try {
            String base = apiBase.endsWith("/") ? apiBase : apiBase + "/";
            String url = base + "api/v1/remote-play/sessions/" + Uri.encode(sid) + "/signals";
            JSONObject payload = new JSONObject();
            payload.put("action", "need_offer");
            payload.put("force", force);
            payload.put("reason", reason);
            JSONObject body = new JSONObject();
            body.put("role", "phone");
            body.put("type", "ping");
            body.put("payload", payload);
            Request req = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + token)
                    .post(RequestBody.create(body.toString(),
                            okhttp3.MediaType.parse("application/json; charset=utf-8")))
                    .build();
            try (Response resp = http.newCall(req).execute()) {
                android.util.Log.d("RemotePlaySelf",
                        "postNeedOffer force=" + force + " reason=" + reason + " http=" + resp.code());
            }
        } catch (Throwable t) {
            android.util.Log.w("RemotePlaySelf", "postNeedOffer failed force=" + force, t);
        }
    }

    /**
     * An empty hint hides the hint line rather than showing a blank one.
     */
    private void showConnecting(String status, String hint) {
        if (panelStatus != null) panelStatus.setVisibility(View.VISIBLE);
        if (webView != null) webView.setVisibility(View.GONE);
        if (progress != null) progress.setVisibility(View.VISIBLE);
        if (btnRetry != null) btnRetry.setVisibility(View.GONE);
        if (textStatus != null) textStatus.setText(status);
        if (textHint != null) {
            textHint.setText(hint);
            textHint.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Clears connecting itself, so any failure shown here, including a main-frame page error, lets
     * retry start a new flow; unlike showConnecting, the hint line stays visible even when the
     * hint is empty.
     */
    private void showFail(String status, String hint) {
        connecting.set(false);
        if (panelStatus != null) panelStatus.setVisibility(View.VISIBLE);
        if (webView != null) webView.setVisibility(View.GONE);
        if (progress != null) progress.setVisibility(View.GONE);
        if (btnRetry != null) btnRetry.setVisibility(View.VISIBLE);
        if (textStatus != null) textStatus.setText(status);
        if (textHint != null) {
            textHint.setText(hint);
            textHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the overlay in its collapsed form, with only the show-controls button and no sidebar,
     * until the bridge reports a working connection.
     */
    private void hideStatusShowViewer() {
        if (panelStatus != null) panelStatus.setVisibility(View.GONE);
        if (webView != null) webView.setVisibility(View.VISIBLE);
        connecting.set(false);
        showNativeControls(false);
    }

    /** 远控自己：原生边栏 + 虚拟键盘面板 */
    private void bindSelfControls() {
        // Every lookup below is null-checked, so a layout that lacks one of these ids simply
        // leaves that control unbound.
        nativeControlsOverlay = findViewById(R.id.native_controls_overlay);
        sidebarControls = findViewById(R.id.sidebar_controls);
        showControlsBtn = findViewById(R.id.btn_show_controls);
        keyboardPanel = findViewById(R.id.keyboard_panel);

        View sbModeMouse = findViewById(R.id.sb_mode_mouse);
        View sbModeTouch = findViewById(R.id.sb_mode_touch);
        View sbKeyboard = findViewById(R.id.sb_keyboard);
        View sbRight = findViewById(R.id.sb_right_click);
        View sbSettings = findViewById(R.id.sb_settings);
        View sbDisconnect = findViewById(R.id.sb_disconnect);

        if (showControlsBtn != null) showControlsBtn.setOnClickListener(v -> showSidebar(true));
        if (sbModeMouse != null) sbModeMouse.setOnClickListener(v -> {
            mouseMode = true;
            updateModeHighlight();
            // The && guard makes the call a no-op when the page has not defined __ybjSetMode; the
            // native highlight and toast change either way.
            runViewerJs("window.__ybjSetMode&&window.__ybjSetMode('mouse')");
            Toast.makeText(this, "滑鼠模式", Toast.LENGTH_SHORT).show();
        });
        if (sbModeTouch != null) sbModeTouch.setOnClickListener(v -> {
            mouseMode = false;
            updateModeHighlight();
            runViewerJs("window.__ybjSetMode&&window.__ybjSetMode('touch')");
            Toast.makeText(this, "触控模式", Toast.LENGTH_SHORT).show();
        });
        if (sbKeyboard != null) {
            // 点击开关键盘面板
            sbKeyboard.setOnClickListener(v -> toggleKeyboardPanel());
        }
        if (sbRight != null) sbRight.setOnClickListener(v -> {
            // Prefers the page's __ybjRightClickAt, otherwise sends a right-button mouse event
            // through __ybjNativeInput; if neither exists nothing is sent, though the toast still
            // appears.
            runViewerJs("(function(){try{"
                    + "if(window.__ybjRightClickAt){window.__ybjRightClickAt();}"
                    + "else if(window.__ybjNativeInput){window.__ybjNativeInput({t:'mouse',a:'rightclick',b:2,src:'sidebar',_ybjForceRight:1});}"
                    + "}catch(e){}})();");
            Toast.makeText(this, "已发送右键", Toast.LENGTH_SHORT).show();
        });
        if (sbSettings != null) sbSettings.setOnClickListener(v ->
                startActivity(new Intent(this, RemotePlayBasicSettingsActivity.class)));
        if (sbDisconnect != null) sbDisconnect.setOnClickListener(v -> {
            // evaluateJavascript is asynchronous, so finish() runs without waiting for the page's
            // disconnect to complete.
            runViewerJs("window.__ybjForceDisconnect&&window.__ybjForceDisconnect()");
            finish();
        });

        if (keyboardPanel != null) {
            View tabInput = keyboardPanel.findViewById(R.id.kb_tab_input);
            View tabShortcuts = keyboardPanel.findViewById(R.id.kb_tab_shortcuts);
            View tabPc = keyboardPanel.findViewById(R.id.kb_tab_pc);
            View panelClose = keyboardPanel.findViewById(R.id.kb_panel_close);
            // Tab indices are 0 for input, 1 for shortcuts and 2 for PC, matching
            // selectKeyboardTab.
            if (tabInput != null) tabInput.setOnClickListener(v -> selectKeyboardTab(0));
            if (tabShortcuts != null) tabShortcuts.setOnClickListener(v -> selectKeyboardTab(1));
            if (tabPc != null) tabPc.setOnClickListener(v -> selectKeyboardTab(2));
            if (panelClose != null) panelClose.setOnClickListener(v -> hideKeyboardPanel());
        }
        updateModeHighlight();
    }

    /**
     * Opening always resets to the input tab, so the last selected tab is not remembered between
     * openings.
     */
    private void toggleKeyboardPanel() {
        if (keyboardPanel == null) return;
        if (keyboardPanel.getVisibility() == View.VISIBLE) {
            hideKeyboardPanel();
        } else {
            keyboardPanel.setVisibility(View.VISIBLE);
            selectKeyboardTab(0);
        }
    }

    private void hideKeyboardPanel() {
        if (keyboardPanel != null) keyboardPanel.setVisibility(View.GONE);
    }

    private void selectKeyboardTab(int index) {
        if (keyboardPanel == null) return;
        View contentFrame = keyboardPanel.findViewById(R.id.kb_content_frame);
        View pageShortcuts = keyboardPanel.findViewById(R.id.kb_page_shortcuts);
        View pagePc = keyboardPanel.findViewById(R.id.kb_page_pc);
        // Index 0 hides the whole content frame instead of showing a page; for example, index 2
        // shows the frame, hides the shortcuts page and shows the PC page and its indicator, while
        // an index outside 0 to 2 shows the frame with no page and no indicator.
        if (contentFrame != null) contentFrame.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        if (pageShortcuts != null) pageShortcuts.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (pagePc != null) pagePc.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        View ind0 = keyboardPanel.findViewById(R.id.kb_tab_input_indicator);
        View ind1 = keyboardPanel.findViewById(R.id.kb_tab_shortcuts_indicator);
        View ind2 = keyboardPanel.findViewById(R.id.kb_tab_pc_indicator);
        if (ind0 != null) ind0.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (ind1 != null) ind1.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (ind2 != null) ind2.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * takeover true opens the sidebar, which happens when the bridge reports state ok; false
     * leaves only the show-controls button.
     */
    private void showNativeControls(boolean takeover) {
        if (nativeControlsOverlay != null) nativeControlsOverlay.setVisibility(View.VISIBLE);
        if (takeover) {
            showSidebar(true);
        } else {
            if (sidebarControls != null) sidebarControls.setVisibility(View.GONE);
            if (showControlsBtn != null) showControlsBtn.setVisibility(View.VISIBLE);
            controlsVisible = false;
        }
    }

    /**
     * synced true shows the sidebar and hides the show button, false does the reverse, so at most
     * one of the two is visible after this call.
     */
    private void showSidebar(boolean synced) {
        controlsVisible = synced;
        if (sidebarControls != null) sidebarControls.setVisibility(synced ? View.VISIBLE : View.GONE);
        if (showControlsBtn != null) showControlsBtn.setVisibility(synced ? View.GONE : View.VISIBLE);
    }

    private void updateModeHighlight() {
        View mouse = findViewById(R.id.sb_mode_mouse);
        View touch = findViewById(R.id.sb_mode_touch);
        if (mouse != null) mouse.setSelected(mouseMode);
        if (touch != null) touch.setSelected(!mouseMode);
    }

    /**
     * Skipped once onDestroy has nulled the WebView, so sidebar taps after teardown do nothing.
     */
    private void runViewerJs(String js) {
        if (webView == null || TextUtils.isEmpty(js)) return;
        webView.evaluateJavascript(js, null);
    }

    private void setupWebView() {
        if (webView == null) return;
        WebSettings s = webView.getSettings();
        // JavaScript and DOM storage are on because injectToken writes localStorage and
        // sessionStorage and page scripts call the native bridge.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets media play without a user tap.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Exposed to page scripts as window.YBJNative.
        webView.addJavascriptInterface(new NativeBridge(), "YBJNative");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The token is injected once right away and again after the adapter loads, so the
                // page has it both before and after the adapter script runs.
                injectToken();
                // android 适配脚本加载完成后再触发自动连接
                injectAndroidAdapter(() -> {
                    if (webView == null || isFinishing()) return;
                    injectToken();
                    injectSelfOfferGuard();
                    webView.evaluateJavascript(
                            "(function(){try{if(typeof window.__ybjTryAutoConnect==='function'){window.__ybjTryAutoConnect();}}catch(e){}})();",
                            null);
                });
                // The viewer is revealed as soon as the page finishes, before the adapter, the
                // guard and auto-connect have run.
                hideStatusShowViewer();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors fail the screen; failed subresources are ignored.
                if (request != null && request.isForMainFrame()) {
                    showFail("页面加载失败", error == null || error.getDescription() == null
                            ? "unknown" : error.getDescription().toString());
                }
            }
        });
    }

    /** 交给 RemotePlayActivity 的 self 启动壳，并透传待启动游戏 / 试玩参数。 */
    private void handoffToRemotePlayShell(String sid, boolean viewOnly) {
        // FORCE_RECONNECT is always false and OFFER_READY carries the ensureFreshOfferOrNudge
        // result; this activity is not finished here, so it stays beneath the shell.
        Intent i = new Intent(this, RemotePlayActivity.class);
        i.putExtra(EXTRA_SESSION_ID, sid);
        i.putExtra("VIEWER_INTENT", "self");
        i.putExtra("FORCE_RECONNECT", false);
        i.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        i.putExtra("OFFER_READY", lastStandbyOfferFresh);
        i.putExtra("SELF_DESKTOP_SHELL", true);
        /* 透传下单启动参数 */
        Intent src = getIntent();
        if (src != null) {
            String orderId = src.getStringExtra("PENDING_START_ORDER_ID");
            String gameId = src.getStringExtra("PENDING_START_GAME_ID");
            String gameName = src.getStringExtra("PENDING_START_GAME_NAME");
            if (!TextUtils.isEmpty(orderId)) i.putExtra("PENDING_START_ORDER_ID", orderId);
            if (!TextUtils.isEmpty(gameId)) i.putExtra("PENDING_START_GAME_ID", gameId);
            if (!TextUtils.isEmpty(gameName)) i.putExtra("PENDING_START_GAME_NAME", gameName);
            /* 透传发起试玩参数 */
            String trialProductId = src.getStringExtra("PENDING_TRIAL_PRODUCT_ID");
            String trialGameName = src.getStringExtra("PENDING_TRIAL_GAME_NAME");
            // Hours default to 0 and are forwarded only as 4 or 8, so an intent without this extra
            // forwards no hours.
            int trialHours = src.getIntExtra("PENDING_TRIAL_HOURS", 0);
            if (!TextUtils.isEmpty(trialProductId)) i.putExtra("PENDING_TRIAL_PRODUCT_ID", trialProductId);
            if (!TextUtils.isEmpty(trialGameName)) i.putExtra("PENDING_TRIAL_GAME_NAME", trialGameName);
            if (trialHours == 4 || trialHours == 8) i.putExtra("PENDING_TRIAL_HOURS", trialHours);
        }
        startActivity(i);
    }

    /** 直接转交 RemotePlayActivity。 */
    private void loadViewer(String sid, String intentParam) {
        handoffToRemotePlayShell(sid, viewOnly);
    }

    /** 向 viewer 注入 token 与 session id */
    private void injectToken() {
        if (webView == null) return;
        String tok = accessToken == null ? "" : accessToken;
        String sid = sessionId != null ? sessionId : "";
        // JSONObject.quote yields quoted, escaped string literals, so quotes or backslashes in the
        // token or id keep the script valid; the same token goes to both storages, and the setup
        // overlay is hidden if it exists.
        String js = "(function(){try{"
                + "window.__ybjShell='android';"
                + "localStorage.setItem('youbanjiang_token'," + JSONObject.quote(tok) + ");"
                + "sessionStorage.setItem('youbanjiang_token'," + JSONObject.quote(tok) + ");"
                + "window.__ybjSessionId=" + JSONObject.quote(sid) + ";"
                + "var o=document.getElementById('setup-overlay');"
                + "if(o)o.classList.add('hidden');"
                + "}catch(e){}})();";
        webView.evaluateJavascript(js, null);
    }

    /**
     * 包装 viewer 的 postNeedOffer：自连时 reason 为 viewer-remount / self-keep-offer / self-boost
     * 的 need_offer(force) 直接丢弃。
     */
    private void injectSelfOfferGuard() {
        if (webView == null) return;
        // The wrapper is installed once and marked with __ybjSelfGuard, so repeated injections do
        // not stack; a call counts as self if isSelfIntent() is true, the hash or query contains
        // intent=self, or offerReady is 1. Nothing is installed while postNeedOffer is undefined.
        // Unlike the bridge rewrite, which softens viewer-remount, this wrapper drops that reason
        // before it reaches the bridge.
        String js = "(function(){try{"
                + "if(typeof postNeedOffer!=='function'||postNeedOffer.__ybjSelfGuard)return;"
                + "var _p=postNeedOffer;"
                + "postNeedOffer=async function(force,reason){"
                + "var r=String(reason||'');"
                + "var self=false;"
                + "try{self=(typeof isSelfIntent==='function'&&isSelfIntent())||/intent=self/.test(String(location.hash||'')+String(location.search||''))||String((typeof parseUrlParams==='function'&&parseUrlParams().offerReady)||'')==='1';}catch(e){}"
                + "if(self&&force&&(r==='viewer-remount'||r==='self-keep-offer'||r==='self-boost')){"
                + "try{if(typeof vlog==='function')vlog('self-guard: DROP need_offer reason='+r);}catch(e2){}"
                + "return false;"
                + "}"
                + "return _p.apply(null,arguments);"
                + "};"
                + "postNeedOffer.__ybjSelfGuard=1;"
                + "try{window.postNeedOffer=postNeedOffer;}catch(e3){}"
                + "}catch(e){}})();";
        webView.evaluateJavascript(js, null);
    }

    /** 注入 viewer-android.js（优先本地 asset，否则从后端拉取），完成后延迟 150ms 执行 after。 */
    private void injectAndroidAdapter(Runnable after) {
        // With no WebView, after still runs immediately, so the caller's follow-up steps are not
        // lost.
        if (webView == null) {
            if (after != null) after.run();
            return;
        }
        // A non-empty bundled asset takes priority and is evaluated on the UI thread; otherwise
        // the script is downloaded on a new thread, with the current time as v so each request URL
        // differs.
        String asset = readAsset("remote_play_viewer_android.js");
        if (!TextUtils.isEmpty(asset)) {
            webView.evaluateJavascript(asset, null);
            if (after != null) webView.postDelayed(after, 150);
            return;
        }
        final String apiBase = RemotePlayActivity.resolveBackendBase(this);
        new Thread(() -> {
            String js = "";
            try {
                Request req = new Request.Builder()
                        .url(apiBase + "api/v1/remote-play/viewer-android.js?v=" + System.currentTimeMillis())
                        .get()
                        .build();
                try (Response resp = http.newCall(req).execute()) {
                    if (resp.isSuccessful() && resp.body() != null) js = resp.body().string();
                }
            } catch (Throwable t) {
                // ignore
            }
            final String injectJs = js;
            runOnUiThread(() -> {
                // Skipped entirely, including after, once the activity is finishing or the WebView
                // is gone; if the download failed but the screen is alive, after still runs 150 ms
                // later.
                if (webView == null || isFinishing()) return;
                if (!TextUtils.isEmpty(injectJs)) webView.evaluateJavascript(injectJs, null);
                if (after != null) webView.postDelayed(after, 150);
            });
        }).start();
    }

    /**
     * Re-adds a newline after each line, so a non-empty result always ends with one; a missing
     * asset or read error returns null, which injectAndroidAdapter treats like an empty asset.
     */
    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name);
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
            return sb.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /** WebView 信令桥 — REST 由原生带 Bearer 发出 */
    private final class NativeBridge {
        @JavascriptInterface
        public String getToken() {
            String t = accessToken;
            return t == null ? "" : t;
        }

        @JavascriptInterface
        public String getApiBase() {
            return RemotePlayActivity.resolveBackendBase(SelfDesktopActivity.this);
        }

        @JavascriptInterface
        public String fetchSignals(String sessionId, int after) {
            String at = accessToken;
            if (TextUtils.isEmpty(at) || TextUtils.isEmpty(sessionId)) {
                return signalErr(401, "no_token", null);
            }
            String apiBase = RemotePlayActivity.resolveBackendBase(SelfDesktopActivity.this);
            String url = apiBase + "api/v1/remote-play/sessions/"
                    + Uri.encode(sessionId) + "/signals?after=" + after;
            Request req = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + at)
                    .get()
                    .build();
            try (Response resp = http.newCall(req).execute()) {
                String body = resp.body() != null ? resp.body().string() : "";
                if (!resp.isSuccessful()) {
                    return signalErr(resp.code(), null, body);
                }
                return TextUtils.isEmpty(body) ? "{\"messages\":[],\"total\":0}" : body;
            } catch (IOException e) {
                return signalErr(-1, e.getMessage(), null);
            }
        }

        @JavascriptInterface
        public String postSignal(String sessionId, String jsonBody) {
            String at = accessToken;
            if (TextUtils.isEmpty(at) || TextUtils.isEmpty(sessionId)) {
                return signalErr(401, "no_token", null);
            }
            // Rewriting happens before the request is built, so a dropped ping never reaches the
            // network and the page receives ok with dropped:true instead of an error.
            String rewritten = rewriteSelfNeedOffer(jsonBody);
            if ("__DROP_NEED_OFFER__".equals(rewritten)) {
                /* 被丢弃的 need_offer 不再 POST。 */
                return "{\"ok\":true,\"dropped\":true}";
            }
            String apiBase = RemotePlayActivity.resolveBackendBase(SelfDesktopActivity.this);
            String url = apiBase + "api/v1/remote-play/sessions/" + Uri.encode(sessionId) + "/signals";
            Request req = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + at)
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(RequestBody.create(rewritten != null ? rewritten : "{}",
                            okhttp3.MediaType.parse("application/json; charset=utf-8")))
                    .build();
            try (Response resp = http.newCall(req).execute()) {
                String body = resp.body() != null ? resp.body().string() : "";
                if (!resp.isSuccessful()) {
                    return signalErr(resp.code(), null, body);
                }
                return TextUtils.isEmpty(body) ? "{\"ok\":true}" : body;
            } catch (IOException e) {
                return signalErr(-1, e.getMessage(), null);
            }
        }

        /**
         * 原生层改写 viewer 发出的 need_offer：
         *
         * - self-viewer-start / self-keep-offer / self-boost → 丢弃整条。
         * - stale-first-offer / park-resume / stale-offer / self-probe-force / android-reenter /
         *   force / android-black-force / android-ice-dead* → need_offer(force:true)。
         * - 其余带 force 的，以及 viewer-remount / self-wake → force:false，reason=self-nudge。
         */
        private String rewriteSelfNeedOffer(String jsonBody) {
            // An empty body becomes {}; anything that is not a phone ping with action need_offer,
            // or that fails to parse, is returned unchanged.
            if (TextUtils.isEmpty(jsonBody)) return "{}";
            try {
                JSONObject o = new JSONObject(jsonBody);
                if (!"phone".equals(o.optString("role")) || !"ping".equals(o.optString("type"))) {
                    return jsonBody;
                }
                JSONObject p = o.optJSONObject("payload");
                if (p == null || !"need_offer".equals(p.optString("action"))) return jsonBody;
                String reason = p.optString("reason", "");
                // The checks run in order drop, force, soften; for example, {force:true,
                // reason:retry} becomes {force:false, reason:self-nudge}, while {force:false,
                // reason:retry} passes unchanged.
                if ("self-viewer-start".equals(reason) || "self-keep-offer".equals(reason)
                        || "self-boost".equals(reason)) {
                    /* 丢弃，不向 PC 发 need_offer */
                    Log.i(TAG, "native DROP need_offer reason=" + reason + " (keep PC ice)");
                    // This marker is compared by exact string in postSignal, so both places must
                    // use the same text.
                    return "__DROP_NEED_OFFER__";
                }
                /* 这些 reason 一律以 force:true 发给 PC */
                if ("stale-first-offer".equals(reason) || "park-resume".equals(reason)
                        || "stale-offer".equals(reason) || "self-probe-force".equals(reason)
                        || "android-reenter".equals(reason) || "force".equals(reason)
                        || "android-black-force".equals(reason)
                        || reason.startsWith("android-ice-dead")) {
                    p.put("force", true);
                    o.put("payload", p);
                    Log.i(TAG, "native KEEP force need_offer reason=" + reason);
                    return o.toString();
                }
                /* 其余带 force 的 need_offer 软化为 nudge */
                if (p.optBoolean("force", false) || "viewer-remount".equals(reason)
                        || "self-wake".equals(reason)) {
                    p.put("force", false);
                    p.put("reason", "self-nudge");
                    o.put("payload", p);
                    Log.i(TAG, "native rewrite need_offer force→soft nudge wasReason=" + reason);
                    return o.toString();
                }
            } catch (Exception ignore) {
            }
            return jsonBody;
        }

        @JavascriptInterface
        public void onConnState(String state) {
            // Only ok, compared case-insensitively, opens the native sidebar; String.valueOf turns
            // a null state into the text null, which is ignored.
            runOnUiThread(() -> {
                if ("ok".equalsIgnoreCase(String.valueOf(state))) {
                    showNativeControls(true);
                }
            });
        }
    }

    /**
     * httpStatus is the real HTTP code, 401 for a missing token or session id, or -1 for an I/O
     * failure; the fallback string keeps at least the status if building the JSON throws.
     */
    private String signalErr(int httpStatus, String error, String body) {
        try {
            JSONObject err = new JSONObject();
            err.put("httpStatus", httpStatus);
            if (error != null) err.put("error", error);
            if (body != null) err.put("body", body);
            return err.toString();
        } catch (Exception e) {
            return "{\"httpStatus\":" + httpStatus + "}";
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history while it is visible; only when there is nothing
        // to go back to does the default back handling run.
        if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and nulling connectTimeoutRunnable makes a still-running worker
        // see a mismatch, so it neither shows a result nor starts the shell.
        timeoutHandler.removeCallbacksAndMessages(null);
        connectTimeoutRunnable = null;
        if (webView != null) {
            try {
                // Loading about:blank unloads the current page before destroy; webView is then
                // nulled, so runViewerJs, injectToken and the post-load callbacks all skip it.
                webView.loadUrl("about:blank");
                webView.destroy();
            } catch (Throwable ignore) {}
            webView = null;
        }
        super.onDestroy();
    }
}
