package com.prilara.app.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.databinding.ActivityCreatorPointsBinding;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.WalletApi;
import com.prilara.app.network.model.WalletModels;
import com.prilara.app.ui.common.V7Dialogs;
import com.prilara.app.ui.membership.MembershipActivity;
import com.prilara.app.ui.pay.WebPayActivity;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 钱包（酱币）：余额、充值套餐、云电脑包月、交易记录。
 * 充值与包月都经 WebPayActivity 下单支付，会员方案进会员中心；extra "focus" = "cloud_month" 时滚动到包月套餐。
 */
public class CreatorPointsActivity extends AppCompatActivity {

    public static final String EXTRA_FOCUS = "focus";
    public static final String FOCUS_CLOUD_MONTH = "cloud_month";

    /** 套餐：后端 planId、名称、说明、价格（元）、到账酱币（包月为 0）。1 元 = 10 酱币。 */
    static final class Pack {
        final String planId;
        final String name;
        final String desc;
        final double price;
        final int coins;

        Pack(String planId, String name, String desc, double price, int coins) {
            this.planId = planId;
            this.name = name;
            this.desc = desc;
            this.price = price;
            this.coins = coins;
        }
    }

    static final Pack[] RECHARGE_PACKS = {
            new Pack("coins_60", "60 酱币", "体验包", 6, 60),
            new Pack("coins_300", "300 酱币", "常用包", 30, 300),
            new Pack("coins_980", "980 酱币", "畅玩包", 98, 980),
            new Pack("coins_1980", "1980 酱币", "大额包", 198, 1980),
    };

    static final Pack[] CLOUD_MONTH_PACKS = {
            new Pack("cloud_month_lite", "云电脑包月 · 轻享", "30 天内共 60 小时云电脑时长", 49, 0),
            new Pack("cloud_month_plus", "云电脑包月 · 畅玩", "30 天内共 150 小时云电脑时长", 99, 0),
    };

    private static final int TXN_PREVIEW = 5;
    private static final int TXN_ALL = 100;

    private ActivityCreatorPointsBinding binding;
    private boolean showAllTxns = false;

    interface TxnApi {
        @GET("api/wallet/transactions")
        Call<TxnList> list(@Query("limit") int limit);
    }

    static class TxnList {
        public List<Txn> items;
        public int total;
    }

