/*
 * Turns generated HTML and JavaScript into one self-contained document for an Android WebView
 * preview. prepareForAndroidWebView first completes the markup with ensureViewableHtmlDocument
 * (wrapping bare JS or body fragments, closing tags, adding a DOCTYPE). finalizeHtmlDocument then
 * sanitizes it: it removes duplicate script blocks, restores template literals that lost their
 * backticks, strips external scripts and stylesheets, and closes body and html. If no game-logic
 * script remains, it injects the best-scoring JS block from the second input, and it ends with
 * adaptForMobilePreview, which adds a viewport, a fit stylesheet and a scaling and touch script.
 * The only shared state is the static precompiled patterns.
 */
package com.prilara.app.util;

import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会话页预览前对 HTML 做补全、清理与移动端适配。
 */
public final class SessionHtmlFinalizer {

    /**
     * Group 1 holds the attributes and group 2 the body; the lazy body means each match ends at
     * the first closing script tag that follows.
     */
    private static final Pattern SCRIPT_BLOCK = Pattern.compile(
            "<script(\\s[^>]*)?>([\\s\\S]*?)</script>", Pattern.CASE_INSENSITIVE
    );
    /**
     * Group 1 is the language tag on the opening fence line and group 2 the code up to the next
     * triple backtick; an untagged fence gives an empty group 1.
     */
    private static final Pattern FENCE_JS = Pattern.compile(
            "```([^\\n`]*)\\n([\\s\\S]*?)```", Pattern.CASE_INSENSITIVE
    );

