/*
 * Shows an app logo in one of two views. If the logo is a data:image URL that decodes, the
 * ImageView shows the bitmap; otherwise the TextView shows short text or a fallback emoji. When a
 * bitmap is shown the text view is hidden, and on the text path the image view is hidden; either
 * view may be null.
 */
package com.prilara.app.ui.games;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Renders an app logo either as a data-URL image or as short text (emoji). */
public final class AppLogoBinder {

    private AppLogoBinder() {}

    public static void bind(TextView logoText, ImageView logoImage, String logo, String fallbackEmoji) {
        // An empty fallback is replaced with a box emoji, so the text path always has something to
        // show.
        String fb = TextUtils.isEmpty(fallbackEmoji) ? "📦" : fallbackEmoji;
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(logo) && logo.startsWith("data:image")) {
            bmp = decodeDataUrl(logo);
        }
        if (bmp != null && logoImage != null) {
            logoImage.setImageBitmap(bmp);
            logoImage.setVisibility(View.VISIBLE);
            if (logoText != null) logoText.setVisibility(View.GONE);
            return;
        }
        if (logoImage != null) logoImage.setVisibility(View.GONE);
        if (logoText != null) {
            logoText.setVisibility(View.VISIBLE);
            // Any other data: value, including an image that failed to decode, falls back to the
            // emoji. So does text longer than 8 chars, such as a 12-character name.
            String t = TextUtils.isEmpty(logo) || logo.startsWith("data:") ? fb : logo;
            if (t.length() > 8) t = fb;
            logoText.setText(t);
        }
    }

    private static Bitmap decodeDataUrl(String dataUrl) {
        try {
            int comma = dataUrl.indexOf(',');
            // A comma with at least one character after it is required; "data:image/png;base64,"
            // yields null.
            if (comma < 0 || comma >= dataUrl.length() - 1) return null;
            byte[] raw = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
            if (raw == null || raw.length == 0) return null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(raw, 0, raw.length, o);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