    static class Txn {
        public String id;
        public String type;
        public String title;
        public long amount;
        public long balanceAfter;
        public String createdAt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new TokenStore(this).getAccessToken() == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            LoginEntry.start(this);
            finish();
            return;
        }
        binding = ActivityCreatorPointsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> finish());
        binding.title.setText(R.string.creator_points_title);
        binding.textBalanceHint.setText(getString(R.string.creator_points_balance_label) + "（1 元 = 10 酱币）");
        binding.titleRecharge.setText("充值酱币");
        binding.titleCloudMembership.setText("云电脑包月");

        for (Pack p : RECHARGE_PACKS) binding.rechargePackagesContainer.addView(packRow(p));
        for (Pack p : CLOUD_MONTH_PACKS) binding.membershipPackagesContainer.addView(packRow(p));
        // 会员方案在会员中心购买
        View member = packRow(new Pack(null, "会员中心", "体验会员 / 标准会员 / 年会员", 0, 0));
        ((TextView) ((LinearLayout) member).getChildAt(1)).setText("查看");
        member.setOnClickListener(v -> startActivity(new Intent(this, MembershipActivity.class)));
        binding.membershipPackagesContainer.addView(member);

        binding.btnTxnHistory.setOnClickListener(v -> {
            binding.scrollWallet.post(() -> binding.scrollWallet.smoothScrollTo(0, binding.txnListContainer.getTop()));
            loadTransactions();
        });
        binding.btnViewAllTxns.setOnClickListener(v -> {
            showAllTxns = true;
            loadTransactions();
        });

        if (FOCUS_CLOUD_MONTH.equals(getIntent().getStringExtra(EXTRA_FOCUS))) {
            binding.scrollWallet.post(() -> binding.scrollWallet.scrollTo(0, binding.titleCloudMembership.getTop()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (binding == null) return;
        // 从支付页返回后刷新余额与记录
        loadWallet();
        loadTransactions();
    }

    private View packRow(Pack p) {
        float d = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.bg_card);
        int pad = Math.round(14 * d);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Math.round(8 * d);
        row.setLayoutParams(lp);

        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView name = new TextView(this);
        name.setText(p.name);
        name.setTextColor(getColor(R.color.v7_text));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        TextView desc = new TextView(this);
        desc.setText(p.desc);
        desc.setTextColor(getColor(R.color.v7_text3));
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(name);
        texts.addView(desc);

        TextView price = new TextView(this);
        price.setText(formatPrice(p.price));
        price.setTextColor(0xFFFFFFFF);
        price.setBackgroundResource(R.drawable.bg_button_primary);
        price.setPadding(pad, pad / 2, pad, pad / 2);

        row.addView(texts);
        row.addView(price);
        row.setOnClickListener(v -> choosePayment(p));
        return row;
    }

    private void choosePayment(Pack p) {
        V7Dialogs.list(this, "选择支付方式", p.name + " · " + formatPrice(p.price),
                new String[]{"微信支付", "支付宝"},
                which -> openPay(p, which == 0 ? "wechat" : "alipay"),
                "取消", null);
    }

    private void openPay(Pack p, String provider) {
        String token = new TokenStore(this).getAccessToken();
        if (token == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            LoginEntry.start(this);
            return;
        }
        Intent intent = new Intent(this, WebPayActivity.class);
        intent.putExtra(WebPayActivity.EXTRA_TOKEN, token);
        intent.putExtra(WebPayActivity.EXTRA_PLAN_ID, p.planId);
        intent.putExtra(WebPayActivity.EXTRA_PROVIDER, provider);
        intent.putExtra(WebPayActivity.EXTRA_TITLE, "wechat".equals(provider) ? "微信支付" : "支付宝支付");
        if ("wechat".equals(provider)) intent.putExtra(WebPayActivity.EXTRA_REDIRECT_URL, "prilara://pay/finish");
        // 充值订单带 coins，支付页据此按钱包订单查单
        if (p.coins > 0) intent.putExtra("coins", p.coins);
        startActivity(intent);
    }

    private void loadWallet() {
        binding.progress.setVisibility(View.VISIBLE);
        binding.textError.setVisibility(View.GONE);
        ApiClient.get(this, null).create(WalletApi.class).getWalletInfo()
                .enqueue(new Callback<WalletModels.WalletInfoResponse>() {
                    @Override
                    public void onResponse(Call<WalletModels.WalletInfoResponse> call,
                                           Response<WalletModels.WalletInfoResponse> response) {
                        if (isDestroyed()) return;
                        binding.progress.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null && response.body().wallet != null) {
                            binding.textBalance.setText(String.valueOf(response.body().wallet.balance));
                        } else {
                            showError(getString(R.string.wallet_load_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletModels.WalletInfoResponse> call, Throwable t) {
                        if (isDestroyed()) return;
                        binding.progress.setVisibility(View.GONE);
                        showError(getString(R.string.wallet_network_error));
                    }
                });
    }

    private void showError(String msg) {
        binding.textError.setText(msg);
        binding.textError.setVisibility(View.VISIBLE);
    }

    private void loadTransactions() {
        ApiClient.get(this, null).create(TxnApi.class).list(showAllTxns ? TXN_ALL : TXN_PREVIEW)
                .enqueue(new Callback<TxnList>() {
                    @Override
                    public void onResponse(Call<TxnList> call, Response<TxnList> response) {
                        if (isDestroyed()) return;
                        if (response.isSuccessful() && response.body() != null) {
                            renderTransactions(response.body());
                        } else {
                            renderTxnMessage("交易记录加载失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<TxnList> call, Throwable t) {
                        if (isDestroyed()) return;
                        renderTxnMessage("网络异常，交易记录未加载");
                    }
                });
    }

    private void renderTransactions(TxnList list) {
        LinearLayout box = binding.txnListContainer;
        box.removeAllViews();
        if (list.items == null || list.items.isEmpty()) {
            renderTxnMessage("暂无交易记录");
            return;
        }
        for (Txn t : list.items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 12, 0, 12);
            TextView left = new TextView(this);
            left.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            left.setText((t.title != null ? t.title : "") + "\n" + shortTime(t.createdAt));
            left.setTextColor(getColor(R.color.v7_text2));
            TextView right = new TextView(this);
            right.setText((t.amount > 0 ? "+" : "") + t.amount);
            right.setTextColor(getColor(t.amount >= 0 ? R.color.v7_success : R.color.v7_danger));
            row.addView(left);
            row.addView(right);
            box.addView(row);
        }
        binding.btnViewAllTxns.setVisibility(!showAllTxns && list.total > list.items.size() ? View.VISIBLE : View.GONE);
    }

    private void renderTxnMessage(String msg) {
        binding.txnListContainer.removeAllViews();
        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setTextColor(getColor(R.color.v7_text3));
        binding.txnListContainer.addView(tv);
        binding.btnViewAllTxns.setVisibility(View.GONE);
    }

    private static String formatPrice(double yuan) {
        return yuan == Math.rint(yuan) ? "¥" + (long) yuan : String.format(Locale.US, "¥%.2f", yuan);
    }

    /** "2025-01-02T03:04:05+08:00" → "2025-01-02 03:04" */
    private static String shortTime(String iso) {
        if (iso == null) return "";
        String s = iso.replace('T', ' ');
        return s.length() >= 16 ? s.substring(0, 16) : s;
    }
}
