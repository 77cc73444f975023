/*
 * Stores a single SharedPreferences flag recording that the user accepted the privacy policy; it
 * can be read and set but is never cleared by this class.
 */
package com.prilara.app.privacy;

import android.content.Context;

/** 记录用户是否已确认同意隐私政策。 */
public final class PrivacyConsent {

    /**
     * Public so other code can read the same file and key directly.
     */
    public static final String PREFS_NAME = "privacy_prefs";
    public static final String KEY_AGREED = "first_run_privacy_agreed";

    private PrivacyConsent() {
    }

    public static boolean hasAgreed(Context context) {
        // A null context is treated as not agreed.
        if (context == null) {
            return false;
        }
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context) {
        if (context == null) {
            return;
        }
        // Only ever writes true; apply persists in the background, while later hasAgreed calls see
        // the value at once.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_AGREED, true)
                .apply();
    }
}
