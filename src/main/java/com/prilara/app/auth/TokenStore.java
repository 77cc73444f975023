package com.prilara.app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilara.app.webrtc.WebRTCService;

/** The signed-in user's access and refresh tokens. Signed out: both are null. */
public class TokenStore {

    private static final String PREFS_NAME = "auth_tokens";
    private static final String KEY_ACCESS = "access_token";
    private static final String KEY_REFRESH = "refresh_token";

    private final SharedPreferences prefs;

    public TokenStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        String token = prefs.getString(KEY_ACCESS, null);
        return token == null || token.isEmpty() ? null : token;
    }

    public String getRefreshToken() {
        String token = prefs.getString(KEY_REFRESH, null);
        return token == null || token.isEmpty() ? null : token;
    }

    public void saveTokens(String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_ACCESS, accessToken);
        // A refresh that returns no new refresh token keeps the old one.
        if (refreshToken != null && !refreshToken.isEmpty()) editor.putString(KEY_REFRESH, refreshToken);
        editor.apply();
    }

    /** Signs out; the PC link leaves the account's room. */
    public void clear() {
        prefs.edit().clear().apply();
        WebRTCService link = WebRTCService.getInstanceOrNull();
        if (link != null) link.disconnect();
    }
}
