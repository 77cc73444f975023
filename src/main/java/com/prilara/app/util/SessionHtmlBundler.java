/*
 * Inlines the stylesheets and scripts that a session HTML document references by relative path,
 * fetching each file's text from the session preview endpoint. bundleSessionHtmlAssets first
 * checks for external CSS or JS references. It resolves each href against the HTML file's own
 * directory with resolveSessionAssetRel and downloads the text through fetchSessionFileText, which
 * builds the path with encodeWorkspaceFilePath. It then swaps the original tag for an inline style
 * block or a script from SessionHtmlFinalizer. Absolute, protocol-relative and data URLs stay
 * untouched, and an asset that fails to download keeps its original tag. The bundled result goes
 * through SessionHtmlFinalizer.sanitizeHtmlGameDocument.
 */
package com.prilara.app.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将会话 HTML 引用的相对路径 assets（如 ./app.js、./app.css）拉取并内联。
 */
public final class SessionHtmlBundler {

    private static final String TAG = "SessionHtmlBundler";

    /**
     * Captures whole link tags, so rel and href can be checked inside each tag regardless of
     * attribute order.
     */
    private static final Pattern LINK_TAG =
            Pattern.compile("<link\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches only script tags that have a src attribute and are followed directly by an empty
     * closing tag (whitespace allowed); group 1 is the src value.
     */
    private static final Pattern SCRIPT_SRC =
            Pattern.compile("<script\\b[^>]*src=[\"']([^\"']+)[\"'][^>]*>\\s*</script>",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Requires start or whitespace before href, so attributes such as data-href are not taken.
     */
    private static final Pattern HREF_IN_LINK =
            Pattern.compile("(?:^|\\s)href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * A script counts as real inline code only when its body has at least 40 characters.
     */
    private static final Pattern INLINE_SCRIPT =
            Pattern.compile("<script(?:\\s[^>]*)?>[\\s\\S]{40,}</script>", Pattern.CASE_INSENSITIVE);
    /**
     * Only a src ending exactly in .js matches; a query after the extension, as in app.js?v=2,
     * does not.
     */
    private static final Pattern EXT_SCRIPT =
            Pattern.compile("<script[^>]+src=[\"'][^\"']+\\.js[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXT_CSS =
            Pattern.compile("<link[^>]+href=[\"'][^\"']+\\.css[\"']", Pattern.CASE_INSENSITIVE);

    private SessionHtmlBundler() {
    }

    /** relPath 如 auth/app.js，每段 URL 编码。 */
    @NonNull
    public static String encodeWorkspaceFilePath(@Nullable String rel) {
        // Backslashes become slashes, leading slashes are dropped and empty segments are skipped.
        // For example, "/a//b c.js" becomes "a/b%20c.js".
        if (TextUtils.isEmpty(rel)) return "";
        String norm = rel.replace('\\', '/').trim();
        while (norm.startsWith("/")) {
            norm = norm.substring(1);
        }
        String[] parts = norm.split("/");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append('/');
            try {
                // URLEncoder uses form encoding, which writes a space as "+"; in a URL path that
                // would stay a literal plus, so it is turned into %20.
                String seg = URLEncoder.encode(part, "UTF-8").replace("+", "%20");
                sb.append(seg);
            } catch (Exception e) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static boolean needsAssetBundling(@Nullable String html) {
        if (TextUtils.isEmpty(html)) return false;
        String h = html.trim();
        // Text shorter than 20 characters after trimming is never bundled.
        if (h.length() < 20) return false;
        boolean hasExtScript = EXT_SCRIPT.matcher(h).find();
        boolean hasInline = INLINE_SCRIPT.matcher(h).find();
        boolean hasExtCss = EXT_CSS.matcher(h).find();
        // An external script triggers bundling only when no substantial inline script exists.
        // External CSS alone triggers it only for documents under 12000 characters that also lack
        // inline script.
        if (hasExtScript && !hasInline) return true;
        if (hasExtCss && h.length() < 12000 && !hasInline) return true;
        return false;
    }

    /**
     * GET /v1/agent-market/sessions/{sid}/files/{relPath}/preview
     *
     * @return 文件文本；失败返回 null
     */
    @Nullable
    public static String fetchSessionFileText(
            @Nullable String baseUrl,
            @Nullable String sessionId,
            @Nullable String token,
            @Nullable String relPath) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(relPath)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String encoded = encodeWorkspaceFilePath(relPath);
            if (TextUtils.isEmpty(encoded)) return null;
            // Drops one trailing slash so the joined path has no double slash.
            String trimmed = baseUrl.endsWith("/")
                    ? baseUrl.substring(0, baseUrl.length() - 1)
                    : baseUrl;
            // Produces base/v1/agent-market/sessions/<encoded sid>/files/<encoded
            // rel>/preview?t=<ms>. The millisecond value makes every request URL differ.
            URL u = new URL(
                    trimmed
                            + "/v1/agent-market/sessions/"
                            + URLEncoder.encode(sessionId, "UTF-8")
                            + "/files/"
                            + encoded
                            + "/preview?t="
                            + System.currentTimeMillis());
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = conn.getResponseCode();
            // Only status 200 is accepted; every other code, including other 2xx codes, returns
            // null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null || code != 200) return null;
            String body = readStream(in);
            // Bodies shorter than 8 characters are treated as failures.
            if (TextUtils.isEmpty(body) || body.length() < 8) return null;
            String low = body.toLowerCase(Locale.ROOT);
            // A 200 body containing any of these error phrases, in any case, is rejected as well.
            if (low.contains("internal server error") || low.contains("404 not found")
                    || low.contains("502 bad gateway")) {
                return null;
            }
            return body;
        } catch (Exception e) {
            // Every exception is logged and mapped to null; the finally block disconnects in all
            // cases.
            Log.w(TAG, "fetchSessionFileText failed rel=" + relPath, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 内联会话内相对路径 CSS/JS。
     *
     * @param htmlFilePath 当前 HTML 在会话内路径（用于解析 ./app.js）
     */
    @NonNull
    public static String bundleSessionHtmlAssets(
            @Nullable String html,
            @Nullable String htmlFilePath,
            @Nullable String baseUrl,
            @Nullable String sessionId,
            @Nullable String token) {
        // A null html yields an empty string; an empty session id returns the html unchanged,
        // since nothing can be fetched.
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(sessionId)) {
            return html == null ? "" : html;
        }
        // Continues whenever any external .css or .js reference is present, even if
        // needsAssetBundling answered no.
        if (!needsAssetBundling(html) && !EXT_CSS.matcher(html).find()
                && !EXT_SCRIPT.matcher(html).find()) {
            return html;
        }
        String htmlRel = htmlFilePath != null ? htmlFilePath.replace('\\', '/') : "";
        String out = html;

        // Tags are collected before any replacement because replacing text while the matcher still
        // scans it would invalidate its positions.
        Matcher linkMatcher = LINK_TAG.matcher(out);
        List<String> links = new ArrayList<>();
        while (linkMatcher.find()) {
            links.add(linkMatcher.group());
        }
        for (String tag : links) {
            // Only stylesheet links are inlined; icons and other link types are skipped.
            if (!Pattern.compile("rel=[\"']stylesheet[\"']", Pattern.CASE_INSENSITIVE)
                    .matcher(tag)
                    .find()) {
                continue;
            }
            Matcher hm = HREF_IN_LINK.matcher(tag);
            if (!hm.find()) continue;
            String hrefRaw = hm.group(1);
            String rel = resolveSessionAssetRel(htmlRel, hrefRaw);
            if (TextUtils.isEmpty(rel)) continue;
            String css = fetchSessionFileText(baseUrl, sessionId, token, rel);
            if (TextUtils.isEmpty(css)) continue;
            // String.replace swaps every identical copy of this tag text, so duplicate links are
            // all inlined by the first successful fetch.
            out = out.replace(tag, "<style>\n" + css + "\n</style>");
            Log.d(TAG, "inlined css: " + rel);
        }

        // Scans the text after CSS inlining, so script tags come from the already updated
        // document.
        Matcher scriptMatcher = SCRIPT_SRC.matcher(out);
        List<String[]> scripts = new ArrayList<>();
        while (scriptMatcher.find()) {
            scripts.add(new String[] {scriptMatcher.group(), scriptMatcher.group(1)});
        }
        for (String[] pair : scripts) {
            String tag = pair[0];
            String hrefRaw = pair[1];
            String rel = resolveSessionAssetRel(htmlRel, hrefRaw);
            if (TextUtils.isEmpty(rel)) continue;
            String js = fetchSessionFileText(baseUrl, sessionId, token, rel);
            if (TextUtils.isEmpty(js)) continue;
            out = out.replace(tag, SessionHtmlFinalizer.wrapInlineScript(js));
            Log.d(TAG, "inlined js: " + rel);
        }

        return SessionHtmlFinalizer.sanitizeHtmlGameDocument(out);
    }

    @NonNull
    static String resolveSessionAssetRel(@Nullable String htmlFilePath, @Nullable String hrefRaw) {
        // Drops the fragment, then the query. For example, "./app.js?v=2#x" with htmlFilePath
        // "game/index.html" resolves to "game/app.js".
        String href = hrefRaw != null ? hrefRaw.trim() : "";
        int hash = href.indexOf('#');
        if (hash >= 0) href = href.substring(0, hash);
        int q = href.indexOf('?');
        if (q >= 0) href = href.substring(0, q);
        if (href.isEmpty()) return "";
        String low = href.toLowerCase(Locale.ROOT);
        // An empty result tells the caller to leave the tag alone.
        if (low.startsWith("http://") || low.startsWith("https://")
                || low.startsWith("//") || low.startsWith("data:")) {
            return "";
        }
        if (href.startsWith("./")) {
            href = href.substring(2);
        }
        String dir = htmlFilePath != null ? htmlFilePath.replace('\\', '/') : "";
        if (dir.contains("/")) {
            // Strips the last segment: "a/b/index.html" gives "a/b"; a path without a slash gives
            // the session root.
            dir = dir.replaceAll("/[^/]+$", "");
        } else {
            dir = "";
        }
        // A leading slash means the session root, ignoring the HTML directory: "/css/x.css"
        // becomes "css/x.css". ".." segments are kept as written, so "../x.js" under "a" becomes
        // "a/../x.js".
        if (href.startsWith("/")) {
            return href.replaceFirst("^/", "");
        }
        if (!dir.isEmpty()) {
            return dir + "/" + href;
        }
        return href;
    }

    @NonNull
    private static String readStream(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads until the end of the stream, then decodes all bytes at once as UTF-8, so
        // multi-byte characters split across buffers stay intact.
        while ((n = in.read(buf)) >= 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
