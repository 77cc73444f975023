/*
 * Shows the app's legal documents and data notices for a settings screen. onCreate inflates the
 * view binding, sets up the toolbar and row click handlers, then reads the "page_type" extra to
 * open one document straight away. Bundled HTML documents open in a dialog holding a WebView,
 * while the other rows show plain message dialogs. When the screen was opened for privacy, terms
 * or policies, confirming the document dialog also closes the activity, so that dialog works as
 * the whole screen.
 */
package com.prilara.app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.databinding.ActivityPrivacyPolicyBinding;

/**
 * Privacy Policy Activity
 * Displays all policy documents including privacy policy, user agreement, etc.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is only valid between those two calls.
     */
    private ActivityPrivacyPolicyBinding binding;

    /**
     * These are file: URLs into the app's bundled assets; only the privacy policy has a hosted
     * copy to fall back on.
     */
    private static final String ASSET_PRIVACY = "file:///android_asset/legal/privacy-policy.html";
    private static final String ASSET_TERMS = "file:///android_asset/legal/user-agreement.html";
    private static final String ASSET_POLICIES = "file:///android_asset/legal/platform-policies.html";
    private static final String REMOTE_PRIVACY = "https://www.app-host.example/privacy-policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrivacyPolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupClickHandlers();

        // A null or unrecognised value opens no dialog and leaves only the row list showing.
        String pageType = getIntent().getStringExtra("page_type");
        if ("terms".equals(pageType)) {
            openAssetDocument("用户服务协议", ASSET_TERMS);
        } else if ("policies".equals(pageType)) {
            openAssetDocument("平台政策与协议", ASSET_POLICIES);
        } else if ("privacy".equals(pageType)) {
            openAssetDocument("隐私政策", ASSET_PRIVACY);
        } else if ("membership".equals(pageType)) {
            // Unlike the asset documents, confirming this dialog never finishes the activity, so
            // the row list stays behind it.
            showMembershipAgreementDialog();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("平台政策");
        }
        // The up arrow closes the activity rather than navigating to a parent screen.
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupClickHandlers() {
        // Rows are found by id anywhere under the root, and each is null-checked so a layout
        // without some of these rows still works.
        View includedView = binding.getRoot();

        View rowPrivacyPolicy = includedView.findViewById(R.id.row_privacy_policy);
        View rowUserAgreement = includedView.findViewById(R.id.row_user_agreement);
        View rowDataUsage = includedView.findViewById(R.id.row_data_usage);
        View rowThirdPartyServices = includedView.findViewById(R.id.row_third_party_services);
        View rowDataExport = includedView.findViewById(R.id.row_data_export);
        View rowDataDeletion = includedView.findViewById(R.id.row_data_deletion);

        if (rowPrivacyPolicy != null) {
            rowPrivacyPolicy.setOnClickListener(v ->
                openAssetDocument("隐私政策", ASSET_PRIVACY));
        }

        if (rowUserAgreement != null) {
            rowUserAgreement.setOnClickListener(v ->
                openAssetDocument("用户服务协议", ASSET_TERMS));
        }

        if (rowDataUsage != null) {
            rowDataUsage.setOnClickListener(v -> showDataUsageStatsDialog());
        }

        if (rowThirdPartyServices != null) {
            rowThirdPartyServices.setOnClickListener(v -> showThirdPartyDialog());
        }

        if (rowDataExport != null) {
            rowDataExport.setOnClickListener(v -> showExportDataDialog());
        }

        if (rowDataDeletion != null) {
            rowDataDeletion.setOnClickListener(v -> showDeleteSpecificDataDialog());
        }
    }

    /**
     * Builds a fresh WebView for each call and wraps it in a fixed-height container inside an
     * AlertDialog; nothing is cached, so repeated taps create new views.
     */
    private void openAssetDocument(String title, String assetUrl) {
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are off because the documents are static HTML, while file access
        // stays on for the file: asset URLs.
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(true);
        webView.setBackgroundColor(0xFF1E1E2E);
        webView.setWebViewClient(new WebViewClient() {
            // Matches either the exact privacy asset URL or any file: URL containing the privacy
            // policy filename; a failed terms or policies page gets no fallback and keeps the
            // WebView's error page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Fall back to the hosted copy if the bundled privacy policy fails to load
                if (ASSET_PRIVACY.equals(failingUrl)
                        || (failingUrl != null && failingUrl.startsWith("file:")
                                && failingUrl.contains("privacy-policy.html"))) {
                    // Reloads into the same view; a failure of this https URL does not match the
                    // file: check, so the fallback cannot repeat in a loop.
                    view.loadUrl(REMOTE_PRIVACY);
                }
            }
        });
        webView.loadUrl(assetUrl);

        // A fixed height gives the WebView its own scroll area inside the dialog, e.g. 2400 px
        // screen height × 0.52 = 1248 px.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.52f);
        android.widget.FrameLayout container = new android.widget.FrameLayout(this);
        container.addView(webView, new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, height));

        androidx.appcompat.app.AlertDialog dialog = new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle(title)
                .setView(container)
                .setPositiveButton("我已阅读", (d, w) -> {
                    d.dismiss();
                    // Reads the launch extra, not which row was tapped, so on a screen opened with
                    // "privacy", confirming a document opened from any row still finishes the
                    // activity.
                    String pageType = getIntent().getStringExtra("page_type");
                    if ("privacy".equals(pageType) || "policies".equals(pageType) || "terms".equals(pageType)) {
                        finish();
                    }
                })
                .create();
        dialog.show();
        // The window is resized after show(), to 92% of the screen width, e.g. 1080 px × 0.92 =
        // 993.6, truncated to 993 px.
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.92f),
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The positive button opens the privacy document dialog on top of this screen, using the same
     * finish rule as a row tap.
     */
    private void showThirdPartyDialog() {
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("第三方服务说明")
                .setMessage(
                        "本应用可能使用以下第三方能力以提供核心功能：\n\n"
                                + "• 一键登录与短信：运营商网关核验本机号码\n"
                                + "• 推送服务：会话状态与系统通知（如启用）\n"
                                + "• 支付渠道：处理充值与订单\n"
                                + "• 云主机 / 对象存储 / 信令与 TURN 中继：保障远程连接与文件暂存\n\n"
                                + "我们不会出售您的个人信息。详细说明见隐私政策。")
                .setPositiveButton("查看隐私政策",
                        (dialog, which) -> openAssetDocument("隐私政策", ASSET_PRIVACY))
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * Plain text only, with a single button that just dismisses the dialog.
     */
    private void showMembershipAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkAlertDialog);
        builder.setTitle("会员用户协议");

        String content = "游伴酱会员用户协议\n\n"
                + "本协议适用于游伴酱付费会员/酱币相关权益。开通即表示您已阅读并同意本协议，并同时遵守《平台政策与协议》与《隐私政策》。\n\n"
                + "1. 会员/酱币属于虚拟数字产品，除法律法规另有规定外，一经开通原则上不支持无理由退款。\n"
                + "2. 当前采用一次性购买或手动续费，不自动续费；如未来开通自动续费将另行征得同意。\n"
                + "3. 权益仅限本人账号使用，不得出租、出借或转让。\n"
                + "4. 如有疑问请联系 contact@mail.example。";
        builder.setMessage(content);
        builder.setPositiveButton("我已阅读", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDataUsageStatsDialog() {
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("数据使用说明")
                .setMessage("我们仅收集提供服务所必需的数据：\n\n"
                        + "• 账号：手机号/邮箱、昵称、头像\n"
                        + "• 交易：充值、试玩与消费记录\n"
                        + "• 远程会话：连接状态、时长、网络质量指标等（不含录屏）\n\n"
                        + "云电脑 / 本机远程画面经加密通道实时传输，平台不保存会话录屏。\n"
                        + "您可随时申请导出或删除个人数据。")
                .setPositiveButton("关闭", null)
                .show();
    }

    /**
     * Only tells the user how to request deletion; no data is deleted here.
     */
    private void showDeleteSpecificDataDialog() {
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("删除我的数据")
                .setMessage("如需删除账户及关联数据，请在「账号设置」中使用注销账户，或发送邮件至 contact@mail.example，我们将在 30 日内处理。")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Shows how to request an export; no export runs here.
     */
    private void showExportDataDialog() {
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("导出我的数据")
                .setMessage("数据导出功能即将开放。您也可发送申请至 contact@mail.example，我们会协助导出。")
                .setPositiveButton("关闭", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the binding releases its references to the destroyed view hierarchy.
        binding = null;
    }
}
