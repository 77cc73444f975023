package com.prilara.app.ui.orders;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.ui.mall.GameStoreClient;

import java.util.List;

/**
 * 我的订单：游戏订单列表（extra "tab" = "games"），已发放的账号卡片可一键复制；
 * 账号发放中的订单点「刷新」重新查询。
 */
public class OrdersActivity extends AppCompatActivity {

    private LinearLayout list;
    private ProgressBar progress;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(new TokenStore(this).getAccessToken())) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            LoginEntry.start(this);
            finish();
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * d);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getColor(R.color.v7_bg));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = barText("‹ 返回");
        back.setOnClickListener(v -> finish());
        TextView title = barText("游戏订单");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView refresh = barText("刷新");
        refresh.setOnClickListener(v -> load());
        bar.addView(back);
        bar.addView(title);
        bar.addView(refresh);
        root.addView(bar);

        progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        root.addView(progress);
        status = new TextView(this);
        status.setTextColor(getColor(R.color.v7_text3));
        status.setPadding(pad, 0, pad, 0);
        status.setVisibility(View.GONE);
        root.addView(status);

        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, 0, pad, pad);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (list != null) load();
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(getColor(R.color.v7_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return tv;
    }

    private void load() {
        Context ctx = getApplicationContext();
        String token = new TokenStore(ctx).getAccessToken();
        String base = ApiConfig.getWebOrigin(ctx);
        progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                List<GameStoreClient.OrderItem> orders = GameStoreClient.fetchMyOrders(base, token, 1, 50);
                runOnUiThread(() -> render(orders));
            } catch (Exception e) {
                runOnUiThread(() -> showStatus("订单加载失败，请检查网络后刷新"));
            }
        }).start();
    }

    private void showStatus(String msg) {
        if (isDestroyed()) return;
        progress.setVisibility(View.GONE);
        status.setText(msg);
        status.setVisibility(View.VISIBLE);
    }

    private void render(List<GameStoreClient.OrderItem> orders) {
        if (isDestroyed()) return;
        progress.setVisibility(View.GONE);
        list.removeAllViews();
        if (orders.isEmpty()) {
            showStatus("暂无游戏订单");
            return;
        }
        status.setVisibility(View.GONE);
        for (GameStoreClient.OrderItem o : orders) list.addView(card(o));
    }

    private View card(GameStoreClient.OrderItem o) {
        float d = getResources().getDisplayMetrics().density;
        int pad = Math.round(14 * d);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Math.round(10 * d);
        card.setLayoutParams(lp);

        TextView name = new TextView(this);
        name.setText(TextUtils.isEmpty(o.gameName) ? "游戏订单" : o.gameName);
        name.setTextColor(getColor(R.color.v7_text));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card.addView(name);

        GameStoreClient.DeliveredAccount acc = GameStoreClient.deliveredFromOrder(o);
        String text = GameStoreClient.formatAccountCard(acc, o);
        TextView body = new TextView(this);
        body.setText(text);
        body.setTextColor(getColor(R.color.v7_text2));
        body.setTextIsSelectable(true);
        body.setPadding(0, pad / 2, 0, pad / 2);
        card.addView(body);

        TextView action = new TextView(this);
        action.setTextColor(getColor(R.color.v7_primary));
        if (acc != null && acc.hasCredentials()) {
            action.setText("复制账号信息");
            action.setOnClickListener(v -> copy(text));
        } else {
            action.setText("刷新发放状态");
            action.setOnClickListener(v -> load());
        }
        card.addView(action);
        if (!TextUtils.isEmpty(o.createdAt)) {
            TextView time = new TextView(this);
            time.setText("下单时间：" + o.createdAt.replace('T', ' '));
            time.setTextColor(getColor(R.color.v7_text3));
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            card.addView(time);
        }
        return card;
    }

    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("game_account", text));
            Toast.makeText(this, "已复制账号信息", Toast.LENGTH_SHORT).show();
        }
    }
}
