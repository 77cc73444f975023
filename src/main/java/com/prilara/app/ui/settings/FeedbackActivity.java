package com.prilara.app.ui.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.databinding.ActivityFeedbackBinding;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.FeedbackApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈与客服：提交反馈（联系方式并入正文）、查看客服回复；客服页展示公众号二维码并可复制 QQ。
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String SERVICE_QQ = "12345678";

    private ActivityFeedbackBinding binding;
    private FeedbackApi api;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("意见反馈");
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        api = ApiClient.get(this, null).create(FeedbackApi.class);
        uid = new UserIdentityManager(this).getUid();

        binding.btnTabFeedback.setOnClickListener(v -> showPage(true));
        binding.btnTabService.setOnClickListener(v -> showPage(false));
        binding.btnSubmitFeedback.setOnClickListener(v -> submit());
        binding.btnCopyQq.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("qq", SERVICE_QQ));
                Toast.makeText(this, "已复制 QQ", Toast.LENGTH_SHORT).show();
            }
        });

        showPage(true);
        loadReplies();
    }

    private void showPage(boolean feedback) {
        binding.pageFeedback.setVisibility(feedback ? View.VISIBLE : View.GONE);
        binding.pageService.setVisibility(feedback ? View.GONE : View.VISIBLE);
        binding.btnTabFeedback.setSelected(feedback);
        binding.btnTabService.setSelected(!feedback);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(feedback ? "意见反馈" : "联系客服");
    }

    private void submit() {
        String content = binding.etFeedbackContent.getText().toString().trim();
        String contact = binding.etFeedbackContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackApi.FeedbackRequest req = new FeedbackApi.FeedbackRequest();
        req.userId = uid;
        req.user_id = uid;
        req.source = "android";
        // 接口没有联系方式字段，并入正文
        req.content = TextUtils.isEmpty(contact) ? content : content + "\n联系方式：" + contact;

        setBusy(true);
        api.sendFeedback(req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isDestroyed()) return;
                setBusy(false);
                if (response.isSuccessful()) {
                    Toast.makeText(FeedbackActivity.this, "反馈已提交，感谢您的支持", Toast.LENGTH_SHORT).show();
                    binding.etFeedbackContent.setText("");
                    binding.etFeedbackContact.setText("");
                    loadReplies();
                } else {
                    Toast.makeText(FeedbackActivity.this, "提交失败(" + response.code() + ")，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (isDestroyed()) return;
                setBusy(false);
                Toast.makeText(FeedbackActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setBusy(boolean busy) {
        binding.progressFeedback.setVisibility(busy ? View.VISIBLE : View.GONE);
        binding.btnSubmitFeedback.setEnabled(!busy);
    }

    private void loadReplies() {
        api.listFeedback(uid, 1, 20).enqueue(new Callback<FeedbackApi.FeedbackListResponse>() {
            @Override
            public void onResponse(Call<FeedbackApi.FeedbackListResponse> call,
                                   Response<FeedbackApi.FeedbackListResponse> response) {
                if (isDestroyed()) return;
                FeedbackApi.FeedbackListResponse body = response.body();
                if (response.isSuccessful() && body != null && body.data != null) renderReplies(body);
            }

            @Override
            public void onFailure(Call<FeedbackApi.FeedbackListResponse> call, Throwable t) {
                // 回复列表只是附加信息，加载失败时保持原样
            }
        });
    }

    private void renderReplies(FeedbackApi.FeedbackListResponse body) {
        LinearLayout box = binding.layoutFeedbackReplies;
        box.removeAllViews();
        boolean any = !body.data.isEmpty();
        binding.textFeedbackReplyHeader.setVisibility(any ? View.VISIBLE : View.GONE);
        box.setVisibility(any ? View.VISIBLE : View.GONE);
        for (FeedbackApi.FeedbackItem item : body.data) {
            String time = item.createdAt != null ? item.createdAt : item.created_at;
            String reply = TextUtils.isEmpty(item.reply) ? "等待客服回复" : "客服回复：" + item.reply;
            TextView tv = new TextView(this);
            tv.setText("我的反馈：" + item.content + "\n" + reply
                    + (TextUtils.isEmpty(time) ? "" : "\n" + time.replace('T', ' ')));
            tv.setTextColor(getColor(R.color.v7_text2));
            tv.setBackgroundResource(R.drawable.bg_card);
            int pad = Math.round(12 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad / 2;
            box.addView(tv, lp);
        }
    }
}
