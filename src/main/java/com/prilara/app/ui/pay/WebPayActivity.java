package com.prilara.app.ui.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.prilara.app.R;
import com.prilara.app.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class WebPayActivity extends AppCompatActivity {
  // 既可用于任意URL直链打开，也兼容套餐创建流程
  public static final String EXTRA_URL = "extra_url";
  public static final String EXTRA_TITLE = "extra_title";
  public static final String EXTRA_PLAN_ID = "PLAN_ID";
  public static final String EXTRA_REDIRECT_URL = "REDIRECT_URL";
  public static final String EXTRA_TOKEN = "TOKEN";
  // 支持传入后端API域名
  public static final String EXTRA_BASE_URL = "BASE_URL";
  // 支付方式（wechat/alipay/paypal）
  public static final String EXTRA_PROVIDER = "PROVIDER";

  private static final String TAG = "WebPayActivity";

  private WebView webView;
  private ProgressBar progress;
  private TextView titleView;
  /**
   * Built in onCreate and sent only with the first page load of the WeChat flow.
   */
  private Map<String, String> refererHeaders;
  /**
   * Set once that Referer load has been issued, so later navigations in the WeChat flow go through
   * the default handling instead of being reissued.
   */
  private boolean refererAppliedOnce = false;
  /**
   * Derived from EXTRA_PROVIDER in onCreate: true when the provider is missing, empty or wechat.
   */
  private boolean isWeChatFlow = true;
  private boolean isPayPalFlow = false;
  private boolean isWalletRecharge = false; // 是否为钱包充值订单流程
  /**
   * Temporary WebViews handed out in onCreateWindow; each one removes and destroys itself on its
   * first page start, and onDestroy destroys any that remain.
   */
  private final java.util.List<WebView> popupViews = new java.util.ArrayList<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_pay);

    // ====== 第三方支付回跳处理 ======
    // 通过 prilara:// 深链回到本页时，读取最近订单并轮询支付结果。
    Uri cb = getIntent().getData();
    // The scheme is matched case-insensitively. This path only finds the views needed for the
    // progress display; it skips WebView setup and the provider flags because it returns early.
    if (cb != null && "prilara".equalsIgnoreCase(cb.getScheme())) {
      progress = findViewById(R.id.progress);
      titleView = findViewById(R.id.title);
      webView = findViewById(R.id.webview);
      if (titleView != null) titleView.setText("确认支付结果");
      if (progress != null) progress.setVisibility(View.VISIBLE);
      // 读取最近一次未完成订单，轮询查询到账。
      android.content.SharedPreferences sp = getSharedPreferences("pay", MODE_PRIVATE);
      // Written by the create methods once the backend returns an order id, and removed when a
      // poll sees status 1.
      String orderId = sp.getString("last_order_id", null);
      if (orderId != null && !orderId.trim().isEmpty()) {
        // finishWhenDone is true, so the screen closes on success or after the last poll attempt.
        pollUntilPaidOrTimeout(orderId.trim(), true);
      } else {
        Toast.makeText(this, "已从支付页返回，请打开钱包查看余额", Toast.LENGTH_SHORT).show();
        finish();
      }
      return;
    }
    // 其它应用只能经由支付回跳入口（PayReturnActivity 别名）进入：除回跳外不接受其携带的网址与参数
    android.content.ComponentName entry = getIntent().getComponent();
    // An explicit launch of this class carries its own class name; any other component name, such
    // as an activity alias, closes the screen before any extra is read. A null component is let
    // through.
    if (entry != null && !WebPayActivity.class.getName().equals(entry.getClassName())) {
      finish();
      return;
    }

    // 保存动态 BASE_URL（若有）
    String base = getIntent().getStringExtra(EXTRA_BASE_URL);
    // The trimmed base URL is saved in backend_settings and ApiClient is reset so that the next
    // ApiClient.get builds its client from it. This has to run before any create call further
    // down.
    if (base != null && !base.trim().isEmpty()) {
      getSharedPreferences("backend_settings", MODE_PRIVATE)
        .edit()
        .putString("backend_api_base", base.trim())
        .apply();
      // 重置Retrofit，确保下次使用新的BASE_URL
      ApiClient.reset();
    }

    // 顶部栏
    progress = findViewById(R.id.progress);
    titleView = findViewById(R.id.title);
    webView = findViewById(R.id.webview);

    ImageButton btnBack = findViewById(R.id.btn_back);
    btnBack.setOnClickListener(v -> onBackPressed());

    // 判断是否为微信支付
    String providerRaw = getIntent().getStringExtra(EXTRA_PROVIDER);
    // Trimmed and lower-cased, so " PayPal " selects the PayPal flow. Any non-empty value other
    // than wechat or paypal leaves both flags false and routes to Alipay.
    String provider = providerRaw == null ? null : providerRaw.trim().toLowerCase();
    isWeChatFlow = provider == null || provider.isEmpty() || provider.equals("wechat");
    isPayPalFlow = provider != null && provider.equals("paypal");
    
    // 判断是否为钱包充值：通过 Intent extra 判断
    isWalletRecharge = getIntent().getIntExtra("coins", 0) > 0; // 钱包充值通常有 coins extra
    
    // 设置标题
    String titleFromIntent = getIntent().getStringExtra(EXTRA_TITLE);
    if (titleFromIntent != null) titleView.setText(titleFromIntent);
    WebSettings s = webView.getSettings();
    // JavaScript, DOM storage and multiple-window support let gateway pages run scripts and open
    // new windows; new windows are captured by onCreateWindow below.
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    s.setOffscreenPreRaster(true);
    s.setCacheMode(WebSettings.LOAD_DEFAULT);
    s.setUseWideViewPort(true);
    s.setLoadWithOverviewMode(true);
    s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    s.setJavaScriptCanOpenWindowsAutomatically(true);
    s.setSupportMultipleWindows(true);

    // Cookies for third-party gateways
    try {
      CookieManager cm = CookieManager.getInstance();
      cm.setAcceptCookie(true);
      // Accepts third-party cookies for this WebView; any error is swallowed so that setup
      // continues.
      cm.setAcceptThirdPartyCookies(webView, true);
    } catch (Throwable ignore) {}

    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

    // 准备带 Referer 的请求头
    refererHeaders = new HashMap<>();
    // Sent only once per screen; see refererAppliedOnce.
    refererHeaders.put("Referer", "https://referer.example/");

    // 进度显示
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        // Blank page titles are ignored, so the title taken from the Intent stays until the page
        // supplies a real one.
        if (titleView != null && title != null && !title.trim().isEmpty()) {
          titleView.setText(title);
        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // 微信支付相关域名不更新进度条
        try {
          // On WeChat payment hosts the method returns before touching the bar, so the hide done
          // in onPageStarted is not undone. A URL that fails to parse falls through and updates
          // the bar normally.
          String u = view != null ? view.getUrl() : null;
          if (u != null) {
            java.net.URI uri = new java.net.URI(u);
            String host = uri.getHost();
            if (host != null) {
              host = host.toLowerCase();
              if (host.contains("pay.weixin.qq.com") || host.contains("wx.tenpay.com")) {
                return;
              }
            }
          }
        } catch (Exception ignore) {}
        // For example, 45 shows the bar at 45, and 100 hides it.
        progress.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
        progress.setProgress(newProgress);
      }

      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Handle target="_blank" or window.open in the same WebView by delegating the navigation URL
        try {
          Object transportObj = resultMsg.obj;
          if (transportObj instanceof WebView.WebViewTransport) {
            // A throwaway WebView receives the new window. Its first onPageStarted loads that URL
            // into the main webView and destroys itself, so target=_blank and window.open stay in
            // the same page.
            WebView temp = new WebView(view.getContext());
            temp.setWebViewClient(new WebViewClient() {
              @Override
              public void onPageStarted(WebView v, String url, android.graphics.Bitmap favicon) {
                if (url != null) {
                  webView.loadUrl(url);
                }
                popupViews.remove(v);
                v.destroy();
              }
            });
            popupViews.add(temp);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) transportObj;
            transport.setWebView(temp);
            resultMsg.sendToTarget();
            // Returning true tells WebView the window was supplied; returning false, when there is
            // no transport or an exception occurs, cancels the new window.
            return true;
          }
        } catch (Throwable ignore) {}
        return false;
      }
    });

    // 自定义WebViewClient，拦截微信支付深度链接，给 Referer 兜底，并监听回跳域名
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 拦截 weixin://wap/pay 以便在设备上拉起微信App
        if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://"))) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          } catch (ActivityNotFoundException ignore) { /* 设备无支付宝/微信，忽略 */ }
          return true; // 我们自己处理，WebView不要继续跳转
        }
        // PayPal 回跳：停留在 WebView 加载 return/cancel，交由 onPageFinished 处理关闭
        if (isPayPalFlow && url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
          try {
            java.net.URI u = new java.net.URI(url);
            String host = u.getHost();
            String path = u.getPath();
            if (host != null && host.toLowerCase().contains("payreturn.example") &&
                path != null && (path.contains("/api/paypal/return") || path.contains("/api/paypal/cancel"))) {
              // 让 WebView 自动重定向到 return/cancel，页面加载完成后我们再关闭
              return false;
            }
          } catch (Exception ignore) {}
        }
        // prilara:// 深链直接拦截
        if (url != null && (url.startsWith("prilara://"))) {
          // 避免回调深链引发二次导航导致系统误判并弹出选择器（ERR_UNKNOWN_URL_SCHEME）
          return true;
        }
        // 在加载主页面URL时附加 Referer（仅微信流程注入，PayPal 不需要）
        if (isWeChatFlow && !refererAppliedOnce && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
          refererAppliedOnce = true;
          view.loadUrl(url, refererHeaders);
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://"))) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          } catch (ActivityNotFoundException ignore) { }
          return true;
        }
        // PayPal 回跳：停留在 WebView 加载 return/cancel，交由 onPageFinished 处理关闭
        if (isPayPalFlow && url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
          try {
            java.net.URI u = new java.net.URI(url);
            String host = u.getHost();
            String path = u.getPath();
            // 仅让主框架请求停留在 WebView，避免子资源被误判成回跳
            boolean isMainFrame = false;
            // Wrapped in try so that a failure leaves isMainFrame false, and the URL falls through
            // to the later checks.
            try { isMainFrame = request != null && request.isForMainFrame(); } catch (Throwable ignore) {}
            if (isMainFrame && host != null && host.toLowerCase().contains("payreturn.example") &&
                path != null && (path.contains("/api/paypal/return") || path.contains("/api/paypal/cancel"))) {
              // 保持在 WebView，让真实的 return/cancel 页面加载完成，由 onPageFinished 关闭
              return false;
            }
          } catch (Exception ignore) {}
        }
        if (url != null && (url.startsWith("prilara://"))) {
          // 仅在主框架且由用户手势触发时关闭，并始终拦截加载
          boolean isMainFrame = false;
          boolean hasGesture = false;
          try { isMainFrame = request != null && request.isForMainFrame(); } catch (Throwable ignore) {}
          try { hasGesture = request != null && request.hasGesture(); } catch (Throwable ignore) {}
          if (isMainFrame && hasGesture) {
            finish();
          }
          return true;
        }
        // Same one-time Referer reissue as in the String overload.
        if (isWeChatFlow && !refererAppliedOnce && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
          refererAppliedOnce = true;
          view.loadUrl(url, refererHeaders);
          return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onPageStarted(WebView view, String url, @Nullable Bitmap favicon) {
        // 页面开始加载时隐藏微信支付域名的进度条
        if (url != null) {
          try {
            java.net.URI u = new java.net.URI(url);
            String host = u.getHost();
            if (host != null) {
              host = host.toLowerCase();
              if (host.contains("pay.weixin.qq.com") || host.contains("wx.tenpay.com")) {
                progress.setVisibility(android.view.View.GONE);
              }
            }
          } catch (Exception ignore) {}
        }
        super.onPageStarted(view, url, favicon);
      }

      private boolean handleScheme(String url) {
        if (url == null) return false;
        try {
          if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
          }
          if (url.startsWith("prilara://")) {
            return true; // 直接消耗，避免第三方App被拉起
          }
        } catch (ActivityNotFoundException ignore) { }
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // 当收到回跳域名时，关闭页面
        // PayPal return/cancel 回到来源域名，也在此处关闭
        if (isPayPalFlow && url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
          try {
            java.net.URI u = new java.net.URI(url);
            String host = u.getHost();
            String path = u.getPath();
            if (host != null && host.toLowerCase().contains("payreturn.example") &&
                path != null && (path.contains("/api/paypal/return") || path.contains("/api/paypal/cancel"))) {
              // The 600 ms delay lets the return or cancel page render before the activity closes;
              // any exception from finish is swallowed.
              webView.postDelayed(() -> {
                try { finish(); } catch (Throwable ignore) {}
              }, 600);
            }
          } catch (Exception ignore) {}
        }
        super.onPageFinished(view, url);
      }
    });

    // 直接加载URL模式
    String directUrl = getIntent().getStringExtra(EXTRA_URL);
    // A direct URL takes precedence over plan creation. The method returns here, so no order is
    // created and no order id is stored.
    if (directUrl != null) {
      // 设置首次Referer
      if (isWeChatFlow) {
        refererAppliedOnce = true;
        webView.loadUrl(directUrl, refererHeaders);
      } else {
        webView.loadUrl(directUrl);
      }
      return;
    }

    // ====== 按套餐创建支付订单 ======
    String planId = getIntent().getStringExtra(EXTRA_PLAN_ID);
    // Plan mode needs a non-blank plan id; without one the screen shows a toast and closes.
    if (planId == null || planId.trim().isEmpty()) {
      Toast.makeText(this, "未选择套餐，无法创建支付订单", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    String redirectUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
    // WeChat is chosen whenever isWeChatFlow is true, which includes a missing provider; PayPal
    // comes next, and anything else goes to Alipay.
    if (isWeChatFlow) {
      createWechatH5AndOpen(planId, redirectUrl);
    } else if (isPayPalFlow) {
      createPayPalAndOpen(planId);
    } else {
      createAlipayH5AndOpen(planId);
    }
  }

  @Override
  public void onBackPressed() {
    // Back steps through the WebView history first and leaves the screen only when no page is
    // left.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Posts the plan and redirect URL to the WeChat H5 endpoint without a token, then loads mwebUrl
   * with the Referer header. The order id is saved before loading so that a later onResume or
   * deep-link return can poll it.
   */
  private void createWechatH5AndOpen(String planId, @Nullable String extraRedirect) {
    H5Api api = ApiClient.get(this, null).create(H5Api.class);
    setProgressVisible(true);
    // 兜底redirectUrl，确保后端跳回触发 prilara://pay/finish
    String redirect = (extraRedirect == null || extraRedirect.trim().isEmpty())
      ? "prilara://pay/finish"
      : extraRedirect;
    api.create(new CreateReq(planId, redirect)).enqueue(new Callback<CreateResp>() {
      @Override public void onResponse(Call<CreateResp> call, Response<CreateResp> resp) {
        setProgressVisible(false);
        CreateResp body = resp.body();
        // Success needs a 2xx response, a body and a non-blank mwebUrl; a missing orderId still
        // loads the page but stores nothing to poll.
        if (resp.isSuccessful() && body != null && body.mwebUrl != null && !body.mwebUrl.trim().isEmpty()) {
          // 保存最近订单用于回跳与兜底查单，避免用户手动返回后无法轮询
          if (body.orderId != null && !body.orderId.trim().isEmpty()) {
            getSharedPreferences("pay", MODE_PRIVATE)
              .edit()
              .putString("last_order_id", body.orderId)
              .putBoolean("last_order_wallet", isWalletRecharge)
              .apply();
          }
          // The flag is set before the load so that shouldOverrideUrlLoading does not issue the
          // page a second time.
          refererAppliedOnce = true;
          webView.loadUrl(body.mwebUrl, refererHeaders);
        } else {
          String msg;
          // The message depends on the cause: an HTTP error with up to 180 characters of the error
          // body (200 characters become 180 plus "..."), a success body carrying error, or
          // otherwise a blank mwebUrl.
          if (!resp.isSuccessful()) {
            String err = null;
            try { if (resp.errorBody() != null) err = resp.errorBody().string(); } catch (Exception ignore) {}
            if (err != null && err.length() > 180) err = err.substring(0, 180) + "...";
            msg = "创建H5订单失败(" + resp.code() + ")" + (err != null ? (": " + err) : "");
            try { Log.e(TAG, "[WX-H5][create][http=" + resp.code() + "] " + (err==null?"":err)); } catch (Throwable ignore) {}
          } else if (body != null && body.error != null) {
            msg = "创建H5订单失败: " + body.error;
            try { Log.e(TAG, "[WX-H5][create][resp-error] " + body.error); } catch (Throwable ignore) {}
          } else {
            msg = "创建H5订单失败：返回为空";
            try { Log.e(TAG, "[WX-H5][create] empty response body"); } catch (Throwable ignore) {}
          }
          Toast.makeText(WebPayActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
      }
      @Override public void onFailure(Call<CreateResp> call, Throwable t) {
        setProgressVisible(false);
        try { Log.e(TAG, "[WX-H5][create][fail] " + (t==null?"null":t.toString())); } catch (Throwable ignore) {}
        Toast.makeText(WebPayActivity.this, "网络错误：" + (t.getMessage() == null ? "未知错误" : t.getMessage()), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Passes EXTRA_TOKEN to ApiClient; the other create calls pass null. On success it stores the
   * order, clears cookies and web storage, switches to no-cache and loads approvalUrl.
   */
  private void createPayPalAndOpen(String planId) {
    String token = getIntent().getStringExtra(EXTRA_TOKEN);
    PayPalApi api = ApiClient.get(this, token).create(PayPalApi.class);
    setProgressVisible(true);
    api.create(new PayPalCreateReq(planId)).enqueue(new Callback<PayPalCreateResp>() {
      @Override public void onResponse(Call<PayPalCreateResp> call, Response<PayPalCreateResp> resp) {
        setProgressVisible(false);
        // An empty approvalUrl still counts as success here, unlike the blank checks in the other
        // two flows.
        if (resp.isSuccessful() && resp.body()!=null && resp.body().approvalUrl!=null) {
          PayPalCreateResp body = resp.body();
          if (body.orderId != null && !body.orderId.trim().isEmpty()) {
            getSharedPreferences("pay", MODE_PRIVATE)
              .edit()
              .putString("last_order_id", body.orderId)
              .putBoolean("last_order_wallet", isWalletRecharge)
              .apply();
          }
          // 先清理 WebView 会话与缓存，确保每笔订单都是全新会话与回跳
          clearCookiesAndStorageThen(() -> {
            try { webView.clearCache(true); } catch (Throwable ignore) {}
            try { webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); } catch (Throwable ignore) {}
            // 加载当前订单的批准链接
            webView.loadUrl(body.approvalUrl);
          });
        } else {
          String msg = "创建 PayPal 订单失败";
          try {
            if (!resp.isSuccessful()) {
              String err = null;
              if (resp.errorBody()!=null) err = resp.errorBody().string();
              // The toast shows at most 160 characters of the error body, while the log keeps the
              // whole body.
              String shown = (err != null && err.length() > 160) ? err.substring(0, 160) + "..." : err;
              msg = "创建 PayPal 订单失败(" + resp.code() + ") " + (shown==null?"":shown);
              try { Log.e(TAG, "[PAYPAL][create][http=" + resp.code() + "] " + (err==null?"":err)); } catch (Throwable ignore) {}
            }
          } catch (Exception ignore) {}
          Toast.makeText(WebPayActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
      }
      @Override public void onFailure(Call<PayPalCreateResp> call, Throwable t) {
        setProgressVisible(false);
        try { Log.e(TAG, "[PAYPAL][create][fail] " + (t==null?"null":t.toString())); } catch (Throwable ignore) {}
        Toast.makeText(WebPayActivity.this, "网络错误：" + (t.getMessage() == null ? "未知错误" : t.getMessage()), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * removeAllCookies reports back asynchronously. Its callback flushes cookies, deletes web
   * storage and posts after to run 120 ms later through the WebView. If removeAllCookies throws,
   * after runs at once without any clearing.
   */
  private void clearCookiesAndStorageThen(@Nullable Runnable after) {
    try {
      CookieManager cm = CookieManager.getInstance();
      cm.removeAllCookies(success -> {
        try { cm.flush(); } catch (Throwable ignore) {}
        try { WebStorage.getInstance().deleteAllData(); } catch (Throwable ignore) {}
        webView.postDelayed(() -> { if (after != null) after.run(); }, 120);
      });
    } catch (Throwable t) {
      if (after != null) after.run();
    }
  }

  /**
   * Tries the Alipay H5 endpoint first. On any non-success (HTTP error, null body or blank wapUrl)
   * it falls back to the precreate endpoint and opens its codeUrl outside the app with a notice.
   */
  private void createAlipayH5AndOpen(String planId) {
    Retrofit client = ApiClient.get(this, null);
    AliH5Api api = client.create(AliH5Api.class);
    setProgressVisible(true);
    api.create(new AliCreateReq(planId, null)).enqueue(new Callback<AliCreateResp>() {
      @Override public void onResponse(Call<AliCreateResp> call, Response<AliCreateResp> resp) {
        if (resp.isSuccessful() && resp.body()!=null && resp.body().wapUrl!=null && !resp.body().wapUrl.trim().isEmpty()) {
          if (resp.body().orderId != null && !resp.body().orderId.trim().isEmpty()) {
            getSharedPreferences("pay", MODE_PRIVATE)
              .edit()
              .putString("last_order_id", resp.body().orderId)
              .putBoolean("last_order_wallet", isWalletRecharge)
              .apply();
          }
          // Progress is hidden here only on success; on the fallback path it stays visible until
          // the precreate call completes.
          setProgressVisible(false);
          webView.loadUrl(resp.body().wapUrl);
        } else {
          String err = null;
          try { if (resp.errorBody()!=null) err = resp.errorBody().string(); } catch (Exception ignore) {}
          if (err != null && err.length() > 180) err = err.substring(0, 180) + "...";
          try { Log.e(TAG, "[ALI-H5][create][http=" + resp.code() + "] " + (err==null?"":err)); } catch (Throwable ignore) {}

          // The fallback reuses the same Retrofit client and plan id; its own failure reports the
          // precreate HTTP code, not the code from the first call.
          AliPreApi pre = client.create(AliPreApi.class);
          pre.create(new AliPreReq(planId)).enqueue(new Callback<AliPreResp>() {
            @Override public void onResponse(Call<AliPreResp> call2, Response<AliPreResp> resp2) {
              setProgressVisible(false);
              if (resp2.isSuccessful() && resp2.body()!=null && resp2.body().codeUrl!=null) {
                Toast.makeText(WebPayActivity.this, "服务器未开通支付宝H5支付，请先使用微信支付或PC扫码", Toast.LENGTH_LONG).show();
                openExternal(resp2.body().codeUrl);
              } else {
                String err2 = null;
                try { if (resp2.errorBody()!=null) err2 = resp2.errorBody().string(); } catch (Exception ignore) {}
                if (err2 != null && err2.length() > 180) err2 = err2.substring(0, 180) + "...";
                try { Log.e(TAG, "[ALI][precreate][http=" + resp2.code() + "] " + (err2==null?"":err2)); } catch (Throwable ignore) {}
                String msg = "创建支付宝订单失败(" + resp2.code() + ")" + (err2 != null ? (": " + err2) : "");
                Toast.makeText(WebPayActivity.this, msg, Toast.LENGTH_SHORT).show();
              }
            }
            @Override public void onFailure(Call<AliPreResp> call2, Throwable t) {
              setProgressVisible(false);
              try { Log.e(TAG, "[ALI][precreate][fail] " + (t==null?"null":t.toString())); } catch (Throwable ignore) {}
              Toast.makeText(WebPayActivity.this, "网络错误：" + (t.getMessage() == null ? "未知错误" : t.getMessage()), Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
      @Override public void onFailure(Call<AliCreateResp> call, Throwable t) {
        setProgressVisible(false);
        try { Log.e(TAG, "[ALI-H5][create][fail] " + (t==null?"null":t.toString())); } catch (Throwable ignore) {}
        Toast.makeText(WebPayActivity.this, "网络错误：" + (t.getMessage() == null ? "未知错误" : t.getMessage()), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Polls with finishWhenDone false, so the screen stays open on success unless the wallet branch
   * sees isWalletRecharge set.
   */
  private void pollWalletRechargeStatus(String orderId) {
    // Delegate to unified poller. Treat as wallet flow if previously marked, or coins present, or bookmark says so.
    pollUntilPaidOrTimeout(orderId, false);
  }

  // 轮询订单直到支付成功或超时（约 30 秒），finishWhenDone 为 true 时完成后关闭
  private void pollUntilPaidOrTimeout(String orderId, boolean finishWhenDone) {
    // 综合判断是否钱包订单：显式标记、携带 coins、或书签中保存
    boolean isWallet = isWalletRecharge || getIntent().getIntExtra("coins", 0) > 0
      || (orderId != null && getSharedPreferences("pay", MODE_PRIVATE).getBoolean("last_order_wallet", false));
    // Both status endpoints are called without a token.
    final Retrofit client = ApiClient.get(this, null);
    final int maxAttempts = 12; // 12 * 2.5s ≈ 30s
    // Single-element arrays let the lambda and its callbacks update the counter and schedule the
    // runnable itself.
    final int[] attempt = new int[]{0};
    final Runnable[] tick = new Runnable[1];
    tick[0] = () -> {
      // Stops once the activity is finishing, so ticks that were already posted after close do
      // nothing.
      if (isFinishing()) return;
      attempt[0]++;
      // Wallet orders query only the wallet endpoint. Other orders query the order endpoint, and
      // when it is not paid they query the wallet endpoint with the same id, so one tick can make
      // two requests.
      if (isWallet) {
        client.create(WalletOrderApi.class).status(orderId).enqueue(new Callback<WalletOrderStatus>() {
          @Override public void onResponse(Call<WalletOrderStatus> call, Response<WalletOrderStatus> resp) {
            // Status 1 means paid. Success clears the saved order so that onResume does not start
            // polling it again.
            if (resp.isSuccessful() && resp.body()!=null && resp.body().status == 1) {
              int coins = resp.body().coins != null ? resp.body().coins : 0;
              getSharedPreferences("pay", MODE_PRIVATE).edit().remove("last_order_id").remove("last_order_wallet").apply();
              Toast.makeText(WebPayActivity.this, coins>0?("充值成功，到账 "+coins+" 酱币"):"支付成功", Toast.LENGTH_SHORT).show();
              // A wallet success also closes the screen when isWalletRecharge is set, even if
              // polling was started with finishWhenDone false.
              if (finishWhenDone || isWalletRecharge) finish();
            } else {
              // Passes the current count so that scheduleNextPoll can enforce the attempt limit.
              scheduleNextPoll(tick[0], attempt[0], maxAttempts, finishWhenDone);
            }
          }
          @Override public void onFailure(Call<WalletOrderStatus> call, Throwable t) {
            scheduleNextPoll(tick[0], attempt[0], maxAttempts, finishWhenDone);
          }
        });
      } else {
        client.create(OrderApi.class).status(orderId).enqueue(new Callback<OrderStatus>() {
          @Override public void onResponse(Call<OrderStatus> call, Response<OrderStatus> resp) {
            if (resp.isSuccessful() && resp.body()!=null && resp.body().status == 1) {
              getSharedPreferences("pay", MODE_PRIVATE).edit().remove("last_order_id").remove("last_order_wallet").apply();
              Toast.makeText(WebPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
              if (finishWhenDone) finish();
            } else {
              client.create(WalletOrderApi.class).status(orderId).enqueue(new Callback<WalletOrderStatus>() {
                @Override public void onResponse(Call<WalletOrderStatus> call2, Response<WalletOrderStatus> resp2) {
                  if (resp2.isSuccessful() && resp2.body()!=null && resp2.body().status == 1) {
                    int coins = resp2.body().coins != null ? resp2.body().coins : 0;
                    getSharedPreferences("pay", MODE_PRIVATE).edit().remove("last_order_id").remove("last_order_wallet").apply();
                    Toast.makeText(WebPayActivity.this, coins>0?("充值成功，到账 "+coins+" 酱币"):"支付成功", Toast.LENGTH_SHORT).show();
                    if (finishWhenDone) finish();
                  } else {
                    scheduleNextPoll(tick[0], attempt[0], maxAttempts, finishWhenDone);
                  }
                }
                @Override public void onFailure(Call<WalletOrderStatus> call2, Throwable t2) {
                  scheduleNextPoll(tick[0], attempt[0], maxAttempts, finishWhenDone);
                }
              });
            }
          }
          @Override public void onFailure(Call<OrderStatus> call, Throwable t) {
            scheduleNextPoll(tick[0], attempt[0], maxAttempts, finishWhenDone);
          }
        });
      }
    };
    // The first tick runs at once on the main looper, and later ticks are posted only from
    // callbacks. Each call starts its own chain, and onResume and the deep-link path can each
    // start one.
    new android.os.Handler(android.os.Looper.getMainLooper()).post(tick[0]);
  }

  /**
   * With a maximum of 12, the first tick runs at 0 s and the twelfth about 27.5 s later. When that
   * tick reports unpaid, attempt equals maxAttempts and polling stops; the "still confirming"
   * toast and close happen only when finishWhenDone is true.
   */
  private void scheduleNextPoll(Runnable task, int attempt, int maxAttempts, boolean finishWhenDone) {
    if (isFinishing()) return;
    if (attempt >= maxAttempts) {
      if (finishWhenDone) {
        Toast.makeText(this, "支付结果确认中，请稍后打开钱包查看", Toast.LENGTH_LONG).show();
        finish();
      }
      return;
    }
    // The next tick runs 2500 ms later; a failed request counts as an attempt just like an unpaid
    // answer.
    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(task, 2500);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 从后台返回时，若存在最近订单，轮询查询支付结果
    if (isPayPalFlow) return; // PayPal 为 return/cancel 回跳，不需要此轮询
    if (isFinishing()) return;
    android.content.SharedPreferences sp = getSharedPreferences("pay", MODE_PRIVATE);
    String orderId = sp.getString("last_order_id", null);
    if (orderId != null && !orderId.trim().isEmpty()) {
      pollUntilPaidOrTimeout(orderId.trim(), false);
    }
  }

  @Override
  protected void onDestroy() {
    // Destroys any popup WebViews that never reached onPageStarted and so never destroyed
    // themselves.
    for (WebView w : popupViews) {
      try { w.destroy(); } catch (Throwable ignore) {}
    }
    popupViews.clear();
    super.onDestroy();
  }

  private void setProgressVisible(boolean visible) {
    // Guarded because the create callbacks can reach here before a view lookup has filled
    // progress.
    if (progress != null) progress.setVisibility(visible ? ProgressBar.VISIBLE : ProgressBar.GONE);
  }

  private void openExternal(String url) {
    // 用 Custom Tabs 打开链接，失败时回退到系统浏览器
    try {
      // Custom Tabs first; any Throwable falls back to a plain ACTION_VIEW, and a device with no
      // handler is ignored.
      CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
      intent.launchUrl(this, Uri.parse(url));
    } catch (Throwable t) {
      try {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
      } catch (ActivityNotFoundException ignore) { }
    }
  }

  /**
   * Relative paths resolve against ApiClient's base URL, which onCreate may have replaced from
   * BASE_URL.
   */
  interface H5Api {
    @POST("api/wechat/h5/create")
    Call<CreateResp> create(@Body CreateReq body);
  }

  /**
   * Serialized as the JSON request body with planId and redirectUrl.
   */
  static class CreateReq {
    public String planId;
    public String redirectUrl;
    CreateReq(String planId, String redirectUrl) { this.planId = planId; this.redirectUrl = redirectUrl; }
  }

  /**
   * Only orderId, mwebUrl and error are read by createWechatH5AndOpen.
   */
  static class CreateResp {
    public String orderId;
    public String orderNo;
    public String planName;
    public Double amount;
    public String mwebUrl;
    public String error;
  }

  // ---------- PayPal ----------
  interface PayPalApi {
    @POST("api/paypal/create")
    Call<PayPalCreateResp> create(@Body PayPalCreateReq body);
  }
  static class PayPalCreateReq { public String planId; public PayPalCreateReq(String p){planId=p;} }
  /**
   * orderId and approvalUrl are read; the error field is not used.
   */
  static class PayPalCreateResp {
    public String orderId; public String orderNo; public String planName; public String currency; public Double amount; public String approvalUrl; public String error;
  }

  interface AliH5Api {
    @POST("api/alipay/h5/create")
    Call<AliCreateResp> create(@Body AliCreateReq body);
  }
  /**
   * createAlipayH5AndOpen always sends redirectUrl as null.
   */
  static class AliCreateReq {
    public String planId;
    public String redirectUrl;
    AliCreateReq(String planId, String redirectUrl) { this.planId = planId; this.redirectUrl = redirectUrl; }
  }
  /**
   * Only orderId and wapUrl are read; any failure moves on to the precreate fallback.
   */
  static class AliCreateResp {
    public String orderId;
    public String orderNo;
    public String planName;
    public Double amount;
    public String wapUrl;
    public String error;
  }

  // 查单接口（会员与钱包）
  interface OrderApi {
    @GET("api/order/status/{orderId}")
    Call<OrderStatus> status(@Path("orderId") String orderId);
  }
  interface WalletOrderApi {
    @GET("api/wallet/order/status/{orderId}")
    Call<WalletOrderStatus> status(@Path("orderId") String orderId);
  }
  /**
   * Only status is read: 1 counts as paid, and any other value keeps polling.
   */
  static class OrderStatus {
    public String orderNo;
    public String orderId;
    // 0 未支付 / 1 已支付
    public int status;
    public Object membership; // 可能为对象或null，这里不关心
  }
  /**
   * A positive coins value is shown in the success toast; balance is not read.
   */
  static class WalletOrderStatus {
    public int status; // 0 未支付 / 1 已支付
    public Integer coins;
    public Integer balance;
  }

  /**
   * Fallback used when H5 creation fails; its codeUrl is opened outside the app.
   */
  interface AliPreApi {
    @POST("api/alipay/precreate")
    Call<AliPreResp> create(@Body AliPreReq body);
  }
  static class AliPreReq {
    public String planId;
    AliPreReq(String p){planId=p;}
  }
  /**
   * Only codeUrl is read, and a null codeUrl is reported as a failure with the HTTP code.
   */
  static class AliPreResp {
    public String orderId; public String orderNo; public String planName; public Double amount; public String codeUrl; public String error;
  }
}
