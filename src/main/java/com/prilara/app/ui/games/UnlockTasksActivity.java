/*
 * Shows a screen of tasks that earn trial vouchers and lets the user claim them. The new-user
 * gift, the paid-plan item and the share item are tracked by local flags in UnlockTaskPrefs and
 * TrialVoucherStore. The timed, remote-hours, invite and member-invite tasks depend on a server
 * status object that loadStatus fetches on a background thread into the taskStatus field. Clicks
 * go through onTaskClaim, onInviteAction or claimVouchers to the server or local store. Every path
 * ends in refreshTaskUi, which redraws each row from the current balance, the local flags and
 * taskStatus.
 */
package com.prilara.app.ui.games;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.ui.mall.GameStoreClient;
import com.prilara.app.ui.mall.TrialVoucherStore;
import com.prilara.app.ui.wallet.CreatorPointsActivity;

import java.util.Locale;

/**
 * 解锁任务列表
 */
public class UnlockTasksActivity extends AppCompatActivity {

    /**
     * View references from the layout; any of them may be null, so every use below checks for null
     * first.
     */
    private TextView t1Sub;
    private TextView t1Btn;
    private TextView t2Sub;
    private TextView t2Btn;
    private TextView t3Sub;
    private TextView t3Btn;
    private TextView t4Sub;
    private TextView t4Btn;
    private TextView tShareSub;
    private TextView tShareBtn;
    private TextView t5Sub;
    private TextView t5Btn;
    private TextView t6Sub;
    private TextView t6Btn;
    /**
     * Last successful server status, or null until a fetch succeeds; it is written on the fetch
     * thread and read on the UI thread, and a failed fetch leaves the previous value in place.
     */
    private GameStoreClient.TrialTaskStatus taskStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_tasks);

        ImageButton back = findViewById(R.id.btn_back);
        // The back button only closes the screen; no result is returned.
        if (back != null) back.setOnClickListener(v -> finish());

        t1Sub = findViewById(R.id.task_t1_sub);
        t1Btn = findViewById(R.id.task_t1_btn);
        t2Sub = findViewById(R.id.task_t2_sub);
        t2Btn = findViewById(R.id.task_t2_btn);
        t3Sub = findViewById(R.id.task_t3_sub);
        t3Btn = findViewById(R.id.task_t3_btn);
        t4Sub = findViewById(R.id.task_t4_sub);
        t4Btn = findViewById(R.id.task_t4_btn);
        tShareSub = findViewById(R.id.task_t_share_sub);
        tShareBtn = findViewById(R.id.task_t_share_btn);
        t5Sub = findViewById(R.id.task_t5_sub);
        t5Btn = findViewById(R.id.task_t5_btn);
        t6Sub = findViewById(R.id.task_t6_sub);
        t6Btn = findViewById(R.id.task_t6_btn);

        // Only the new-user row goes through the local claimVouchers dialog; rows t2, t3 and t6
        // are checked against server progress in onTaskClaim.
        if (t1Btn != null) {
            t1Btn.setOnClickListener(v -> claimVouchers("t1", 1, "新人礼 · 1 张",
                    "确认领取新手 1 张试玩券？一账号仅一次。后续请做任务再赚。"));
        }
        if (t2Btn != null) {
            t2Btn.setOnClickListener(v -> onTaskClaim("t2", "PC 在线满 7 天 · +1 张"));
        }
        if (t3Btn != null) {
            t3Btn.setOnClickListener(v -> onTaskClaim("t3", "远程累计满 10 小时 · +1 张"));
        }
        if (t4Btn != null) {
            t4Btn.setOnClickListener(v -> onInviteAction());
        }
        if (tShareBtn != null) tShareBtn.setOnClickListener(v -> promptShareSubmit());
        // The paid-plan row never grants anything here: it only opens the wallet screen, and the
        // row shows as claimed once the t5 local flag is set.
        if (t5Btn != null) {
            t5Btn.setOnClickListener(v -> {
                if (UnlockTaskPrefs.isUsed(this, "t5")) {
                    Toast.makeText(this, "本项已领取", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(this)
                        .setTitle("付费套餐 · +2 张")
                        .setMessage("开通酱币包或云电脑包月后，系统自动发放试玩券。")
                        .setPositiveButton("去钱包", (d, w) ->
                                startActivity(
                                        new Intent(this, CreatorPointsActivity.class)))
                        .setNegativeButton("取消", null)
                        .show();
            });
        }
        if (t6Btn != null) {
            t6Btn.setOnClickListener(v -> onTaskClaim("t6", "邀请满 3 位会员 · +2 张"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadStatus runs in the background, so the refreshTaskUi that follows draws at once from
        // local data and any earlier status; the fetch redraws again when it finishes.
        loadStatus();
        refreshTaskUi();
    }

    private void loadStatus() {
        Context ctx = getApplicationContext();
        final String token = new TokenStore(ctx).getAccessToken();
        final String base = ApiConfig.getWebOrigin(ctx);
        // With no access token there is nothing to fetch: the screen is redrawn and taskStatus
        // keeps whatever value it already had.
        if (TextUtils.isEmpty(token)) {
            refreshTaskUi();
            return;
        }
        new Thread(() -> {
            try {
                GameStoreClient.TrialTaskStatus st =
                        GameStoreClient.fetchTrialVoucherTaskStatus(base, token);
                // A null or not-ok reply is ignored, so the old status and the old local balance
                // stay; an ok reply also overwrites the locally stored voucher balance with the
                // server's.
                if (st != null && st.ok) {
                    taskStatus = st;
                    TrialVoucherStore.applyServerBalance(ctx, st.balance);
                }
            } catch (Exception ignored) {
            } finally {
                // Runs whether the fetch succeeded, failed or threw, so the screen always leaves
                // any loading placeholder state after a fetch.
                runOnUiThread(this::refreshTaskUi);
            }
        }).start();
    }

    /**
     * Gate for the server-tracked tasks t2, t3 and t6; it only calls doClaim when the status says
     * the task is done and not yet claimed.
     */
    private void onTaskClaim(String taskKey, String toastLabel) {
        // Clicking before the first status arrives starts another fetch instead of claiming, so
        // the user has to tap again once it loads.
        if (taskStatus == null) {
            Toast.makeText(this, "正在读取任务进度，请稍候", Toast.LENGTH_SHORT).show();
            loadStatus();
            return;
        }
        boolean claimed;
        boolean done;
        String progressText;
        // Each key reads its own claimed flag, done flag and progress text; for example t2 with
        // t2Days 5 and t2Done false shows a toast with 5/7 days and claims nothing.
        if ("t2".equals(taskKey)) {
            claimed = taskStatus.t2Claimed;
            done = taskStatus.t2Done;
            progressText = "已注册 " + taskStatus.t2Days + "/7 天";
        } else if ("t3".equals(taskKey)) {
            claimed = taskStatus.t3Claimed;
            done = taskStatus.t3Done;
            progressText = "远程 " + formatHours(taskStatus.t3Hours) + "/10 小时";
        } else if ("t6".equals(taskKey)) {
            claimed = taskStatus.t6Claimed;
            done = taskStatus.t6Done;
            progressText = "已邀请 " + taskStatus.t6Members + "/3 位会员";
        } else {
            return;
        }
        // Claimed is checked before done, so a finished task that was already claimed shows the
        // already-claimed toast, not its progress.
        if (claimed) {
            Toast.makeText(this, "已领取过", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!done) {
            Toast.makeText(this, progressText, Toast.LENGTH_SHORT).show();
            return;
        }
        doClaim(taskKey, toastLabel);
    }

    /**
     * Invite row action: with unclaimed invite rewards it claims them, otherwise it copies the
     * invite link.
     */
    private void onInviteAction() {
        if (taskStatus == null) {
            Toast.makeText(this, "正在读取邀请进度，请稍候", Toast.LENGTH_SHORT).show();
            loadStatus();
            return;
        }
        if (taskStatus.t4Unclaimed > 0) {
            // The label carries the server count, so a t4Unclaimed of 2 gives a label ending in
            // +2.
            doClaim("t4", "邀请好友 · +" + taskStatus.t4Unclaimed + " 张");
        } else {
            copyInviteLink();
        }
    }

    private void copyInviteLink() {
        // Copies nothing and refetches when no status is loaded or its invite code is empty.
        String code = taskStatus != null ? taskStatus.inviteCode : null;
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "邀请码加载中，请稍候", Toast.LENGTH_SHORT).show();
            loadStatus();
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The link is built from the invite code; if the clipboard service is missing nothing is
        // copied but the toast still shows.
        if (cm != null)
            cm.setPrimaryClip(ClipData.newPlainText("invite", "https://www.app.example/affiliate?code=" + code));
        Toast.makeText(this, "已复制邀请链接（邀请码 " + code + "）", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the claim for one task key to the server on a background thread; the server decides
     * how many vouchers are granted.
     */
    private void doClaim(String taskKey, String toastLabel) {
        Context ctx = getApplicationContext();
        final String token = new TokenStore(ctx).getAccessToken();
        final String base = ApiConfig.getWebOrigin(ctx);
        // Claiming needs a login; without a token the user only sees a login prompt.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            try {
                GameStoreClient.TrialTaskClaim res =
                        GameStoreClient.claimTrialVoucherTask(base, token, taskKey);
                if (res.ok) {
                    // A negative balance in the reply is not applied, so the locally stored
                    // balance stays unchanged in that case.
                    if (res.balance >= 0) {
                        TrialVoucherStore.applyServerBalance(ctx, res.balance);
                    }
                    runOnUiThread(() -> {
                        // A granted count above zero is shown, for example +1; zero still counts
                        // as success and shows a plain claimed message.
                        String msg = res.granted > 0
                                ? "已到账 +" + res.granted + " 张试玩券"
                                : "已领取";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        // Refetching the status after a claim makes the row switch to claimed once
                        // the server reports it.
                        loadStatus();
                    });
                } else {
                    runOnUiThread(() -> Toast.makeText(this,
                            "领取失败：" + friendlyError(res.error),
                            Toast.LENGTH_LONG).show());
                }
            } catch (Exception e) {
                // Any exception thrown during the request or while reading the reply ends up as
                // this generic network toast.
                runOnUiThread(() -> Toast.makeText(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Maps the known server error codes to messages; null gives an empty string and unknown codes
     * are shown as they are.
     */
    private String friendlyError(String code) {
        if (code == null) return "";
        if ("not_reached".equals(code)) return "未达标，请继续努力";
        if ("nothing_to_claim".equals(code)) return "暂无待领取的邀请奖励";
        if ("already_claimed".equals(code)) return "已领取过";
        return code;
    }

    /**
     * The share task is reviewed by staff, so the only local state is whether a link was
     * submitted; once set, the dialog is not shown again.
     */
    private void promptShareSubmit() {
        if (UnlockTaskPrefs.isUsed(this, "t_share")) {
            Toast.makeText(this, "已提交，等待客服审核", Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText input = new EditText(this);
        input.setHint("粘贴你的分享链接（抖音/小红书/微博等）");
        input.setSingleLine(false);
        input.setMinLines(2);
        new AlertDialog.Builder(this)
                .setTitle("提交分享 · 审核后 +2 张")
                .setMessage("把游戏视频/截图发到社媒后，把链接贴进来提交，客服审核通过后发放。")
                .setView(input)
                .setPositiveButton("提交审核", (d, w) -> {
                    // The text is trimmed, so a link of only spaces counts as empty and is
                    // rejected before any request.
                    String link = input.getText() != null ? input.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(link)) {
                        Toast.makeText(this, "请先粘贴分享链接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    submitShare(link);
                })
                .setNeutralButton("复制分享文案", (d, w) -> {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("share",
                            "我在游伴酱免费试玩 PC 游戏，下载 www.app.example"));
                    Toast.makeText(this, "已复制，去社媒粘贴发布", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Submits the link together with the access token and identity uid; unlike doClaim it does not
     * check the token first.
     */
    private void submitShare(String link) {
        Context ctx = getApplicationContext();
        final String token = new TokenStore(ctx).getAccessToken();
        final String base = ApiConfig.getWebOrigin(ctx);
        UserIdentityManager idm = new UserIdentityManager(ctx);
        final String uid = idm.getUid();
        new Thread(() -> {
            try {
                GameStoreClient.FeedbackSubmitResult res =
                        GameStoreClient.submitShareReview(base, token, uid, link, "安卓客户端分享");
                runOnUiThread(() -> {
                    if (res.ok) {
                        // The share flag is set only after the server accepts the submission, so a
                        // failed submission can be retried.
                        UnlockTaskPrefs.markUsed(this, "t_share");
                        Toast.makeText(this, "已提交，等待客服审核后发券", Toast.LENGTH_LONG).show();
                        refreshTaskUi();
                    } else {
                        Toast.makeText(this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Locale.US forces a dot as the decimal mark and one decimal place, for example 3.14 hours
     * becomes 3.1.
     */
    private String formatHours(double h) {
        return String.format(Locale.US, "%.1f", h);
    }

    private void claimVouchers(String taskKey, int count, String title, String message) {
        // The new-user gift counts as claimed if either the local task flag or the store's own
        // new-user flag is set, so both are checked.
        boolean newbieClaimed = "t1".equals(taskKey) && TrialVoucherStore.isNewbieClaimed(this);
        if (UnlockTaskPrefs.isUsed(this, taskKey) || newbieClaimed) {
            Toast.makeText(this, "已领取过", Toast.LENGTH_SHORT).show();
            refreshTaskUi();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("领取 +" + count, (d, w) -> {
                    if ("t1".equals(taskKey)) {
                        // claimNewbiePack returning false means the store already recorded the
                        // gift, which catches a repeat that got past the first check.
                        if (!TrialVoucherStore.claimNewbiePack(this)) {
                            Toast.makeText(this, "新手礼包已领取过", Toast.LENGTH_SHORT).show();
                            refreshTaskUi();
                            return;
                        }
                        // The local flag is set before the server grant starts, so the row shows
                        // as claimed even while the grant is pending.
                        UnlockTaskPrefs.markUsed(this, taskKey);
                        TrialVoucherStore.grantOnServerAsync(this, 1, "newbie_pack",
                                () -> runOnUiThread(() -> {
                                    Toast.makeText(this, "已领取 1 张试玩券", Toast.LENGTH_SHORT).show();
                                    refreshTaskUi();
                                }));
                        return;
                    }
                    // Path for other keys: it marks the task used and asks the server for count
                    // vouchers with a task_ prefixed reason; in the click handlers above only t1
                    // calls this method.
                    UnlockTaskPrefs.markUsed(this, taskKey);
                    TrialVoucherStore.grantOnServerAsync(this, count, "task_" + taskKey, () -> runOnUiThread(() -> {
                        Toast.makeText(this, "已到账 +" + count + " 张试玩券", Toast.LENGTH_SHORT).show();
                        refreshTaskUi();
                    }));
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Redraws all rows; the balance comes from the local store, which loadStatus and doClaim keep
     * in step with the server.
     */
    private void refreshTaskUi() {
        int bal = TrialVoucherStore.getBalance(this);
        bindClaim(t1Btn, t1Sub, UnlockTaskPrefs.isUsed(this, "t1") || TrialVoucherStore.isNewbieClaimed(this),
                "新人礼 · 一账号一次 · 后续靠任务再赚", "已领 1 张 · 余额 " + bal);
        bindClaim(t5Btn, t5Sub, UnlockTaskPrefs.isUsed(this, "t5"),
                "开通包月后自动发放 +2", "已领 +2 · 余额 " + bal);

        if (tShareBtn != null) {
            if (UnlockTaskPrefs.isUsed(this, "t_share")) {
                setBtn(tShareBtn, "已提交", R.drawable.bg_badge_wait, getColor(R.color.v7_text2), false);
                if (tShareSub != null) tShareSub.setText("已提交，客服审核通过后发 +2 · 余额 " + bal);
            } else {
                setBtn(tShareBtn, "去提交", R.drawable.bg_badge_go, 0xFFFFFFFF, true);
                if (tShareSub != null) tShareSub.setText("发到抖音/小红书/微博等 · 提交链接审核");
            }
        }

        // Without server status only the subtitles get placeholder text and the method returns
        // early, so the t2, t3, t4 and t6 buttons keep their earlier look.
        if (taskStatus == null) {
            if (t2Sub != null) t2Sub.setText("进度由系统统计 · 满 7 天自动发放");
            if (t3Sub != null) t3Sub.setText("进度由系统统计 · 达标后自动发放");
            if (t4Sub != null) t4Sub.setText("邀请码加载中…");
            if (t6Sub != null) t6Sub.setText("已邀请 0/3 位成为会员");
            return;
        }

        renderTask(t2Btn, t2Sub, taskStatus.t2Claimed, taskStatus.t2Done,
                "已注册 " + taskStatus.t2Days + "/7 天 · 满 7 天可领",
                "达标，点击领取 +1",
                "已领 +1 · 余额 " + bal,
                "领取 +1");

        renderTask(t3Btn, t3Sub, taskStatus.t3Claimed, taskStatus.t3Done,
                "远程 " + formatHours(taskStatus.t3Hours) + "/10 小时",
                "达标，点击领取 +1",
                "已领 +1 · 余额 " + bal,
                "领取 +1");

        if (t4Sub != null) {
            // An empty invite code is shown as a dash so the subtitle still reads correctly.
            String code = TextUtils.isEmpty(taskStatus.inviteCode) ? "—" : taskStatus.inviteCode;
            if (taskStatus.t4Unclaimed > 0) {
                t4Sub.setText("邀请码 " + code + " · 成功邀请 " + taskStatus.t4Valid
                        + " 人 · 待领 " + taskStatus.t4Unclaimed);
            } else {
                t4Sub.setText("邀请码 " + code + " · 成功邀请 " + taskStatus.t4Valid
                        + " 人 · 点击复制链接");
            }
        }
        if (t4Btn != null) {
            // With unclaimed rewards the invite button becomes a claim button with the count;
            // otherwise it stays enabled as a copy-link button.
            if (taskStatus.t4Unclaimed > 0) {
                setBtn(t4Btn, "领取 +" + taskStatus.t4Unclaimed, R.drawable.bg_badge_go, 0xFFFFFFFF, true);
            } else {
                setBtn(t4Btn, "复制链接", R.drawable.bg_button_secondary, getColor(R.color.v7_primary), true);
            }
        }

        renderTask(t6Btn, t6Sub, taskStatus.t6Claimed, taskStatus.t6Done,
                "已邀请 " + taskStatus.t6Members + "/3 位会员",
                "达标，点击领取 +2",
                "已领 +2 · 余额 " + bal,
                "领取 +2");
    }

    /**
     * Picks one of three states: claimed, done but unclaimed, or in progress. Only the done but
     * unclaimed state leaves the button enabled.
     */
    private void renderTask(TextView btn, TextView sub, boolean claimed, boolean done,
                            String prog, String doneText, String doneSub, String goLabel) {
        if (btn == null) return;
        if (claimed) {
            setBtn(btn, "已领", R.drawable.bg_badge_done, getColor(R.color.v7_success), false);
            if (sub != null) sub.setText(doneSub);
        } else if (done) {
            setBtn(btn, goLabel, R.drawable.bg_badge_go, 0xFFFFFFFF, true);
            if (sub != null) sub.setText(doneText);
        } else {
            setBtn(btn, "进行中", R.drawable.bg_badge_wait, getColor(R.color.v7_text2), false);
            if (sub != null) sub.setText(prog);
        }
    }

    /**
     * Disabled buttons are dimmed only slightly to 0.9 alpha, not hidden.
     */
    private void setBtn(TextView btn, String text, int bgRes, int color, boolean enabled) {
        btn.setText(text);
        btn.setBackgroundResource(bgRes);
        btn.setTextColor(color);
        btn.setEnabled(enabled);
        btn.setAlpha(enabled ? 1f : 0.9f);
    }

    /**
     * The unclaimed branch changes only enabled state, alpha and subtitle, not text or background,
     * so an unclaimed row keeps the look set by the layout.
     */
    private void bindClaim(TextView btn, TextView sub, boolean claimed, String idleSub, String claimedSub) {
        if (btn == null) return;
        if (claimed) {
            btn.setText("已领");
            btn.setBackgroundResource(R.drawable.bg_badge_done);
            btn.setTextColor(getColor(R.color.v7_success));
            btn.setEnabled(false);
            btn.setAlpha(0.9f);
            if (sub != null) sub.setText(claimedSub);
        } else {
            btn.setEnabled(true);
            btn.setAlpha(1f);
            if (sub != null) sub.setText(idleSub);
        }
    }
}
