/*
 * Tracks, per permission, whether the user has ever denied it, in an app-private SharedPreferences
 * file, so later requests can be gated. onRequestResult must be fed the system's result arrays to
 * keep those flags current. mayRequest then combines the live grant state, the stored flag and the
 * platform's rationale check to decide whether asking again is worthwhile.
 */
package com.prilara.app.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 记录权限申请结果，判断在用户操作后是否还应向系统发起权限申请；
 * 若曾被拒绝过且系统不再弹窗，则返回失败，由调用方引导到系统设置。
 */
public final class PermissionGate {

    private static final String PREFS = "permission_gate_prefs";
    /**
     * Each permission gets its own boolean key: "denied_" followed by the full permission string.
     */
    private static final String PREFIX_DENIED = "denied_";

    private PermissionGate() {
    }

    public static boolean isGranted(Context ctx, String permission) {
        // A null context or permission counts as not granted.
        return ctx != null && permission != null
                && ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean wasDenied(Context ctx, String permission) {
        if (ctx == null || permission == null) {
            return false;
        }
        // A permission never recorded reads false, so it counts as not yet denied.
        return prefs(ctx).getBoolean(PREFIX_DENIED + permission, false);
    }

    public static void markDenied(Context ctx, String permission) {
        if (ctx == null || permission == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following wasDenied already sees the change.
        prefs(ctx).edit().putBoolean(PREFIX_DENIED + permission, true).apply();
    }

    public static void clearDenied(Context ctx, String permission) {
        if (ctx == null || permission == null) {
            return;
        }
        prefs(ctx).edit().remove(PREFIX_DENIED + permission).apply();
    }

    /**
     * 在 {@link android.app.Activity#onRequestPermissionsResult} 中调用，记录拒绝过的权限。
     */
    public static void onRequestResult(Context ctx, String[] permissions, int[] grantResults) {
        if (ctx == null || permissions == null || grantResults == null) {
            return;
        }
        // Uses the shorter array length so mismatched arrays never index out of bounds; empty
        // arrays, as after a cancelled request, change nothing.
        int n = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < n; i++) {
            if (permissions[i] == null) {
                continue;
            }
            // A grant clears the flag and any other result sets it, so the flag follows the latest
            // answer for that permission.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                clearDenied(ctx, permissions[i]);
            } else {
                markDenied(ctx, permissions[i]);
            }
        }
    }

    /**
     * 在用户操作后，是否应当向系统发起权限请求。
     * Activity 上下文：可结合 rationale。
     */
    public static boolean mayRequest(Context ctx, String permission) {
        // Order matters: a held permission or one never denied is always requestable. Only after a
        // recorded denial does the rationale check decide, so a permission denied once normally
        // gives true, and one denied with no further prompts gives false.
        if (isGranted(ctx, permission)) {
            return true;
        }
        if (!wasDenied(ctx, permission)) {
            return true;
        }
        // Without an Activity the rationale cannot be asked, so a recorded denial from any other
        // context yields false.
        if (ctx instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, permission);
        }
        return false;
    }

    public static boolean mayRequest(Fragment fragment, String permission) {
        // Same decision as the Context variant, but the rationale comes from the fragment; a null
        // fragment, or one whose getContext is null because it is not attached, yields false.
        if (fragment == null) {
            return false;
        }
        Context c = fragment.getContext();
        if (c == null) {
            return false;
        }
        if (isGranted(c, permission)) {
            return true;
        }
        if (!wasDenied(c, permission)) {
            return true;
        }
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    private static SharedPreferences prefs(Context ctx) {
        // Always goes through the application context, so every caller reads and writes the same
        // file whatever Context it passes.
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