    // 外部资源模式
    private static final Pattern EXT_SCRIPT_TAG = Pattern.compile(
            "<script\\b[^>]*\\ssrc=[\"\'][^\"\']+[\"\'][^>]*>\\s*</script>", Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches only when rel="stylesheet" comes before href, whatever the URL; local stylesheet
     * links are removed too.
     */
    private static final Pattern EXT_LINK_CSS = Pattern.compile(
            "<link\\b[^>]*\\srel=[\"\']stylesheet[\"\'][^>]*\\shref=[\"\'][^\"\']+[\"\'][^>]*/?>", Pattern.CASE_INSENSITIVE
    );
    /**
     * Allows spaces around "=" and also matches an opening tag with no directly following close,
     * so src tags missed by EXT_SCRIPT_TAG are still removed.
     */
    private static final Pattern EXT_SCRIPT_ANY_SRC = Pattern.compile(
            "<script\\b[^>]*\\ssrc\\s*=\\s*[\"\'][^\"\']+[\"\'][^>]*/?\\s*(?:></script>|>)", Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches any link, whatever its rel, whose href is absolute http(s) or protocol-relative
     * ("//host/...").
     */
    private static final Pattern EXT_LINK_HREF = Pattern.compile(
            "<link\\b[^>]*\\shref\\s*=\\s*[\"\'](?:https?:)?//[^\"\']+[\"\'][^>]*/?>", Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches every viewport meta tag, whatever its content, so all of them are rewritten at once.
     */
    private static final Pattern WEAK_VIEWPORT = Pattern.compile(
            "<meta\\b[^>]*name=[\"']viewport[\"'][^>]*>", Pattern.CASE_INSENSITIVE
    );

    /**
     * Static helpers only; no instances.
     */
    private SessionHtmlFinalizer() {}

    /**
     * Completion must run before finalizing so that sanitizing and script injection see a full
     * document with body and html tags to anchor on.
     */
    public static String prepareForAndroidWebView(String artifactHtml, String artifactJs) {
        String merged = ensureViewableHtmlDocument(artifactHtml);
        return finalizeHtmlDocument(merged, artifactJs);
    }

    /**
     * 把只有 JS、被截断或精简的 HTML 补成可显示的完整文档：JS 套壳、闭合标签、补 DOCTYPE。
     */
    public static String ensureViewableHtmlDocument(String artifactHtml) {
        // Null and empty input are returned unchanged; every later check uses the trimmed text.
        if (TextUtils.isEmpty(artifactHtml)) return artifactHtml;
        String a = artifactHtml.trim();
        // Locale.ROOT keeps tag matching independent of the device locale (for example, Turkish
        // dotted and dotless i).
        String lower = a.toLowerCase(Locale.ROOT);

        // 只有 JS，没有 HTML 标签 → 套壳
        boolean jsOnly = !lower.contains("<html") && !lower.contains("<!doctype")
                && !lower.contains("<div") && !lower.contains("<canvas") && !lower.contains("<body")
                && (lower.contains("function ") || lower.contains("const ") || lower.contains("let "))
                && (lower.contains("getelementbyid") || lower.contains("getcontext")
                || lower.contains("addeventlistener") || lower.contains("requestanimationframe")
                || lower.contains("initgame") || lower.contains("canconnect"))
                && a.length() >= 80;
        // Counts as bare JS only when there are no html, doctype, div, canvas or body tags, at
        // least one declaration keyword and one DOM or game API keyword, and the trimmed text is
        // at least 80 characters. For example, 120 characters with "const" and
        // "getElementById('board')" qualify.
        if (jsOnly) {
            String mount = "<div id=\"game\"></div>";
            // The mount is chosen in order board, grid, canvas, then default div, so a script
            // mentioning both "#board" and "canvas" gets the board div.
            if (lower.contains("getelementbyid('board')") || lower.contains("getelementbyid(\"board\")")
                    || lower.contains("#board")) {
                mount = "<div id=\"board\"></div>";
            } else if (lower.contains("getelementbyid('grid')") || lower.contains("getelementbyid(\"grid\")")
                    || lower.contains("#grid")) {
                mount = "<div id=\"grid\"></div>";
            } else if (lower.contains("canvas") || lower.contains("getcontext")) {
                mount = "<canvas id=\"game\" width=\"480\" height=\"640\"></canvas>";
            }
            // The mount element comes before the script, so lookups by id find it when the script
            // runs at parse time.
            return "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\">"
                    + "<title>游伴酱</title><style>"
                    + "html,body{margin:0;padding:0;background:#0d0d12;color:#eee;font-family:system-ui,sans-serif}"
                    + "#game,#board,#grid,canvas{display:block;margin:12px auto;max-width:100%}"
                    + "</style></head><body>"
                    + mount
                    + "\n<script>\n" + a + "\n</script>\n"
                    + "</body></html>";
        }

        // 含 html 根元素或 DOCTYPE：补齐闭合标签与 DOCTYPE
        if (lower.contains("<html") || lower.contains("<!doctype")) {
            // Only the missing closing tags are appended; existing content is kept as is. For
            // example, "<html><body><p>hi" becomes "<!DOCTYPE
            // html>\n<html><body><p>hi\n</body>\n</html>".
            String out = a;
            if (lower.contains("<body") && !lower.contains("</body>")) {
                out += "\n</body>";
            }
            if ((lower.contains("<html") || lower.contains("<!doctype")) && !out.toLowerCase(Locale.ROOT).contains("</html>")) {
                out += "\n</html>";
            }
            // Checked on out, not lower, because out may have grown; a document that had only
            // <html> gets the DOCTYPE prepended.
            if (!out.toLowerCase(Locale.ROOT).contains("<!doctype")) {
                out = "<!DOCTYPE html>\n" + out;
            }
            return out;
        }

        // 只有 body 内容碎片（div/canvas/style）无 html 壳
        if (lower.contains("<div") || lower.contains("<canvas") || lower.contains("<section")
                || lower.contains("<style") || lower.contains("<script") || lower.contains("<video")) {
            // Fragments that contain script or style tags also land here and are placed in the new
            // body as they are.
            return "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\">"
                    + "<title>游伴酱</title></head><body>\n"
                    + a + "\n</body></html>";
        }

        // Plain text with none of these markers is returned trimmed and otherwise untouched.
        return a;
    }

    /**
     * Enables JS, file and content access, and DOM storage, and turns on wide viewport with
     * overview mode. Zoom controls are hidden, media may play without a tap, and text zoom is
     * fixed at 100% so the system font size does not enlarge the page's fixed pixel layouts.
     */
    public static void applyWebViewHtmlSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setTextZoom(100);
    }

    public static String finalizeHtmlDocument(String artifactHtml, String artifactJs) {
        // Sanitizing already runs adaptForMobilePreview, so doc now contains the injected
        // prilara-mobile-scale script.
        String doc = sanitizeHtmlGameDocument(artifactHtml);
        // 优先用代码块里最完整的游戏脚本
        String bestJs = extractBestJsBlock(artifactJs);
        // That injected script is removed before the check because it contains addEventListener
        // and would otherwise always count as game logic. JS is injected only when the page has
        // none, a candidate block exists, and the candidate has no signs of broken template
        // literals.
        boolean needInject = !hasGameLogicScript(doc.replaceAll(
                "(?is)<script\\s+id=[\"']prilara-mobile-scale[\"']>[\\s\\S]*?</script>", ""))
                && !TextUtils.isEmpty(bestJs)
                && !hasBrokenTemplateLiterals(bestJs);
        if (needInject) {
            String scriptTag = wrapInlineScript(bestJs);
            // The script goes before the first </body>, else before the first </html>, else at the
            // end with both closing tags added; quoteReplacement keeps any "$" or "\" in the JS
            // literal.
            if (doc.toLowerCase(Locale.ROOT).contains("</body>")) {
                doc = doc.replaceFirst("(?i)</body>", Matcher.quoteReplacement(scriptTag + "\n</body>"));
            } else if (doc.toLowerCase(Locale.ROOT).contains("</html>")) {
                doc = doc.replaceFirst("(?i)</html>", Matcher.quoteReplacement(scriptTag + "\n</html>"));
            } else {
                doc = doc + "\n" + scriptTag + "\n</body>\n</html>";
            }
        }
        // The result goes through sanitize a second time, which runs adaptForMobilePreview, and
        // then adaptForMobilePreview runs again. Each run strips the prilara-mobile-fit and
        // prilara-mobile-scale blocks by id before adding them. This keeps one copy of each, so the
        // ids in the injected markup must match the removal patterns.
        return adaptForMobilePreview(sanitizeHtmlGameDocument(doc));
    }

    public static String sanitizeHtmlGameDocument(String html) {
        // Null becomes "" and empty stays empty, so callers never get null back.
        if (TextUtils.isEmpty(html)) return html == null ? "" : html;
        String out = html.trim();
        // Deduplication runs before the template repair, so duplicates are compared on their text
        // as received.
        out = dedupeScriptBlocks(out);
        out = repairStrippedTemplateLiterals(out);
        out = stripRemainingExternalAssets(out);

        String lower = out.toLowerCase(Locale.ROOT);
        // lower is taken after the external assets are stripped, so the closing-tag checks see the
        // final text.
        if (lower.contains("<body") && !lower.contains("</body>")) {
            out += "\n</body>";
        }
        if ((lower.contains("<html") || lower.contains("<!doctype"))
                && !out.toLowerCase(Locale.ROOT).contains("</html>")) {
            out += "\n</html>";
        }
        return adaptForMobilePreview(out);
    }

    /**
     * 注入移动端 viewport、适配样式以及整体缩放与触摸转鼠标事件的脚本。
     */
    public static String adaptForMobilePreview(String html) {
        // Null becomes "" and empty stays empty.
        if (TextUtils.isEmpty(html)) return html == null ? "" : html;
        String out = html;
        String lower = out.toLowerCase(Locale.ROOT);

        // Any occurrence of "viewport", even inside script text, counts as having one. Otherwise a
        // meta tag goes after <head ...>, or in a new head after <html ...>, or the whole input is
        // wrapped in a new document with the content as its body.
        if (!lower.contains("viewport")) {
            if (lower.contains("<head")) {
                out = out.replaceFirst("(?i)<head([^>]*)>",
                        "<head$1><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\">");
            } else if (lower.contains("<html")) {
                out = out.replaceFirst("(?i)<html([^>]*)>",
                        "<html$1><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\"></head>");
            } else {
                out = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\"></head><body>"
                        + out + "</body></html>";
            }
        } else if (!lower.contains("width=device-width")) {
            // A viewport exists but without width=device-width, so every viewport meta is replaced
            // with the standard one.
            out = WEAK_VIEWPORT.matcher(out)
                    .replaceAll("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\">");
        }

        // 移除已注入过的预览块，避免重复
        if (out.contains("prilara-mobile-fit")) {
            // Both injected blocks are removed whenever the style id is present; each run adds
            // both together, so that id stands for the pair and re-running never stacks copies.
            out = out.replaceAll("(?is)<style\\s+id=[\"']prilara-mobile-fit[\"']>[\\s\\S]*?</style>", "");
            out = out.replaceAll("(?is)<script\\s+id=[\"']prilara-mobile-scale[\"']>[\\s\\S]*?</script>", "");
        }

        // The body becomes a non-scrolling flex column filling the viewport, and common game
        // containers are centered and capped at the viewport width. Guide-like text is set to 11px
        // with a 1.35 line height, so the 3.2em cap shows about 2.4 lines.
        String style = "<style id=\"prilara-mobile-fit\">"
                + "html,body{margin:0;padding:0;width:100%;height:100%;height:100dvh;max-width:100vw;overflow:hidden!important;"
                + "background:#0d0d12;color:#eee;-webkit-text-size-adjust:100%;touch-action:manipulation;}"
                + "body{display:flex;flex-direction:column;align-items:stretch;}"
                + "#prilara-fit-root{width:100%;transform-origin:top center;flex:0 0 auto;}"
                + "#game,#board,#grid,#app,#gameContainer,#game-container,.game-container,.game-wrapper,.container,.wrapper,main{"
                + "max-width:100vw!important;box-sizing:border-box;margin:0 auto!important;}"
                + "canvas{display:block!important;margin:0 auto!important;max-width:100%!important;touch-action:none;}"
                + "button,input,select{font-size:16px!important;min-height:40px;touch-action:manipulation;}"
                + "h1,h2,.title{font-size:1.05rem!important;margin:4px 0!important;}"
                + "p,li," + ".guide,.help,.howto,.instructions,.desc,[class*=\"guide\"],[class*=\"help\"],[class*=\"howto\"],[id*=\"guide\"]{font-size:11px!important;"
                + "line-height:1.35;max-height:3.2em;overflow:hidden;}"
                + "</style>";

        // At runtime the script moves all body children into one #prilara-fit-root wrapper and
        // hides short guide blocks. It shrinks canvases to at most 92% of the width and 52% of the
        // height, never enlarging them: a 480×640 canvas in a 360×640 viewport gets scale
        // min(331.2/480, 332.8/640, 1) = 0.52, giving 250×333px. It then scales the whole root to
        // 98% of the viewport if needed. Single touches on canvases are re-dispatched as mouse
        // events, with a per-canvas flag so they are bound once. The timers rerun fitting and
        // binding for canvases created late.
        String script = "<script id=\"prilara-mobile-scale\">(function(){"
                + "function wrapRoot(){"
                + "var b=document.body;if(!b||document.getElementById('prilara-fit-root'))return document.getElementById('prilara-fit-root');"
                + "var root=document.createElement('div');root.id='prilara-fit-root';"
                + "while(b.firstChild)root.appendChild(b.firstChild);b.appendChild(root);return root;}"
                + "function hideGuides(){"
                + "var re=/玩法|操作指南|Gameplay|How\\s*to|说明|规则介绍/i;"
                + "document.querySelectorAll('h1,h2,h3,h4,section,div,p,details').forEach(function(el){"
                + "var tx=(el.textContent||'').trim();"
                + "if(tx.length>8&&tx.length<80&&re.test(tx)){"
                + "var box=el.closest('section,article,div')||el;"
                + "if(box&&box.id!=='prilara-fit-root'){box.style.display='none';}}});}"
                + "function fit(){"
                + "var vw=window.innerWidth||document.documentElement.clientWidth||360;"
                + "var vh=window.innerHeight||document.documentElement.clientHeight||640;"
                + "if(!vw||!vh)return;"
                + "hideGuides();"
                + "var root=wrapRoot();if(!root)return;"
                + "root.style.transform='none';root.style.width='100%';root.style.marginBottom='0';"
                + "document.querySelectorAll('canvas').forEach(function(c){"
                + "var cw=c.width||parseInt(c.getAttribute('width'),10)||0;"
                + "var ch=c.height||parseInt(c.getAttribute('height'),10)||0;"
                + "if(cw>0&&ch>0){"
                + "var maxH=vh*0.52;var maxW=vw*0.92;"
                + "var sc=Math.min(maxW/cw,maxH/ch,1);"
                + "c.style.width=Math.round(cw*sc)+'px';c.style.height=Math.round(ch*sc)+'px';c.style.maxWidth='100%';}});"
                + "var rw=Math.max(root.scrollWidth,root.offsetWidth,1);"
                + "var rh=Math.max(root.scrollHeight,root.offsetHeight,1);"
                + "var scAll=Math.min((vw*0.98)/rw,(vh*0.98)/rh,1);"
                + "if(scAll<0.995){"
                + "root.style.transform='scale('+scAll+')';root.style.transformOrigin='top center';"
                + "root.style.marginBottom=Math.max(0,rh*(scAll-1))+'px';}"
                + "document.body.style.width='100%';"
                + "document.documentElement.style.width='100%';"
                + "bindTouch();};"
                + "function bindTouch(){"
                + "document.querySelectorAll('canvas').forEach(function(canvas){"
                + "if(canvas.__prilaraTouch)return;canvas.__prilaraTouch=true;"
                + "['touchstart','touchmove','touchend','touchcancel'].forEach(function(type){"
                + "canvas.addEventListener(type,function(e){"
                + "if(e.touches&&e.touches.length>1)return;"
                + "e.preventDefault();"
                + "var t=(e.changedTouches&&e.changedTouches[0])||(e.touches&&e.touches[0]);if(!t)return;"
                + "var map={touchstart:'mousedown',touchmove:'mousemove',touchend:'mouseup',touchcancel:'mouseup'};"
                + "var ev=new MouseEvent(map[type]||type,{bubbles:true,cancelable:true,view:window,"
                + "clientX:t.clientX,clientY:t.clientY,screenX:t.screenX,screenY:t.screenY,"
                + "button:0,buttons:type==='touchstart'?1:(type==='touchmove'?1:0)});"
                + "canvas.dispatchEvent(ev);},{passive:false});});});};"
                + "if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',fit);else fit();"
                + "window.addEventListener('resize',fit);"
                + "setTimeout(fit,120);setTimeout(fit,400);setTimeout(fit,900);setTimeout(fit,1600);"
                + "setTimeout(bindTouch,300);setTimeout(bindTouch,1200);"
                + "})();</script>";

        // quoteReplacement is required because the script holds regex backslashes such as "\s"
        // that replaceFirst would otherwise treat as escapes; without a </head> the style is
        // prepended.
        if (out.toLowerCase(Locale.ROOT).contains("</head>")) {
            out = out.replaceFirst("(?i)</head>", Matcher.quoteReplacement(style + "\n</head>"));
        } else {
            out = style + out;
        }
        // The script goes before the first </body> so it runs after the body content is parsed;
        // without one it is appended.
        if (out.toLowerCase(Locale.ROOT).contains("</body>")) {
            out = out.replaceFirst("(?i)</body>", Matcher.quoteReplacement(script + "\n</body>"));
        } else {
            out += script;
        }
        return out;
    }

    /**
     * Full script src pairs go first, then any remaining src opening tags, then stylesheet links,
     * then absolute-URL links; inline scripts without src are left untouched.
     */
    public static String stripRemainingExternalAssets(String html) {
        String out = html;
        out = EXT_SCRIPT_TAG.matcher(out).replaceAll("");
        out = EXT_SCRIPT_ANY_SRC.matcher(out).replaceAll("");
        out = EXT_LINK_CSS.matcher(out).replaceAll("");
        out = EXT_LINK_HREF.matcher(out).replaceAll("");
        return out;
    }

    /**
     * The greedy middle means it matches when getContext(, requestAnimationFrame or
     * addEventListener appears anywhere after the first script opening tag, not only inside a
     * script. The pattern is compiled on each call.
     */
    public static boolean hasGameLogicScript(String html) {
        if (TextUtils.isEmpty(html)) return false;
        Pattern p = Pattern.compile(
                "<script[\\s>][\\s\\S]*(getContext\\s*\\(|requestAnimationFrame|addEventListener)",
                Pattern.CASE_INSENSITIVE
        );
        return p.matcher(html).find();
    }

    /**
     * Each check looks for a "${...}" used outside backticks: after return, as repeat's first
     * argument after "=", or in a textContent value not starting with a quote or backtick. Such
     * code is not injected.
     */
    public static boolean hasBrokenTemplateLiterals(String js) {
        if (TextUtils.isEmpty(js)) return false;
        if (Pattern.compile("\\breturn\\s+\\$\\{").matcher(js).find()) return true;
        if (Pattern.compile("=\\s*repeat\\(\\$\\{").matcher(js).find()) return true;
        if (Pattern.compile("\\.textContent\\s*=\\s*[^'\"\\s`][^;\\n`]*\\$\\{").matcher(js).find()) return true;
        return false;
    }

    /**
     * Fences tagged js or javascript are always candidates, and untagged fences count only if they
     * contain a declaration keyword; other tags such as html are skipped. Script bodies of 40 or
     * more characters are then considered. Strict ">" keeps the earlier candidate on a tie, so
     * fences beat scripts of equal score; null means no candidate was found.
     */
    public static String extractBestJsBlock(String html) {
        if (TextUtils.isEmpty(html)) return null;
        String best = null;
        int bestScore = 0;
        Matcher fence = FENCE_JS.matcher(html);
        while (fence.find()) {
            String lang = fence.group(1) != null ? fence.group(1).trim().toLowerCase(Locale.ROOT) : "";
            String code = fence.group(2) != null ? fence.group(2).trim() : "";
            if (code.isEmpty()) continue;
            if (!"javascript".equals(lang) && !"js".equals(lang)) {
                if (!lang.isEmpty() || !Pattern.compile("(?:function\\s+|const\\s+|let\\s+)").matcher(code).find()) {
                    continue;
                }
            }
            int score = scoreJs(code);
            if (score > bestScore) {
                bestScore = score;
                best = code;
            }
        }
        Matcher script = SCRIPT_BLOCK.matcher(html);
        while (script.find()) {
            String code = script.group(2) != null ? script.group(2).trim() : "";
            if (code.length() < 40) continue;
            int score = scoreJs(code);
            if (score > bestScore) {
                bestScore = score;
                best = code;
            }
        }
        return best;
    }

    /**
     * Score is the length plus a flat 3000 for any game keyword, so a 500-character loop using
     * requestAnimationFrame (3500) beats a 2000-character block without one.
     */
    private static int scoreJs(String code) {
        int score = code.length();
        String low = code.toLowerCase(Locale.ROOT);
        if (low.contains("getcontext") || low.contains("gameloop") || low.contains("snake")
                || low.contains("requestanimationframe") || low.contains("canconnect")
                || low.contains("initgame") || low.contains("getelementbyid")) {
            score += 3000;
        }
        return score;
    }

    /**
     * Only the all-lowercase and all-uppercase closing tags are escaped; "<\/script>" keeps the
     * same value in JS but no longer ends the HTML script element.
     */
    static String wrapInlineScript(String js) {
        String escaped = js.replace("</script>", "<\\/script>").replace("</SCRIPT>", "<\\/SCRIPT>");
        return "<script>\n" + escaped + "\n</script>";
    }

    /**
     * Each block's key is its body with runs of whitespace collapsed, cut to 800 characters. Two
     * 1000-character scripts that differ only after character 800 therefore count as duplicates.
     * Keys under 40 characters are never dropped.
     */
    static String dedupeScriptBlocks(String html) {
        Matcher m = SCRIPT_BLOCK.matcher(html);
        List<int[]> ranges = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        while (m.find()) {
            ranges.add(new int[]{m.start(), m.end()});
            String body = m.group(2) != null ? m.group(2).replaceAll("\\s+", " ").trim() : "";
            if (body.length() > 800) body = body.substring(0, 800);
            keys.add(body);
        }
        // With zero or one block there is nothing to compare.
        if (ranges.size() <= 1) return html;
        Set<String> seen = new HashSet<>();
        Set<Integer> drop = new HashSet<>();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k.length() < 40) continue;
            if (seen.contains(k)) drop.add(i);
            else seen.add(k);
        }
        if (drop.isEmpty()) return html;
        StringBuilder out = new StringBuilder();
        int last = 0;
        // Text between blocks is always copied; only later duplicates, tags included, are left
        // out, and the first occurrence is kept.
        for (int i = 0; i < ranges.size(); i++) {
            int[] r = ranges.get(i);
            out.append(html, last, r[0]);
            if (!drop.contains(i)) out.append(html, r[0], r[1]);
            last = r[1];
        }
        out.append(html.substring(last));
        return out.toString();
    }

