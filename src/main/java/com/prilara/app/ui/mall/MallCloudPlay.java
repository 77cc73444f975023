/*
 * Checks that an access token is stored, then on a background thread checks the cloud-time wallet,
 * asks the backend to enqueue a cloud machine, and, if the request was only queued with a ticket,
 * polls that ticket for a session id. The worker collects a session id or an error message and
 * hands both to the UI thread. There it either shows the error as a toast or opens the rented
 * cloud session, passing along the caller's game extras.
 */
package com.prilara.app.ui.mall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;

/** 游戏内申请云电脑并打开云端串流会话 */
public final class MallCloudPlay {

    private MallCloudPlay() {}

    /**
     * Returns at once; all network work runs on a new plain thread. It does nothing if the
     * activity is null or finishing, and shows a login toast when no token is stored.
     */
    public static void launch(Activity activity, Bundle gameExtras) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TokenStore tokenStore = new TokenStore(activity);
        String accessToken = tokenStore.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, "正在分配云电脑…", Toast.LENGTH_SHORT).show();
        // Resolved before the thread starts, so the worker only captures the resulting string.
        final String backendUrl = RemotePlayActivity.resolveBackendBase(activity.getApplicationContext());
        new Thread(() -> {
            String sessionId = null;
            boolean assigned = false;
            String err = null;
            try {
                RemotePlayCloudClient.WalletInfo beforeWallet =
                        RemotePlayCloudClient.fetchWallet(backendUrl, accessToken);
                // A null wallet skips this check and goes on to enqueue. Only a known balance
                // under 60 seconds stops here: 59 fails and 60 passes.
                if (beforeWallet != null && beforeWallet.effectiveSeconds < 60L) {
                    err = "云电脑时长不足，请先充值酱币";
                } else {
                    RemotePlayCloudClient.HttpOutcome<RemotePlayCloudClient.QueueResult> out =
                            RemotePlayCloudClient.enqueueCloud(backendUrl, accessToken, "tier_1060", "ai", null);
                    // A null outcome, a non-ok outcome and missing data all count as failure. The
                    // server's message is used when it is non-empty.
                    if (out == null || !out.ok || out.data == null) {
                        err = (out != null && !TextUtils.isEmpty(out.errorMessage)) ? out.errorMessage : "分配云电脑失败";
                    } else if (RemotePlayCloudClient.isSandboxMachineLabel(out.data.machineLabel)
                            && TextUtils.isEmpty(out.data.sessionId)) {
                        // A sandbox-labelled machine is refused only when no session id came with
                        // it. With a session id it falls through to the normal path.
                        err = "当前仅测试节点空闲，请稍后再试";
                    } else {
                        sessionId = out.data.sessionId;
                        // Polling happens only when there is no direct session id, the queued flag
                        // is set and a ticket is present.
                        if (TextUtils.isEmpty(sessionId) && out.data.queued && !TextUtils.isEmpty(out.data.queueTicket)) {
                            sessionId = waitTicket(activity, backendUrl, accessToken, out.data.queueTicket);
                            if (TextUtils.isEmpty(sessionId)) {
                                err = "排队未分配到云电脑，请稍后重试";
                            }
                        }
                        if (!TextUtils.isEmpty(sessionId)) {
                            assigned = true;
                        } else if (err == null) {
                            err = "未分配到云电脑";
                        }
                    }
                }
            } catch (Exception e) {
                err = e.getMessage() != null ? e.getMessage() : "网络错误";
            }
            // The lambda needs effectively final copies of the worker's results.
            final String finalErr = err;
            final String finalSessionId = sessionId;
            final boolean finalAssigned = assigned;
            activity.runOnUiThread(() -> {
                // The activity may have finished while the network calls ran.
                if (activity.isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(finalErr) || TextUtils.isEmpty(finalSessionId)) {
                    Toast.makeText(activity, finalErr != null ? finalErr : "未分配到云电脑", Toast.LENGTH_LONG).show();
                    return;
                }
                // finalAssigned is always true here, because it is set exactly when the session id
                // is non-empty.
                RemotePlayActivity.openRentCloudSession(activity, finalSessionId, finalAssigned, false, gameExtras);
            });
        }).start();
    }

    /**
     * Blocks the worker thread, polling every 1.5 s for up to 90 s (about 60 polls). Returns null
     * on deadline, when the activity finishes, on a 403 or 404, or on any exception.
     */
    private static String waitTicket(Activity activity, String backendBase, String accessToken, String ticket) {
        long deadline = System.currentTimeMillis() + 90_000L;
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()) {
            try {
                // The sleep comes first, so the first poll is sent 1.5 s after the enqueue.
                Thread.sleep(1500);
                RemotePlayCloudClient.HttpOutcome<RemotePlayCloudClient.QueueResult> poll =
                        RemotePlayCloudClient.pollQueueTicket(backendBase, accessToken, ticket);
                if (poll != null && poll.ok && poll.data != null && !TextUtils.isEmpty(poll.data.sessionId)) {
                    return poll.data.sessionId;
                }
                // Other failed responses, such as a 500, keep polling until the deadline.
                if (poll != null && !poll.ok && (poll.status == 403 || poll.status == 404)) {
                    break;
                }
            } catch (Exception ignored) {
                break;
            }
        }
        return null;
    }
}
