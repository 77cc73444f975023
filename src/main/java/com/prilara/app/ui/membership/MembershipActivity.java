/*
 * Shows the user's membership expiry and starts payment for one of three plans. onCreate binds the
 * views, makes the optional PayPal views conditional, wires the plan toggles and the agreement
 * links, then loads the profile. Choosing a plan enables the pay buttons. Each pay button launches
 * WebPayActivity with the access token and the backend plan id. onResume reloads the profile, and
 * if an order id was saved under "pay"/"last_order_id" it polls that order every two seconds until
 * it reports paid. Every network path first checks for a stored access token and sends the user to
 * login when none exists.
 */
package com.prilara.app.ui.membership;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.PaymentApi;
import com.prilara.app.network.api.UserApi;
import com.prilara.app.network.model.PaymentModels;
import com.prilara.app.network.model.UserProfile;
import com.prilara.app.ui.pay.WebPayActivity;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit enqueue callbacks and the pollHandler both run on the main thread, so the fields below
 * are only touched from that thread.
 */
public class MembershipActivity extends AppCompatActivity {

    private TextView txtStatus;
    private RadioGroup planGroup;
    /**
     * The three plan buttons are checked and unchecked by hand in handlePlanToggle, so a second
     * tap can clear a selection, which a plain RadioGroup does not allow.
     */
    private RadioButton planTrial, planStandard, planPro;
    private Button btnPayWeChat, btnPayAlipay;
    /**
     * Stays null when the layout has no view named btn_pay_paypal, so every use of it is
     * null-guarded.
     */
    private @Nullable Button btnPayPayPal;
    private ProgressBar progress;

    /**
     * Holds "trial_month", "standard_month" or "pro_month", or null when no plan is chosen; the
     * payment methods refuse to start while it is null.
     */
    private @Nullable String selectedPlanId = null; // 初始无选中
    private TextView txtAgreementHint;
    private @Nullable TextView txtPaypalHint;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts status polls for the current order; pollOrderUntilPaid resets it and stops
     * rescheduling once it reaches 60.
     */
    private int pollAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        // 初始化工具栏
        setupToolbar();

        txtStatus = findViewById(R.id.text_membership_status);
        planGroup = findViewById(R.id.plan_group);
        planTrial = findViewById(R.id.plan_trial);       // 对应：体验会员
        planStandard = findViewById(R.id.plan_standard); // 对应：标准会员
        planPro = findViewById(R.id.plan_pro);           // 对应：年会员
        btnPayWeChat = findViewById(R.id.btn_pay_wechat);
        btnPayAlipay = findViewById(R.id.btn_pay_alipay);
        // getIdentifier returns 0 when no such id exists, so the PayPal button is looked up by
        // name rather than through R.id; when found it starts GONE, and nothing in this class
        // makes it visible.
        int btnPayPaypalId = getResources().getIdentifier("btn_pay_paypal", "id", getPackageName());
        if (btnPayPaypalId != 0) {
            View v = findViewById(btnPayPaypalId);
            if (v instanceof Button) {
                btnPayPayPal = (Button) v;
                btnPayPayPal.setVisibility(View.GONE);
            }
        }
        progress = findViewById(R.id.progress);
        txtAgreementHint = findViewById(R.id.text_membership_agreement);
        // The PayPal hint is optional in the same way, and updatePaypalHint returns early while it
        // is null.
        int txtPaypalHintId = getResources().getIdentifier("text_paypal_hint", "id", getPackageName());
        if (txtPaypalHintId != 0) {
            txtPaypalHint = findViewById(txtPaypalHintId);
            if (txtPaypalHint != null) txtPaypalHint.setVisibility(View.GONE);
        }
        // Must run after the buttons are bound, because it attaches listeners to them and disables
        // the pay buttons until a plan is picked.
        setupPlanSelection();

        // 设置协议链接的点击事件
        setupAgreementLinks();

        // The boolean picks the branch in createOrder: true for WeChat, false for Alipay.
        btnPayWeChat.setOnClickListener(v -> createOrder(true));
        btnPayAlipay.setOnClickListener(v -> createOrder(false));
        if (btnPayPayPal != null) {
            btnPayPayPal.setOnClickListener(v -> startPayPal());
        }