    static String repairStrippedTemplateLiterals(String html) {
        String out = html;
        // For example, "return ${a}-${b};" becomes "return `${a}-${b}`;".
        out = out.replaceAll(
                "return\\s+(\\$\\{[^;\\n]+\\})\\s*;",
                "return `$1`;"
        );
        // For example, ".style.gridTemplateColumns = repeat(${n}, 1fr);" becomes
        // ".style.gridTemplateColumns = `repeat(${n}, 1fr)`;"; "\\$" writes a literal "$" in the
        // replacement.
        out = out.replaceAll(
                "(\\.style\\.gridTemplateColumns\\s*=\\s*)repeat\\(\\$\\{([^}]+)\\}\\s*,\\s*([^)]+)\\)\\s*;",
                "$1`repeat(\\${$2}, $3)`;"
        );
        // Applied to the whole document, not only script bodies. For example, "el.textContent =
        // Score: ${s};" becomes "el.textContent = `Score: ${s}`;", while values starting with a
        // quote or backtick are copied unchanged.
        Matcher tc = Pattern.compile("(\\.textContent\\s*=\\s*)([^;\\n]+);").matcher(out);
        StringBuffer sb = new StringBuffer();
        while (tc.find()) {
            String expr = tc.group(2) != null ? tc.group(2).trim() : "";
            if (expr.isEmpty() || expr.startsWith("'") || expr.startsWith("\"") || expr.startsWith("`")) {
                // Unchanged matches are written back through quoteReplacement, because
                // appendReplacement would otherwise read "$" and "\" in the original text as group
                // references.
                tc.appendReplacement(sb, Matcher.quoteReplacement(tc.group(0)));
                continue;
            }
            if (expr.contains("${") && !expr.contains("`")) {
                tc.appendReplacement(sb, Matcher.quoteReplacement(tc.group(1) + "`" + expr + "`;"));
            } else {
                tc.appendReplacement(sb, Matcher.quoteReplacement(tc.group(0)));
            }
        }
        // Copies the text after the last match; without it the document's tail would be lost.
        tc.appendTail(sb);
        return sb.toString();
    }
}
