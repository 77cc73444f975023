/*
 * Keeps a trial-voucher balance and a newbie-pack flag in one private SharedPreferences file,
 * which every method reaches through the application context. Local spends and legacy adds read
 * the stored count, adjust it and write it back. Server sync and grant calls run on a new thread,
 * and a non-negative balance from the server overwrites the local one and stamps the sync time.
 * The async methods run the optional callback on their early exits and in a finally block.
 */
package com.prilara.app.ui.mall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;

public final class TrialVoucherStore {
    private static final String PREF = "trial_voucher_v1";
    private static final String KEY_BAL = "balance";
    private static final String KEY_NEWBIE = "newbie_claimed";
    /**
     * Written only by applyServerBalance, as epoch milliseconds.
     */
    private static final String KEY_SERVER_SYNCED = "server_synced_at";

    private TrialVoucherStore() {}

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static int getBalance(Context c) {
        // A missing key reads as 0, and any negative stored value is reported as 0.
        return Math.max(0, prefs(c).getInt(KEY_BAL, 0));
    }

    public static boolean isNewbieClaimed(Context c) {
        return prefs(c).getBoolean(KEY_NEWBIE, false);
    }

    /** 领取一次新人大礼包（仅本地标记）。 */
    public static boolean claimNewbiePack(Context c) {
        // Repeat claims return false without writing, so the caller can grant the pack only on a
        // true result.
        if (isNewbieClaimed(c)) return false;
        prefs(c).edit().putBoolean(KEY_NEWBIE, true).apply();
        return true;
    }

    /** 已登录时改由服务端发放，否则累加到本地余额。 */
    @Deprecated
    public static void add(Context c, int delta) {
        if (delta <= 0) return;
        // With a token present, the delta goes to the server, and the local balance changes only
        // when the server's reply overwrites it.
        if (!TextUtils.isEmpty(new TokenStore(c).getAccessToken())) {
            grantOnServerAsync(c, delta, "legacy_local_add", null);
            return;
        }
        SharedPreferences p = prefs(c);
        int cur = Math.max(0, p.getInt(KEY_BAL, 0));
        // Example: stored 3 plus delta 2 writes 5.
        p.edit().putInt(KEY_BAL, cur + delta).apply();
    }

    /** 等同于 {@link #applyServerBalance}。 */
    public static void mergeServerBalance(Context c, int serverBalance) {
        applyServerBalance(c, serverBalance);
    }

    /** 仅采用服务端返回的余额，不与本地相加。 */
    public static void applyServerBalance(Context c, int serverBalance) {
        // A negative value is treated as no answer, leaving both the balance and the sync time
        // unchanged.
        if (serverBalance < 0) return;
        prefs(c).edit()
                .putInt(KEY_BAL, Math.max(0, serverBalance))
                .putLong(KEY_SERVER_SYNCED, System.currentTimeMillis())
                .apply();
    }

    public static void setBalance(Context c, int balance) {
        prefs(c).edit().putInt(KEY_BAL, Math.max(0, balance)).apply();
    }

    public static boolean consume(Context c, int amount) {
        // Zero or negative amounts succeed without touching the balance.
        if (amount <= 0) return true;
        SharedPreferences p = prefs(c);
        int cur = Math.max(0, p.getInt(KEY_BAL, 0));
        // Example: a balance of 1 against an amount of 2 returns false and keeps 1.
        if (cur < amount) return false;
        p.edit().putInt(KEY_BAL, cur - amount).apply();
        return true;
    }

    public static void syncFromServerAsync(Context c, String webOrigin, String token) {
        syncFromServerAsync(c, webOrigin, token, null);
    }

    public static void syncFromServerAsync(Context c, String webOrigin, String token,
                                           Runnable onDone) {
        if (c == null || TextUtils.isEmpty(token)) {
            if (onDone != null) onDone.run();
            return;
        }
        // The thread keeps only the application context, not the caller's context.
        Context app = c.getApplicationContext();
        new Thread(() -> {
            try {
                int bal = GameStoreClient.fetchTrialVoucherBalance(webOrigin, token);
                // On a negative result or an exception the local balance stays as it was, and
                // onDone still runs on this background thread.
                if (bal >= 0) applyServerBalance(app, bal);
            } catch (Exception ignored) {
            } finally {
                if (onDone != null) onDone.run();
            }
        }).start();
    }

    public static void grantOnServerAsync(Context c, int amount, String reason,
                                          Runnable onDone) {
        if (c == null || amount <= 0) {
            if (onDone != null) onDone.run();
            return;
        }
        Context app = c.getApplicationContext();
        // The token and origin are read on the caller's thread before the worker starts.
        String token = new TokenStore(app).getAccessToken();
        String origin = ApiConfig.getWebOrigin(app);
        if (TextUtils.isEmpty(token)) {
            if (onDone != null) onDone.run();
            return;
        }
        new Thread(() -> {
            try {
                int bal = GameStoreClient.grantTrialVoucherRemote(origin, token, amount, reason);
                if (bal >= 0) applyServerBalance(app, bal);
            } catch (Exception ignored) {
            } finally {
                if (onDone != null) onDone.run();
            }
        }).start();
    }

    public static int costForHours(int hours) {
        // Example: 8 or more hours costs 2, while 7, 0 or a negative count costs 1.
        return hours >= 8 ? 2 : 1;
    }
}