        // If no token is stored, loadProfile redirects to login and finishes this activity.
        loadProfile();
    }

    /**
     * 设置协议链接的点击事件
     */
    private void setupAgreementLinks() {
        // Skips link setup when the layout has no agreement text view.
        if (txtAgreementHint == null) return;

        // 创建可点击的文本
        SpannableString spannableString = new SpannableString(
            "点击支付即表示您同意《会员服务协议》和《隐私政策》"
        );

        // 查找"会员服务协议"的位置并设置点击事件
        String membershipAgreement = "《会员服务协议》";
        String privacyPolicy = "《隐私政策》";

        // Offsets are taken from the same literal that backs the SpannableString, so the spans
        // line up. The prefix is 10 characters, so the agreement span covers 10..18 and the
        // privacy span covers 19..25. If only one copy of the text is edited, indexOf can return
        // -1 and that span is skipped.
        int membershipStart = "点击支付即表示您同意《会员服务协议》和《隐私政策》".indexOf(membershipAgreement);
        int membershipEnd = membershipStart + membershipAgreement.length();

        int privacyStart = "点击支付即表示您同意《会员服务协议》和《隐私政策》".indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();

        // 会员服务协议点击事件
        if (membershipStart >= 0) {
            // Each span recolours its text with dark_primary and removes the default underline, so
            // the link looks like styled text.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openMembershipAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.dark_primary));
                    ds.setUnderlineText(false);
                }
            }, membershipStart, membershipEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 隐私政策点击事件
        if (privacyStart >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.dark_primary));
                    ds.setUnderlineText(false);
                }
            }, privacyStart, privacyEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtAgreementHint.setText(spannableString);
        // ClickableSpan only receives taps when LinkMovementMethod is set; the transparent
        // highlight hides the pressed-state background.
        txtAgreementHint.setMovementMethod(LinkMovementMethod.getInstance());
        txtAgreementHint.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * 打开会员服务协议
     */
    private void openMembershipAgreement() {
        // Both links open PrivacyPolicyActivity and differ only in the "page_type" extra. Any
        // launch error is swallowed, so the user simply stays on this screen.
        try {
            Intent i = new Intent(this, PrivacyPolicyActivity.class);
            i.putExtra("page_type", "membership");
            startActivity(i);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy() {
        try {
            Intent i = new Intent(this, PrivacyPolicyActivity.class);
            i.putExtra("page_type", "privacy");
            startActivity(i);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the expiry whenever the screen returns to the foreground, for example after a
        // payment page closes.
        loadProfile();
        // 若有暂存的订单号，尝试识别支付结果并轮询刷新会员
        android.content.SharedPreferences sp = getSharedPreferences("pay", MODE_PRIVATE);
        String orderId = sp.getString("last_order_id", null);
        if (orderId != null && !orderId.trim().isEmpty()) {
            // The key is removed before polling starts, so each saved order id triggers at most
            // one polling run even if onResume fires again.
            sp.edit().remove("last_order_id").apply();
            Toast.makeText(this, "已返回应用，正在确认支付状态...", Toast.LENGTH_SHORT).show();
            pollOrderUntilPaid(orderId);
        }
    }

    private void setupToolbar() {
        // The toolbar is optional; when present, its back arrow finishes this activity.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("会员中心");
            }
            toolbar.setNavigationOnClickListener(view -> finish());
        }
    }

    private void setupPlanSelection() {
        // One listener serves all three buttons and tells them apart by reference, mapping each to
        // its frontend plan id.
        View.OnClickListener planClickListener = v -> {
            if (v == planTrial) {
                handlePlanToggle("trial_month", planTrial);
            } else if (v == planStandard) {
                handlePlanToggle("standard_month", planStandard);
            } else if (v == planPro) {
                handlePlanToggle("pro_month", planPro);
            }
        };

        planTrial.setOnClickListener(planClickListener);
        planStandard.setOnClickListener(planClickListener);
        planPro.setOnClickListener(planClickListener);

        // 初始状态
        planGroup.clearCheck();
        planTrial.setChecked(false);
        planStandard.setChecked(false);
        planPro.setChecked(false);

        // The screen starts with no plan selected and the pay buttons disabled.
        selectedPlanId = null;
        btnPayWeChat.setEnabled(false);
        btnPayAlipay.setEnabled(false);
        if (btnPayPayPal != null) btnPayPayPal.setEnabled(false);
    }

    /**
     * A RadioButton is already checked by the time onClick runs, so the toggle compares against
     * selectedPlanId instead of the button state. Tapping "standard" once selects
     * "standard_month", enables payment and updates the hint. A second tap finds an equal id,
     * clears every button, disables payment and resets the hint.
     */
    private void handlePlanToggle(String planId, RadioButton selectedButton) {
        // 如果点击的是已经选中的，则取消选中
        if (planId.equals(selectedPlanId)) {
            selectedPlanId = null;

            // 必须将所有 RadioButton 的状态都还原
            planGroup.clearCheck();   // 1. 清除 RadioGroup 的逻辑选中状态
            planTrial.setChecked(false);   // 2. 强制体验会员圆圈变空心
            planStandard.setChecked(false);// 3. 强制标准会员圆圈变空心
            planPro.setChecked(false);     // 4. 强制年会员圆圈变空心

            // 保持按钮禁用状态
            btnPayWeChat.setEnabled(false);
            btnPayAlipay.setEnabled(false);
            if (btnPayPayPal != null) btnPayPayPal.setEnabled(false);
            updatePaypalHint(null);
            return;
        }

        // 否则，执行选中逻辑
        selectedPlanId = planId;

        // 确保互斥：只有被点击的那个是 true
        planTrial.setChecked(selectedButton == planTrial);
        // Each button is set explicitly, so exactly one ends up checked whatever state the
        // RadioGroup held before.
        planStandard.setChecked(selectedButton == planStandard);
        planPro.setChecked(selectedButton == planPro);

        // 启用按钮
        btnPayWeChat.setEnabled(true);
        btnPayAlipay.setEnabled(true);
        if (btnPayPayPal != null) btnPayPayPal.setEnabled(true);
        // Refreshes the PayPal estimate for the newly selected plan's price.
        updatePaypalHint(planId);

    }


    /**
     * Maps frontend plan ids to display names; any other id gets the generic unknown-plan label.
     * buildPaymentUrl uses it.
     */
    private String getPlanName(String planId) {
        switch (planId) {
            case "trial_month":
                return "体验会员";
            case "standard_month":
                return "标准会员";
            case "pro_month":
                return "年会员";
            default:
                return "未知套餐";
        }
    }


    /**
     * Redirects and finishes but does not return a result, so every caller re-reads the token and
     * returns on null.
     */
    private void ensureLoginOrRedirect() {
        TokenStore store = new TokenStore(this);
        if (store.getAccessToken() == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            LoginEntry.start(this);
            finish();
        }
    }

    private void loadProfile() {
        ensureLoginOrRedirect();
        String token = new TokenStore(this).getAccessToken();
        if (token == null) return;

        // While the request runs, the pay buttons are disabled. Both callbacks then re-enable them
        // through setLoading(false), whether or not a plan is chosen.
        setLoading(true);
        UserApi api = ApiClient.get(this, token).create(UserApi.class);
        api.getUserProfile().enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    UserProfile p = response.body();
                    // 直接显示格式化后的到期时间
                    String statusText = "-";
                    // A null or blank expiry from the server is shown as "-".
                    if (p.membershipExpireAt != null && !p.membershipExpireAt.trim().isEmpty()) {
                        statusText = formatExpireForDisplay(p.membershipExpireAt);
                    }
                    txtStatus.setText(statusText);
                } else {
                    txtStatus.setText("-");
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                setLoading(false);
                txtStatus.setText("-");
            }
        });
    }

    /**
     * Trims an ISO-like timestamp for display. For a value shaped "YYYY-MM-DDThh:mm:ss.fff+hh:mm",
     * the T becomes a space and everything from the dot onward is dropped, leaving "YYYY-MM-DD
     * hh:mm". A value with no time part yields its first 10 characters, and any exception returns
     * the input unchanged.
     */
    private String formatExpireForDisplay(String iso) {
        try {
            if (iso == null) return "-";
            String s = iso.trim().replace('T', ' ');
            if (s.endsWith("Z")) s = s.substring(0, s.length() - 1);
            int dot = s.indexOf('.'); // 去掉毫秒
            if (dot > 0) s = s.substring(0, dot);
            int plus = s.indexOf('+');
            // Searching for '-' from index 10 skips the two dashes inside the date, so only a
            // negative offset after the time, as in "...hh:mm:ss-05:00", gets cut.
            int dash = s.indexOf('-', 10); // 避免误伤日期破折号
            // A '+' offset takes priority; with neither marker present, nothing is cut.
            int cut = plus > 0 ? plus : (dash > 0 ? dash : -1);
            if (cut > 0) s = s.substring(0, cut).trim();
            String[] parts = s.split(" ");
            if (parts.length == 2) {
                String date = parts[0];
                String time = parts[1];
                // Five characters of "hh:mm:ss" keep hours and minutes.
                if (time.length() >= 5) return date + " " + time.substring(0, 5); // 仅展示到分钟
                return date;
            }
            return s.length() >= 10 ? s.substring(0, 10) : s;
        } catch (Throwable ignored) {
            return iso;
        }
    }

    /**
     * Maps several level codes, including the frontend plan ids and short aliases, to the three
     * display names. Null means not activated, and an unknown code is shown as is.
     */
    private String toChineseLevel(String level) {
        if (level == null) return "未开通";
        switch (level) {
            case "trial_month":
            case "experience":
            case "trial":
                return "体验会员";
            case "standard_month":
            case "standard":
                return "标准会员";
            case "pro_month":
            case "premium":
            case "pro":
                return "年会员";
            default:
                // 兜底：如果不在列表里，直接显示原始代码
                return level;
        }
    }
    /**
     * Toggles the spinner and all pay buttons together. The buttons are re-enabled regardless of
     * selectedPlanId, which is why the payment starters check the selection themselves.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnPayWeChat.setEnabled(!loading);
        btnPayAlipay.setEnabled(!loading);
        if (btnPayPayPal != null) btnPayPayPal.setEnabled(!loading);
    }

    /**
     * startActivity returns immediately, so loading is cleared right away in both branches. The
     * payment outcome is picked up later when onResume runs.
     */
    private void createOrder(boolean wechat) {
        ensureLoginOrRedirect();
        String token = new TokenStore(this).getAccessToken();
        if (token == null) return;

        // This guard is needed because setLoading(false) can leave the buttons enabled with no
        // plan selected.
        if (selectedPlanId == null) {
            Toast.makeText(this, "请先选择一个会员方案", Toast.LENGTH_SHORT).show();
            return;
        }

        setLoading(true);

        if (wechat) {
            // 微信支付
            Intent payIntent = new Intent(this, WebPayActivity.class);
            // WeChat payment sends the token, the mapped plan id and an app-scheme redirect; it
            // sets no PROVIDER extra.
            payIntent.putExtra("TOKEN", token);
            // 映射 ID
            payIntent.putExtra("PLAN_ID", mapToBackendPlanId(selectedPlanId));
            // 设置 App Scheme 回跳
            payIntent.putExtra("REDIRECT_URL", "prilara://pay/finish");
            startActivity(payIntent);
            setLoading(false); // 跳转后可以立即取消 loading，直到返回 Resume 时再刷新
        } else {
            // 支付宝（WebView）
            Intent intent = new Intent(this, WebPayActivity.class);
            intent.putExtra("TOKEN", token);
            intent.putExtra("PLAN_ID", mapToBackendPlanId(selectedPlanId));
            // The Alipay branch sets a PROVIDER extra and a page title instead of a redirect.
            intent.putExtra("PROVIDER", "alipay");
            intent.putExtra("extra_title", "支付宝支付");
            startActivity(intent);
            setLoading(false);
        }
    }

    /**
     * Follows the same steps as the Alipay branch of createOrder, with provider "paypal" and its
     * own title.
     */
    private void startPayPal() {
        ensureLoginOrRedirect();
        String token = new TokenStore(this).getAccessToken();
        if (token == null) return;
        if (selectedPlanId == null) {
            Toast.makeText(this, "请先选择一个会员方案", Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        Intent intent = new Intent(this, WebPayActivity.class);
        intent.putExtra("TOKEN", token);
        intent.putExtra("PLAN_ID", mapToBackendPlanId(selectedPlanId));
        intent.putExtra("PROVIDER", "paypal");
        intent.putExtra("extra_title", "PayPal 支付");
        startActivity(intent);
        setLoading(false);
    }

    // 构建支付页面的跳转 URL
    private String buildPaymentUrl(boolean wechat) {
        // Builds a query of plan, name, price and method. For "standard_month" via WeChat it
        // appends "?plan=standard_month", the display name, "&price=99.0" (the double's toString)
        // and "&method=wechat". Values are appended as they are.
        String base = "https://pay.shop.example/pay.html";

        StringBuilder url = new StringBuilder(base);

        // 直接传递前端的 plan ID: trial_month, standard_month, pro_month
        String planCode = selectedPlanId;

        // 添加计划 ID
        url.append("?plan=").append(planCode);

        // 添加计划名称和价格
        String planName = getPlanName(selectedPlanId);
        double planPrice = getPlanPrice(selectedPlanId);
        url.append("&name=").append(planName);
        url.append("&price=").append(planPrice);

        // 添加支付方式
        url.append("&method=").append(wechat ? "wechat" : "alipay");

        // 添加回调应用标识
        url.append("&app=vidspark");

        return url.toString();
    }

    // 将前端套餐 ID 映射为后端套餐 ID
    private String mapToBackendPlanId(String frontendPlanId) {
    // Null and unrecognised ids both fall back to "std_month"; trial maps to "exp_month" and pro
    // to "pre_month".
    if (frontendPlanId == null) return "std_month";
    
    switch (frontendPlanId) {
        case "trial_month": return "exp_month";
        case "standard_month":     return "std_month";
        case "pro_month":     return "pre_month";
        default:                   return "std_month";     // 默认兜底
    }
}
    // 获取套餐价格（人民币）
    private double getPlanPrice(String frontendPlanId) {
        // Prices are in yuan; an unknown id gives 0.0, and a null id would throw from the switch.
        switch (frontendPlanId) {
            case "trial_month": return 19.9;
            case "standard_month": return 99.0;
            case "pro_month": return 899.0;
            default: return 0.0;
        }
    }

    /**
     * Estimates the PayPal charge by dividing the yuan price by the yuan per unit of the locale's
     * currency. For "standard_month" in a USD locale, 99.0 / 7.2 = 13.75 is shown as "USD 13.75".
     * With JPY, 99.0 / 0.052 rounds to 1903.85. A null plan shows a generic exchange-rate notice
     * instead.
     */
    private void updatePaypalHint(@Nullable String planId) {
        if (txtPaypalHint == null) return;
        if (planId == null) {
            txtPaypalHint.setText("PayPal 将按汇率换算，实际金额以 PayPal 页面为准");
            return;
        }
        double amountCny = getPlanPrice(planId);
        String currency = detectCurrencyFromLocale();
        double cnyPerCurrency = cnyPerCurrency(currency);
        // A non-positive rate would divide by zero or flip the sign, so it falls back to the USD
        // rate.
        if (cnyPerCurrency <= 0) cnyPerCurrency = 7.2;
        double estimated = round2(amountCny / cnyPerCurrency);
        if (estimated < 0.01) estimated = 0.01;
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        txtPaypalHint.setText("预计 PayPal 支付 " + currency + " " + String.format(Locale.US, "%.2f", estimated) + "（以 PayPal 页面为准）");
    }

    /**
     * Builds a lowercase "language-country" tag and tests it top to bottom, so the first match
     * wins. "ja-jp" gives JPY, "en-gb" GBP, "zh-hk" HKD and "de-de" EUR. Anything unmatched,
     * including "zh-cn" and "en-us", gives USD.
     */
    private String detectCurrencyFromLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String tag = (lang + "-" + (country == null ? "" : country)).toLowerCase();
        if (tag.contains("jp") || tag.contains("ja")) return "JPY";
        if (tag.contains("gb") || tag.contains("uk")) return "GBP";
        if (tag.contains("zh-hk") || tag.contains("zh-mo") || tag.contains("hant")) return "HKD";
        // These checks look only at the leading language code, so "fr-ca" also maps to EUR.
        if (tag.startsWith("de") || tag.startsWith("fr") || tag.startsWith("es") || tag.startsWith("it") || tag.startsWith("nl") || tag.startsWith("pt") || tag.startsWith("pl")) return "EUR";
        return "USD";
    }

    /**
     * Returns how many yuan one unit of the currency costs; null or unlisted codes use the USD
     * figure 7.2.
     */
    private double cnyPerCurrency(String currency) {
        if (currency == null) return 7.2;
        switch (currency.toUpperCase()) {
            case "USD": return getEnvOrDefault("CNY_PER_USD", 7.2);
            case "EUR": return getEnvOrDefault("CNY_PER_EUR", 7.9);
            case "GBP": return getEnvOrDefault("CNY_PER_GBP", 9.1);
            case "JPY": return getEnvOrDefault("CNY_PER_JPY", 0.052);
            case "HKD": return getEnvOrDefault("CNY_PER_HKD", 0.92);
            default: return 7.2;
        }
    }

    private double getEnvOrDefault(String key, double defVal) {
        return defVal;
    }

    /**
     * Rounds to cents through Math.round, so 13.749 becomes 1374.9, then 1375, then 13.75.
     */
    private double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /**
     * Creates the order on the server with selectedPlanId as is, without mapToBackendPlanId. The
     * returned codeUrl opens in WebPayActivity, and the returned orderId, when present, starts
     * polling. An HTTP error toasts its status code, and a transport failure toasts the exception
     * message.
     */
    private void createOrderViaAPI(boolean wechat) {
        ensureLoginOrRedirect();
        String token = new TokenStore(this).getAccessToken();
        if (token == null) return;

        setLoading(true);

        PaymentApi paymentApi = ApiClient.get(this, token).create(PaymentApi.class);
        PaymentModels.CreateOrderRequest request = new PaymentModels.CreateOrderRequest(selectedPlanId);

        // The boolean chooses between the WeChat and Alipay order endpoints; both take the same
        // request.
        Call<PaymentModels.CreateOrderResponse> orderCall = wechat
                ? paymentApi.createWeChatOrder(request)
                : paymentApi.createAlipayOrder(request);

        orderCall.enqueue(new Callback<PaymentModels.CreateOrderResponse>() {
            @Override
            public void onResponse(Call<PaymentModels.CreateOrderResponse> call,
                                   Response<PaymentModels.CreateOrderResponse> response) {
                setLoading(false);

                if (response.isSuccessful() && response.body() != null) {
                    PaymentModels.CreateOrderResponse order = response.body();

                    // Without a payment URL there is nothing to open, so no polling starts either.
                    if (order.codeUrl != null && !order.codeUrl.trim().isEmpty()) {
                        Intent intent = new Intent(MembershipActivity.this, WebPayActivity.class);
                        intent.putExtra("extra_url", order.codeUrl);
                        intent.putExtra("extra_title", wechat ? "微信支付" : "支付宝支付");
                        startActivity(intent);
                        // 轮询订单是否支付成功并刷新会员
                        if (order.orderId != null) {
                            pollOrderUntilPaid(order.orderId);
                        }
                    } else {
                        Toast.makeText(MembershipActivity.this, "缺少支付链接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MembershipActivity.this, "创建订单失败:" + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentModels.CreateOrderResponse> call, Throwable t) {
                setLoading(false);
                Toast.makeText(MembershipActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Polls the order status until the server reports status 1. On that status it shows a success
     * toast, reloads the profile and stops.
     */
    private void pollOrderUntilPaid(String orderId) {
        pollAttempts = 0;
        // The one-element array lets the anonymous Runnable refer to itself so scheduleNext can
        // post it again.
        final Runnable[] poll = new Runnable[1];
        poll[0] = new Runnable() {
            @Override
            public void run() {
                String token = new TokenStore(MembershipActivity.this).getAccessToken();
                // If the token disappears, polling ends silently without rescheduling.
                if (token == null) return;
                PaymentApi api = ApiClient.get(MembershipActivity.this, token).create(PaymentApi.class);
                api.getOrderStatus(orderId).enqueue(new Callback<PaymentModels.OrderStatusResponse>() {
                    @Override
                    public void onResponse(Call<PaymentModels.OrderStatusResponse> call, Response<PaymentModels.OrderStatusResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            PaymentModels.OrderStatusResponse os = response.body();
                            // Only status 1 counts as paid; every other status, an error response
                            // or an empty body schedules another attempt.
                            if (os.status == 1) {
                                Toast.makeText(MembershipActivity.this, "支付成功，会员已开通", Toast.LENGTH_SHORT).show();
                                loadProfile();
                                return;
                            }
                        }
                        scheduleNext();
                    }

                    @Override
                    public void onFailure(Call<PaymentModels.OrderStatusResponse> call, Throwable tt) {
                        scheduleNext();
                    }

                    private void scheduleNext() {
                        // The post-increment schedules while the counter reads 0 through 59. That
                        // gives 60 reposts 2000 ms apart, so at most 61 requests, roughly two
                        // minutes plus request time.
                        if (pollAttempts++ < 60) { // ~2分钟
                            pollHandler.postDelayed(poll[0], 2000);
                        }
                    }
                });
            }
        };
        // The first check is posted without delay; later ones come only from scheduleNext.
        pollHandler.post(poll[0]);
    }
}
