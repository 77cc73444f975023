/*
 * Drives the store page for one game: it shows price, media, description, metadata and system
 * requirements, and lets a signed-in user buy an exclusive account, start playing it, or try it
 * with vouchers. onCreate fills the page from intent extras, and loadDetailAndOwnership then
 * fetches the full detail, the user's order and the shared stock on a worker thread and binds them
 * on the UI thread. applyOwnedState turns the order into one of three button states (buy, refresh
 * delivery, start game), and onPrimary dispatches on the same stored order, so ownedOrder is the
 * state the two share. The purchase, delivery-refresh and launch actions set busy before their
 * thread starts and clear it in the block posted back with runOnUiThread, and the tap handlers
 * return early while it is set.
 */
package com.prilara.app.ui.mall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.common.V7Dialogs;
import com.prilara.app.ui.games.UnlockTasksActivity;
import com.prilara.app.ui.orders.OrdersActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;
import com.prilara.app.ui.remoteplay.SelfDesktopActivity;
import com.prilara.app.ui.wallet.CreatorPointsActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 游戏详情页：展示详情、购买独享与试玩。
 */
public class GameDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys. open writes them and onCreate reads them back; the values only seed the
     * page until the fetched detail replaces them.
     */
    public static final String EXTRA_GAME_ID = "game_id";
    public static final String EXTRA_GAME_NAME = "game_name";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_PRICE = "price";

    /**
     * Seeded from the intent; once the detail loads, gameName, priceStr and (when non-empty)
     * iconUrl are overwritten with the fetched values, and later launches and recent-game records
     * use whatever is current.
     */
    private String gameId;
    private String gameName;
    private String iconUrl;
    private String priceStr;

    /**
     * True while a purchase, delivery refresh or launch is in flight. It is set on the UI thread
     * before the worker starts and cleared in the posted UI block, so reads and writes stay on one
     * thread.
     */
    private boolean busy;
    /**
     * Null or an order without an id means "not owned"; only applyOwnedState assigns it, and
     * onPrimary, doStartGame and the cloud and local start paths all read it.
     */
    private GameStoreClient.OrderItem ownedOrder;

    private ImageView imgHero;
    private VideoView videoHero;
    private TextView videoHint;
    private TextView textName;
    private TextView textSummary;
    private TextView textPrice;
    private TextView textPriceCoins;
    private TextView textOfficial;
    private TextView textSteps;
    private TextView textOfferSub;
    private TextView btnPrimary;
    private TextView btnSecondary;
    private CheckBox checkAgree;
    private View blockAgree;

    /**
     * URL of the hero video that was last started, or null after stopHeroVideo; onResume restarts
     * playback only while this is set.
     */
    private String playingVideoUrl;
    private String officialPriceStr;
    private TextView textMeta;
    private TextView textTagsLine;
    private TextView textSysreq;
    private TextView tabSysMin;
    private TextView tabSysRec;
    private TextView badgeOwned;
    private TextView badgeTrial;
    private TextView textTrialQuota;
    private View cardTrialQuota;
    private TextView btnTrial;
    private View blockSysreq;
    private View scrollGallery;
    private LinearLayout rowGallery;
    /**
     * Filled by applyTrialAvailability once the detail loads. trialProductId holds the matched
     * shared-stock product id or, failing that, gameId, and the trial paths send it in place of
     * gameId.
     */
    private boolean trialable;
    private String trialProductId;
    private GameStoreClient.SharedStockItem trialStock;

    /**
     * Minimum and recommended requirement texts kept apart, so a tab tap can swap the body without
     * refetching.
     */
    private String sysReqMinText;
    private String sysReqRecText;
    private boolean sysReqShowMin = true;

    /**
     * Builds the explicit intent with the four extras. Any of them may be null, and the page still
     * opens with placeholders.
     */
    public static void open(Context ctx, String gameId, String gameName, String icon, String price) {
        Intent i = new Intent(ctx, GameDetailActivity.class);
        i.putExtra(EXTRA_GAME_ID, gameId);
        i.putExtra(EXTRA_GAME_NAME, gameName);
        i.putExtra(EXTRA_ICON, icon);
        i.putExtra(EXTRA_PRICE, price);
        ctx.startActivity(i);
    }

    /**
     * Wires up views and handlers, shows the intent's name, price and icon straight away, then
     * starts the network load. Each listener is attached only if its view exists in the layout, so
     * a layout without a given view does not crash here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);
        iconUrl = getIntent().getStringExtra(EXTRA_ICON);
        priceStr = getIntent().getStringExtra(EXTRA_PRICE);

        imgHero = findViewById(R.id.img_hero);
        videoHero = findViewById(R.id.video_hero);
        videoHint = findViewById(R.id.text_video_hint);
        textName = findViewById(R.id.text_name);
        textSummary = findViewById(R.id.text_summary);
        textMeta = findViewById(R.id.text_meta);
        textTagsLine = findViewById(R.id.text_tags_line);
        textSysreq = findViewById(R.id.text_sysreq);
        tabSysMin = findViewById(R.id.tab_sys_min);
        tabSysRec = findViewById(R.id.tab_sys_rec);
        blockSysreq = findViewById(R.id.block_sysreq);
        scrollGallery = findViewById(R.id.scroll_gallery);
        rowGallery = findViewById(R.id.row_gallery);
        textPrice = findViewById(R.id.text_price);
        textPriceCoins = findViewById(R.id.text_price_coins);
        textOfficial = findViewById(R.id.text_official_price);
        textSteps = findViewById(R.id.text_steps);
        textOfferSub = findViewById(R.id.text_offer_sub);
        btnPrimary = findViewById(R.id.btn_primary);
        btnSecondary = findViewById(R.id.btn_secondary);
        btnTrial = findViewById(R.id.btn_trial);
        badgeOwned = findViewById(R.id.badge_owned);
        badgeTrial = findViewById(R.id.badge_trial);
        textTrialQuota = findViewById(R.id.text_trial_quota);
        cardTrialQuota = findViewById(R.id.card_trial_quota);
        checkAgree = findViewById(R.id.check_agree);
        blockAgree = findViewById(R.id.block_agree);
        TextView linkAgreement = findViewById(R.id.link_agreement);

        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }
        if (linkAgreement != null) {
            linkAgreement.setOnClickListener(v -> showAgreement(false));
        }
        if (btnPrimary != null) {
            btnPrimary.setOnClickListener(v -> onPrimary());
        }
        if (btnTrial != null) {
            btnTrial.setOnClickListener(v -> onTrial());
        }
        if (btnSecondary != null) {
            btnSecondary.setOnClickListener(v -> {
                // The secondary button is only visible for owned games and jumps to the orders
                // screen with the games tab preselected.
                android.content.Intent i = new android.content.Intent(this, OrdersActivity.class);
                i.putExtra("tab", "games");
                startActivity(i);
            });
        }
        if (tabSysMin != null) {
            tabSysMin.setOnClickListener(v -> selectSysReqTab(true));
        }
        if (tabSysRec != null) {
            tabSysRec.setOnClickListener(v -> selectSysReqTab(false));
        }

        if (textName != null) {
            // Falls back to a generic title when the intent carried no name.
            textName.setText(TextUtils.isEmpty(gameName) ? "游戏" : gameName);
        }
        // Passing null as the official price hides the official-price line until the fetched
        // detail supplies one.
        bindPrice(priceStr, null);

        // The icon fills the hero image as a placeholder; bindHero later replaces it with the
        // poster or cover.
        String iconNorm = MallMediaUrl.normalize(iconUrl);
        if (!TextUtils.isEmpty(iconNorm) && imgHero != null) {
            Glide.with(this).load(iconNorm).centerCrop().into(imgHero);
        }

        // Returns without loading if the user is not logged in, because ensureLogin sends them to
        // the login screen instead.
        loadDetailAndOwnership();
    }

    /**
     * Runs after onCreate too, so on first open the ownership lookup happens twice; on later
     * resumes it picks up purchases or deliveries made on other screens and any change to the
     * local voucher balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshOwnershipOnly();
        refreshTrialQuotaText();
        // Resumes a hero video that onPause stopped, but only if a video was actually started and
        // has not been stopped since.
        if (videoHero != null && !TextUtils.isEmpty(playingVideoUrl) && !videoHero.isPlaying()) {
            try {
                videoHero.start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pauses without clearing playingVideoUrl, so onResume can tell there is something to resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoHero != null && videoHero.isPlaying()) {
            try {
                videoHero.pause();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Releases the video player before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        stopHeroVideo();
        super.onDestroy();
    }

    /**
     * Shows the price in yuan and its coin equivalent at 10 coins per yuan, rounded: "19.9" shows
     * ¥19.90 and "= 199 酱币"; a zero or negative price hides the coin line. A price that does not
     * parse is shown raw after the ¥ sign. The official price then either appears struck through
     * with a saving percentage, appears plain, or is hidden.
     */
    private void bindPrice(String price, String officialPrice) {
        if (textPrice == null) {
            return;
        }
        final String priceVal = price == null ? "0" : price;
        try {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            double p = Double.parseDouble(priceVal);
            int coins = (int) Math.round(p * 10.0);
            textPrice.setText(String.format(Locale.getDefault(), "¥%.2f", p));
            if (textPriceCoins != null) {
                textPriceCoins.setText(coins > 0 ? "= " + coins + " 酱币" : "");
                textPriceCoins.setVisibility(coins > 0 ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            textPrice.setText("¥" + (price == null ? "0" : price));
            if (textPriceCoins != null) {
                textPriceCoins.setVisibility(View.GONE);
            }
        }

        if (textOfficial == null) {
            return;
        }
        // Each value is parsed again on its own; either one failing to parse counts as 0, which at
        // most hides the official line.
        double p = 0;
        double off = 0;
        try {
            p = Double.parseDouble(price == null ? "0" : price);
        } catch (Exception ignored) {
        }
        try {
            off = Double.parseDouble(officialPrice == null ? "0" : officialPrice);
        } catch (Exception ignored) {
        }
        // Discount case needs official > price > 0. Example: price 30, official 100 gives round((1
        // - 0.3) * 100) = 70, so "省 70%"; price 99.6 against 100 rounds to 0, and Math.max lifts
        // it to 1 so a saving never reads as 0%.
        if (off > p && p > 0) {
            textOfficial.setVisibility(View.VISIBLE);
            textOfficial.setPaintFlags(textOfficial.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            int pct = (int) Math.round((1.0 - p / off) * 100.0);
            textOfficial.setText(String.format(Locale.getDefault(),
                    "原价 ¥%.0f  ·  省 %d%%", off, Math.max(1, pct)));
        } else if (off > 0) {
            textOfficial.setVisibility(View.VISIBLE);
            // Clears the strike-through flag, because the same TextView may carry it from an
            // earlier bind in the discount branch.
            textOfficial.setPaintFlags(textOfficial.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textOfficial.setText(String.format(Locale.getDefault(), "官方 ¥%.0f", off));
        } else {
            textOfficial.setVisibility(View.GONE);
        }
    }

    /**
     * The still image prefers the video poster over the cover; the video view is used only when
     * the normalized URL passes looksLikeVideo, otherwise any running video is stopped and hidden.
     */
    private void bindHero(String coverUrl, String videoUrl, String videoPoster) {
        String img = MallMediaUrl.normalize(!TextUtils.isEmpty(videoPoster) ? videoPoster : coverUrl);
        if (!TextUtils.isEmpty(img) && imgHero != null) {
            imgHero.setVisibility(View.VISIBLE);
            Glide.with(this).load(img).centerCrop().into(imgHero);
        }
        String vid = MallMediaUrl.normalize(videoUrl);
        if (MallMediaUrl.looksLikeVideo(vid)) {
            playHeroVideo(vid);
        } else {
            stopHeroVideo();
        }
    }

    /**
     * Returns early when the same URL is already playing, so rebinding the same detail does not
     * restart the clip.
     */
    private void playHeroVideo(String url) {
        if (videoHero == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.equals(playingVideoUrl) && videoHero.isPlaying()) {
            return;
        }
        // The URL is recorded before the async prepare, so onResume sees it even while buffering.
        playingVideoUrl = url;
        videoHero.setVisibility(View.VISIBLE);
        if (videoHint != null) {
            videoHint.setVisibility(View.VISIBLE);
        }
        // Resets any previous stream before a new URI is set.
        try {
            videoHero.stopPlayback();
        } catch (Exception ignored) {
        }
        // Loops the clip muted, and hides the still image only once the video is prepared, so the
        // image covers the view while it buffers.
        videoHero.setOnPreparedListener(mp -> {
            try {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                videoHero.start();
                if (imgHero != null) {
                    imgHero.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        });
        // stopHeroVideo hides the hint first, so the hint is shown again afterwards with the
        // "unavailable" text. Returning true marks the error as handled, which keeps VideoView
        // from showing its own error dialog.
        videoHero.setOnErrorListener((mp, what, extra) -> {
            stopHeroVideo();
            if (imgHero != null) {
                imgHero.setVisibility(View.VISIBLE);
            }
            if (videoHint != null) {
                videoHint.setVisibility(View.VISIBLE);
                videoHint.setText("预告暂不可播");
            }
            return true;
        });
        // A synchronous failure here takes the same path as the error listener, minus the hint
        // text, and brings the still image back.
        try {
            videoHero.setVideoURI(Uri.parse(url));
            videoHero.start();
        } catch (Exception e) {
            stopHeroVideo();
            if (imgHero != null) {
                imgHero.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing playingVideoUrl is what keeps onResume from restarting a clip that was stopped on
     * purpose.
     */
    private void stopHeroVideo() {
        playingVideoUrl = null;
        if (videoHero != null) {
            try {
                videoHero.stopPlayback();
            } catch (Exception ignored) {
            }
            videoHero.setVisibility(View.GONE);
        }
        if (videoHint != null) {
            videoHint.setVisibility(View.GONE);
        }
    }

    /** 描述多为 HTML，转成易读纯文本 */
    static String plainDescription(String raw) {
        // Null, empty or blank input returns "" without touching the HTML parser.
        if (raw == null || raw.trim().isEmpty()) {
            return "";
        }
        String s = raw.trim();
        // Escaped entities are decoded first so HTML that arrives escaped (&lt;p&gt;) becomes real
        // tags for fromHtml. &amp; is decoded after &lt;, so "&amp;lt;" ends as the literal text
        // "&lt;", not a tag.
        s = s.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"");
        // FROM_HTML_MODE_COMPACT gives block elements single line breaks; toString drops every
        // span, leaving only text.
        try {
            Spanned spanned = Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT);
            if (spanned != null) {
                s = spanned.toString();
            }
        } catch (Throwable ignored) {
            s = s.replaceAll("(?is)<script[^>]*>.*?</script>", " ")
                    .replaceAll("(?is)<style[^>]*>.*?</style>", " ")
                    .replaceAll("(?is)<img[^>]*>", " ")
                    .replaceAll("(?is)<[^>]+>", " ");
        }
        // Whitespace cleanup: NBSP becomes a space, runs of horizontal whitespace collapse to one
        // space, spaces around newlines are dropped, and three or more newlines shrink to one
        // blank line. Example: "a  \n\n\n\n  b" becomes "a\n\nb".
        s = s.replace('\u00a0', ' ')
                .replaceAll("[ \\t\\x0B\\f\\r]+", " ")
                .replaceAll(" *\\n *", "\n")
                .replaceAll("\\n{3,}", "\n\n")
                .trim();
        return s;
    }

    /** 从描述的 img 标签中提取图片 URL（去重，最多 12 张） */
    static List<String> extractImgUrls(String desc) {
        // Always returns a non-null list; empty or null input gives an empty one.
        List<String> out = new ArrayList<>();
        if (desc == null || desc.isEmpty()) {
            return out;
        }
        String decoded = desc;
        // Entities are decoded only when an escaped "<" is present, so already-plain HTML is
        // scanned as it stands.
        if (decoded.contains("&lt;")) {
            decoded = decoded.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&amp;", "&");
        }
        // Captures the src value inside single or double quotes. At least one character must come
        // between "img" and "src", and an unquoted src is not matched.
        Matcher m = Pattern
                .compile("(?is)<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']")
                .matcher(decoded);
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        while (m.find()) {
            String u = MallMediaUrl.normalize(m.group(1));
            // URLs are compared after normalization, and seen.add returns false for a repeat, so a
            // repeated image is skipped and out keeps first-seen order. Example: srcs a, a, b give
            // [a, b].
            if (!TextUtils.isEmpty(u) && seen.add(u)) {
                out.add(u);
                // The cap counts only unique, non-empty URLs; scanning stops at the twelfth.
                if (out.size() >= 12) {
                    break;
                }
            }
        }
        return out;
    }

    /**
     * A null detail leaves the meta, tags and requirements views exactly as they were.
     */
    private void bindMeta(GameStoreClient.GameDetail d) {
        if (d == null) {
            return;
        }
        if (textMeta != null) {
            // Builds one line from platform, score, developer (or publisher when the developer is
            // empty), language and size, joined by " · ". Example: "PC · ★9.1 · Studio · 简体中文 ·
            // 40GB". A score of "0" or "0.00" is left out instead of showing an empty rating.
            List<String> parts = new ArrayList<>();
            if (!TextUtils.isEmpty(d.platform)) {
                parts.add(d.platform);
            }
            if (!TextUtils.isEmpty(d.score) && !"0".equals(d.score) && !"0.00".equals(d.score)) {
                parts.add("★" + d.score);
            }
            if (!TextUtils.isEmpty(d.developer)) {
                parts.add(d.developer);
            } else if (!TextUtils.isEmpty(d.publisher)) {
                parts.add(d.publisher);
            }
            if (!TextUtils.isEmpty(d.language)) {
                String lang = d.language;
                // Languages longer than 24 characters are cut to 24 plus an ellipsis, keeping the
                // line short.
                if (lang.length() > 24) {
                    lang = lang.substring(0, 24) + "…";
                }
                parts.add(lang);
            }
            if (!TextUtils.isEmpty(d.size)) {
                parts.add(d.size);
            }
            // With nothing to show, the line is hidden instead of showing an empty row.
            if (!parts.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < parts.size(); i++) {
                    if (i > 0) {
                        sb.append(" · ");
                    }
                    sb.append(parts.get(i));
                }
                textMeta.setVisibility(View.VISIBLE);
                textMeta.setText(sb.toString());
            } else {
                textMeta.setVisibility(View.GONE);
            }
        }
        if (textTagsLine != null) {
            List<String> tags = d.tags;
            if (tags != null && !tags.isEmpty()) {
                // Only the first six entries are considered; blank ones among them still use a
                // slot, so fewer than six tags may show even when more exist.
                int max = Math.min(tags.size(), 6);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < max; i++) {
                    String t = tags.get(i);
                    if (TextUtils.isEmpty(t)) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append("  ");
                    }
                    sb.append(t.trim());
                }
                if (sb.length() > 0) {
                    textTagsLine.setVisibility(View.VISIBLE);
                    textTagsLine.setText(sb.toString());
                } else {
                    textTagsLine.setVisibility(View.GONE);
                }
            } else {
                textTagsLine.setVisibility(View.GONE);
            }
        }
        // 系统配置：最低 / 推荐分开；两者都没有时回退到旧的合并字段
        sysReqMinText = d.systemRequirementMin;
        sysReqRecText = d.systemRequirementRec;
        if (TextUtils.isEmpty(sysReqMinText) && TextUtils.isEmpty(sysReqRecText)
                && !TextUtils.isEmpty(d.systemRequirement)) {
            sysReqMinText = d.systemRequirement;
        }
        // Requirement texts are stored even if the block views are missing, so they stay
        // consistent with the fetched detail.
        if (blockSysreq != null && textSysreq != null) {
            boolean has = !TextUtils.isEmpty(sysReqMinText) || !TextUtils.isEmpty(sysReqRecText);
            blockSysreq.setVisibility(has ? View.VISIBLE : View.GONE);
            if (has) {
                // 优先展示「最低配置」，没有就退化到「推荐配置」
                selectSysReqTab(!TextUtils.isEmpty(sysReqMinText));
            }
        }
    }

    /**
     * Highlights one tab and shows its text. If the chosen field is empty the other field is shown
     * instead, so tapping the recommended tab when only the minimum exists shows the minimum text
     * under a highlighted recommended tab; with both empty, a placeholder appears.
     */
    private void selectSysReqTab(boolean min) {
        sysReqShowMin = min;
        if (tabSysMin != null) {
            tabSysMin.setBackgroundResource(min ? R.drawable.bg_button_primary : R.drawable.bg_button_secondary);
            tabSysMin.setTextColor(getColor(min ? android.R.color.white : R.color.v7_text2));
        }
        if (tabSysRec != null) {
            tabSysRec.setBackgroundResource(min ? R.drawable.bg_button_secondary : R.drawable.bg_button_primary);
            tabSysRec.setTextColor(getColor(min ? R.color.v7_text2 : android.R.color.white));
        }
        if (textSysreq == null) {
            return;
        }
        String body = min ? sysReqMinText : sysReqRecText;
        if (TextUtils.isEmpty(body)) {
            body = min ? sysReqRecText : sysReqMinText;
        }
        textSysreq.setText(TextUtils.isEmpty(body) ? "暂无该项配置数据" : body);
    }

    /**
     * Rebuilds the horizontal thumbnail row from the description's img tags; removing old views
     * first keeps repeated binds from stacking thumbnails.
     */
    private void bindGallery(String desc) {
        if (rowGallery == null || scrollGallery == null) {
            return;
        }
        rowGallery.removeAllViews();
        List<String> imgs = extractImgUrls(desc);
        if (imgs.isEmpty()) {
            scrollGallery.setVisibility(View.GONE);
            return;
        }
        scrollGallery.setVisibility(View.VISIBLE);
        // Sizes are given in dp and converted to pixels: at density 2.0 each thumbnail is 336×224
        // px with a 16 px gap.
        int w = Math.round(168 * getResources().getDisplayMetrics().density);
        int h = Math.round(112 * getResources().getDisplayMetrics().density);
        int gap = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < imgs.size(); i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            // Only thumbnails after the first get a start margin, so the row starts flush with its
            // container.
            if (i > 0) {
                lp.setMarginStart(gap);
            }
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundResource(R.drawable.bg_card);
            Glide.with(this).load(imgs.get(i)).centerCrop().into(iv);
            rowGallery.addView(iv);
        }
    }

    /**
     * The gallery is built from the raw description before tag stripping, because the img tags
     * would not survive plainDescription. If the summary view is missing, the gallery is skipped
     * as well.
     */
    private void setSummaryText(String desc) {
        if (textSummary == null) {
            return;
        }
        bindGallery(desc);
        String plain = plainDescription(desc);
        // A description that is empty, or all markup, is replaced with a short how-to-play text.
        if (TextUtils.isEmpty(plain)) {
            plain = "买独享账号后，点「开始游戏」即可上号到你的电脑并远程开玩。";
        }
        // Long text is cut to 1200 characters, trimmed, and an ellipsis is added.
        if (plain.length() > 1200) {
            plain = plain.substring(0, 1200).trim() + "…";
        }
        textSummary.setText(plain);
    }

    private void loadDetailAndOwnership() {
        if (!ensureLogin()) {
            return;
        }
        // Backend, token and ids are read on the UI thread and captured as finals before the
        // worker starts.
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        final String gid = gameId;
        final String gname = gameName;

        new Thread(() -> {
            GameStoreClient.GameDetail detail = null;
            GameStoreClient.OrderItem order = null;
            GameStoreClient.SharedStockItem trialStock = null;
            // Detail and order share one try, so if fetchDetail throws, the order lookup is
            // skipped and the order stays null.
            try {
                detail = GameStoreClient.fetchDetail(backend, token, gid);
                order = GameStoreClient.findOrderForGame(backend, token, gid, gameName);
            } catch (Exception ignored) {
            }
            // The stock lookup has its own try, so its failure cannot discard a detail that did
            // load. Matching uses the fetched name when present, else the intent's name.
            try {
                String matchName = detail != null && !TextUtils.isEmpty(detail.name) ? detail.name : gname;
                trialStock = GameStoreClient.matchSharedStock(GameStoreClient.fetchSharedStock(backend), matchName);
            } catch (Exception ignored) {
            }
            GameStoreClient.GameDetail finalDetail = detail;
            GameStoreClient.OrderItem finalOrder = order;
            GameStoreClient.SharedStockItem finalTrialStock = trialStock;
            runOnUiThread(() -> {
                if (finalDetail != null) {
                    gameName = finalDetail.name;
                    priceStr = finalDetail.price;
                    officialPriceStr = finalDetail.officialPrice;
                    if (!TextUtils.isEmpty(finalDetail.icon)) {
                        iconUrl = finalDetail.icon;
                    }
                    if (textName != null && !TextUtils.isEmpty(finalDetail.name)) {
                        textName.setText(finalDetail.name);
                    }
                    // The full description is preferred and the short summary is the fallback; the
                    // cover falls back to the icon in the same way.
                    setSummaryText(!TextUtils.isEmpty(finalDetail.description)
                            ? finalDetail.description
                            : finalDetail.summary);
                    bindPrice(finalDetail.price, finalDetail.officialPrice);
                    bindMeta(finalDetail);
                    String cover = !TextUtils.isEmpty(finalDetail.cover)
                            ? finalDetail.cover : finalDetail.icon;
                    bindHero(cover, finalDetail.videoUrl, finalDetail.videoPoster);
                } else {
                    // With no detail, the default text is shown and the gallery is cleared.
                    setSummaryText(null);
                }
                // Runs whether or not the detail loaded; a null order puts the page in its
                // not-owned state.
                applyOwnedState(finalOrder);
                // The shared-stock product id is used only when the catalog allows trials, the
                // matched stock is above zero and the id is non-empty. Example: trialable with
                // stock 3 and id "p1" gives "p1"; stock 0 gives gameId.
                boolean trialOk = finalDetail != null && finalDetail.trialable;
                String trialPid = trialOk && finalTrialStock != null
                        && finalTrialStock.stock > 0
                        && !TextUtils.isEmpty(finalTrialStock.productId)
                        ? finalTrialStock.productId : gid;
                applyTrialAvailability(trialOk, trialPid, finalTrialStock);
            });
        }).start();
    }

    /**
     * Unlike ensureLogin, this returns silently when there is no token, so a resume never pushes
     * the login screen.
     */
    private void refreshOwnershipOnly() {
        if (TextUtils.isEmpty(new TokenStore(this).getAccessToken())) {
            return;
        }
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        final String gid = gameId;
        final String gname = gameName;
        new Thread(() -> {
            GameStoreClient.OrderItem order = null;
            try {
                order = GameStoreClient.findOrderForGame(backend, token, gid, gname);
            } catch (Exception ignored) {
            }
            final GameStoreClient.OrderItem f = order;
            runOnUiThread(() -> applyOwnedState(f));
        }).start();
    }

    /**
     * Splits into three states: not owned (no order or an empty id), owned and ready (credentials
     * delivered and not pending), and owned but still pending. Each state sets its own offer line,
     * steps text and primary-button label, and onPrimary uses the same three cases.
     */
    private void applyOwnedState(GameStoreClient.OrderItem order) {
        // Stored even when the id is empty; onPrimary and the owned check here both test the id,
        // so such an order still counts as not owned.
        ownedOrder = order;
        boolean owned = order != null && !TextUtils.isEmpty(order.id);
        GameStoreClient.DeliveredAccount acc = owned
                ? GameStoreClient.deliveredFromOrder(order) : null;
        boolean rentReady = acc != null && acc.hasCredentials() && !acc.pending;

        if (badgeOwned != null) {
            badgeOwned.setVisibility(owned ? View.VISIBLE : View.GONE);
        }
        // 已购：隐藏购买协议区
        if (blockAgree != null) {
            blockAgree.setVisibility(owned ? View.GONE : View.VISIBLE);
        }
        if (btnSecondary != null) {
            btnSecondary.setVisibility(owned ? View.VISIBLE : View.GONE);
        }
        if (textOfferSub != null) {
            if (!owned) {
                textOfferSub.setText("永久独享 · 绑定游伴酱 · 支持开始游戏");
            } else if (rentReady) {
                String user = TextUtils.isEmpty(acc.username) ? "（已购）" : acc.username;
                textOfferSub.setText("已绑定账号 " + user + " · 点「开始游戏」远程上号");
            } else {
                textOfferSub.setText("订单已支付，账号发放中。可稍后刷新或到「我的订单」查看");
            }
        }
        if (textSteps != null) {
            if (!owned) {
                textSteps.setText("1. 同意协议并购买独享账号\n2. 确认 PC 游伴酱在线\n3. 点「开始游戏」上号并进远程");
            } else if (rentReady) {
                textSteps.setText("1. 账号已绑定本订单\n2. 确认 PC 游伴酱在线\n3. 点「开始游戏」= 远程 + 一键上号");
            } else {
                textSteps.setText("1. 订单已支付，等待发号\n2. 可在「我的订单」刷新查看帐密\n3. 发号后点「开始游戏」上号");
            }
        }
        if (btnPrimary != null) {
            if (!owned) {
                btnPrimary.setText("购买独享");
            } else if (rentReady) {
                btnPrimary.setText("开始游戏");
            } else {
                btnPrimary.setText("刷新发号");
            }
        }
        // Must run after the secondary button's visibility changes, because the weight is computed
        // from current visibility.
        refreshBottomCtaWeights();
    }

    /** 按目录的可试玩标记显示试玩标签、按钮与试玩券卡片 */
    private void applyTrialAvailability(boolean catalogTrial, String trialPid,
            GameStoreClient.SharedStockItem stock) {
        // The badge, button and voucher card follow only the catalog flag; stock only affects
        // which product id is used.
        trialable = catalogTrial;
        trialStock = stock;
        trialProductId = TextUtils.isEmpty(trialPid) ? gameId : trialPid;
        if (badgeTrial != null) {
            badgeTrial.setVisibility(catalogTrial ? View.VISIBLE : View.GONE);
        }
        if (btnTrial != null) {
            btnTrial.setVisibility(catalogTrial ? View.VISIBLE : View.GONE);
        }
        if (cardTrialQuota != null) {
            cardTrialQuota.setVisibility(catalogTrial ? View.VISIBLE : View.GONE);
        }
        refreshTrialQuotaText();
        refreshBottomCtaWeights();
    }

    /**
     * Reads the local voucher store only, with no network, so it is cheap enough for onResume.
     */
    private void refreshTrialQuotaText() {
        if (textTrialQuota == null) {
            return;
        }
        int bal = TrialVoucherStore.getBalance(this);
        textTrialQuota.setText("剩余 " + bal + " 张试玩券");
    }

    /**
     * The primary button takes weight 2 when it is alone and 1.2 when the trial or orders button
     * shares the row. The cast assumes the button sits in a LinearLayout, and setLayoutParams
     * triggers the relayout.
     */
    private void refreshBottomCtaWeights() {
        boolean trialShown = btnTrial != null && btnTrial.getVisibility() == View.VISIBLE;
        boolean secShown = btnSecondary != null && btnSecondary.getVisibility() == View.VISIBLE;
        if (btnPrimary != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnPrimary.getLayoutParams();
            if (lp != null) {
                lp.weight = (!trialShown && !secShown) ? 2f : 1.2f;
                btnPrimary.setLayoutParams(lp);
            }
        }
    }

    /**
     * Decides from ownedOrder instead of from the button label: owned with usable credentials
     * starts the game, owned without them refreshes delivery, and not owned starts the purchase.
     */
    private void onPrimary() {
        if (busy) {
            return;
        }
        if (!ensureLogin()) {
            return;
        }
        if (ownedOrder != null && !TextUtils.isEmpty(ownedOrder.id)) {
            GameStoreClient.DeliveredAccount acc = GameStoreClient.deliveredFromOrder(ownedOrder);
            if (acc == null || !acc.hasCredentials() || acc.pending) {
                refreshAndMaybeStart();
            } else {
                doStartGame();
            }
        } else {
            doBuy();
        }
    }

    private void onTrial() {
        if (busy) {
            return;
        }
        if (!ensureLogin()) {
            return;
        }
        // Catalog trial flag off: only a toast; no dialog or voucher logic runs.
        if (!trialable) {
            Toast.makeText(this, "该游戏暂无共享库存，无法免费试玩", Toast.LENGTH_SHORT).show();
            return;
        }
        V7Dialogs.show(this, "免费试玩",
                "自己的电脑：按试玩券，4 小时 1 张、8 小时 2 张，需本机游伴酱在线。\n"
                        + "云电脑：不扣试玩券，只用每天 30 分钟免费云电脑时长，用完按酱币计费。",
                "自己的电脑", this::onTrialOnLocalPc,
                "云电脑", this::doStartTrialOnCloud,
                "取消", null);
    }

    /** 云电脑试玩，不扣试玩券 */
    private void doStartTrialOnCloud() {
        // The cloud path checks and charges no vouchers. It hands the product id, the name (with a
        // fallback) and a fixed 4 hours to MallCloudPlay.launch.
        String productId = !TextUtils.isEmpty(trialProductId) ? trialProductId : gameId;
        String gname = !TextUtils.isEmpty(gameName) ? gameName : "游戏";
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("PENDING_TRIAL_PRODUCT_ID", productId);
        extras.putString("PENDING_TRIAL_GAME_NAME", gname);
        extras.putInt("PENDING_TRIAL_HOURS", 4);
        MallCloudPlay.launch(this, extras);
    }

    /** 自己的电脑试玩：玩过的先提示扣券规则，再选 4h / 8h */
    private void onTrialOnLocalPc() {
        // Both the trial product id and gameId are checked, because doStartTrial records both
        // after a successful start.
        if (busy) { return; }
        refreshTrialQuotaText();
        int bal = TrialVoucherStore.getBalance(this);
        boolean playedBefore = RecentGamesStore.hasPlayed(this, trialProductId)
                || RecentGamesStore.hasPlayed(this, gameId);
        // Played before with no vouchers left, the only exits are earning vouchers or buying. A
        // first-time player with zero vouchers still reaches the duration dialog and is stopped by
        // doStartTrial's balance check.
        if (playedBefore && bal <= 0) {
            V7Dialogs.show(this, "已试玩过此游戏",
                    "试玩券已用完。去做任务赚券后才能再试；也可购买独享永久拥有。",
                    "去做任务", () -> startActivity(new Intent(this, UnlockTasksActivity.class)),
                    "买独享", this::doBuy,
                    "取消", null);
            return;
        }
        if (playedBefore) {
            V7Dialogs.show(this, "再次试玩",
                    "你玩过这款。继续试玩会再扣券（4h=1张 / 8h=2张）。\n"
                            + "当前剩余 " + bal + " 张。券不够请去做任务。",
                    "继续选时长", () -> showTrialDurationDialog(bal),
                    "去做任务", () -> startActivity(new Intent(this, UnlockTasksActivity.class)),
                    "取消", null);
            return;
        }
        showTrialDurationDialog(bal);
    }

    /**
     * bal is a snapshot for the message only; doStartTrial reads the balance again before
     * charging.
     */
    private void showTrialDurationDialog(int bal) {
        V7Dialogs.show(this, "选择试玩时长",
                "剩余 " + bal + " 张试玩券。\n4 小时消耗 1 张 · 8 小时消耗 2 张。\n"
                        + "点确认即扣券（中途退出不退还）。\n试玩进度不保留；喜欢请买独享。",
                "4 小时 · 1 张", () -> doStartTrial(4),
                "8 小时 · 2 张", () -> doStartTrial(8),
                "取消", null);
    }

    /**
     * 自己的电脑试玩：服务端扣券 → 查找电脑连接码 → 进远程；扣券后启动失败则退券。
     */
    private void doStartTrial(int hours) {
        // The local balance check avoids a network round trip when vouchers are plainly short, but
        // the server decides: its return value replaces the local balance.
        int cost = TrialVoucherStore.costForHours(hours);
        if (TrialVoucherStore.getBalance(this) < cost) {
            V7Dialogs.show(this, "试玩券不足",
                    "需要 " + cost + " 张，当前剩余 " + TrialVoucherStore.getBalance(this)
                            + " 张。\n去「我的」领取新手礼包或做任务赚券。",
                    "知道了", null, null, null, null, null);
            return;
        }
        final String productId = !TextUtils.isEmpty(trialProductId) ? trialProductId : gameId;
        // Set before the worker starts, so a repeat tap on the trial or primary button returns
        // early.
        busy = true;
        if (btnTrial != null) {
            btnTrial.setText("准备中…");
        }
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        final Context app = getApplicationContext();
        final String gname = !TextUtils.isEmpty(gameName) ? gameName : "游戏";
        final int trialCost = cost;

        new Thread(() -> {
            String error = null;
            String sessionId = null;
            boolean charged = false;
            try {
                if (TextUtils.isEmpty(token)) {
                    error = "登录已过期，请重新登录";
                } else {
                    // The server returns the new balance on success, -2 when vouchers are short,
                    // and any other negative value on failure. The reason string combines product,
                    // hours and name, e.g. "trial:p1:4h:…".
                    int newBal = GameStoreClient.consumeTrialVoucherRemote(
                            backend, token, trialCost, "trial:" + productId + ":"
                                    + hours + "h:" + gname);
                    if (newBal == -2) {
                        error = "试玩券不足";
                    } else if (newBal < 0) {
                        error = "扣券失败，请检查网络后重试";
                    } else {
                        // charged is set only after the server confirmed the deduction, so the
                        // refund below runs only when vouchers were actually taken.
                        charged = true;
                        TrialVoucherStore.applyServerBalance(app, newBal);
                        // Looks up a fresh active session for the user's own PC first, then falls
                        // back to the last session id saved in preferences.
                        RemotePlayCloudClient.MineResult mine =
                                RemotePlayCloudClient.fetchActiveSelfSessionFresh(app, backend, token);
                        sessionId = mine != null ? mine.sessionId : null;
                        if (TextUtils.isEmpty(sessionId)) {
                            try {
                                String last = app.getSharedPreferences("remote_play_pref", 0)
                                        .getString("last_session_id", "");
                                sessionId = last != null ? last.trim() : last;
                            } catch (Exception ignored) {
                            }
                        }
                        if (TextUtils.isEmpty(sessionId)) {
                            error = "未发现电脑连接码。请先打开 PC 游伴酱并登录同一账号";
                        }
                    }
                }
            } catch (Exception e) {
                // An exception after the deduction (for example from the session lookup) also
                // lands here with charged still true, so the refund below still runs.
                error = e.getMessage() != null ? e.getMessage() : "网络错误";
            }
            // 已扣券但进远程失败时退券
            if (charged && error != null && !TextUtils.isEmpty(token)) {
                try {
                    int rb = GameStoreClient.refundTrialVoucherRemote(backend, token, trialCost,
                            "launch_failed:" + productId);
                    if (rb >= 0) {
                        TrialVoucherStore.applyServerBalance(app, rb);
                    }
                } catch (Exception ignored) {
                }
            }
            String errOut = error;
            String sidOut = sessionId;
            runOnUiThread(() -> {
                // UI state is reset before the error check, so the button recovers on both the
                // failure and the success path. Refreshing the quota text here shows any refunded
                // balance.
                busy = false;
                if (btnTrial != null) {
                    btnTrial.setText("免费试玩");
                }
                refreshTrialQuotaText();
                if (errOut != null) {
                    // The exact error string chooses the dialog over the toast, so it must match
                    // the text set in the worker.
                    if ("试玩券不足".equals(errOut)) {
                        V7Dialogs.show(this, "试玩券不足",
                                "需要 " + trialCost + " 张，当前剩余 "
                                        + TrialVoucherStore.getBalance(this) + " 张。\n"
                                        + "去「我的」领取新手礼包或做任务赚券。",
                                "知道了", null, null, null, null, null);
                    } else {
                        Toast.makeText(this, errOut, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Recorded under both ids so onTrialOnLocalPc sees the game as played whichever id
                // it checks.
                RecentGamesStore.record(this, productId, gname, iconUrl, priceStr);
                RecentGamesStore.record(this, gameId, gname, iconUrl, priceStr);
                Toast.makeText(this, "已扣 " + trialCost + " 张券，进入远程后自动试玩上号…",
                        Toast.LENGTH_SHORT).show();
                // Any value other than 8 is passed as 4.
                SelfDesktopActivity.openForTrial(this, sidOut, false,
                        productId, gname, hours == 8 ? 8 : 4);
            });
        }).start();
    }

    /**
     * Without a checked agreement, the purchase dialog is shown; its accept button ticks the box
     * and calls executeBuy directly.
     */
    private void doBuy() {
        if (checkAgree == null || !checkAgree.isChecked()) {
            showAgreement(true);
            return;
        }
        executeBuy();
    }

    /**
     * Guards on busy itself, because the agreement dialog's accept path reaches it without going
     * through onPrimary.
     */
    private void executeBuy() {
        if (busy) {
            return;
        }
        busy = true;
        if (btnPrimary != null) {
            btnPrimary.setText("下单中…");
        }
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        new Thread(() -> {
            GameStoreClient.BuyResult result;
            try {
                // A thrown exception becomes a failed BuyResult with status 0; a null message
                // falls back to the generic failure text on the UI thread.
                result = GameStoreClient.buyExclusiveWithBind(backend, token, gameId, gameName);
            } catch (Exception e) {
                result = new GameStoreClient.BuyResult(false, null,
                        e.getMessage(), 0);
            }
            final GameStoreClient.BuyResult br = result;
            runOnUiThread(() -> {
                busy = false;
                if (!br.ok || br.order == null) {
                    String msg = br.error != null ? br.error : "购买失败";
                    // HTTP 402, or an error text mentioning the creator currency, opens the top-up
                    // dialog instead of the generic failure.
                    if (br.httpStatus == 402 || msg.contains("创作币")) {
                        V7Dialogs.show(this, "创作币不足", msg,
                                "去充值", () -> startActivity(new Intent(this, CreatorPointsActivity.class)),
                                null, null,
                                "关闭", null);
                    } else {
                        V7Dialogs.show(this, "购买失败", msg,
                                "知道了", null, null, null, null, null);
                    }
                    if (btnPrimary != null) {
                        btnPrimary.setText("购买独享");
                    }
                    return;
                }
                // The owned state is applied before the dialog, so closing the dialog leaves the
                // page in its owned layout.
                applyOwnedState(br.order);
                showPurchaseResult(br);
            });
        }).start();
    }

    /**
     * Shows the ready dialog (start, copy credentials) only when the result is not pending and
     * credentials exist; otherwise the pending dialog offers an ownership refresh or the orders
     * screen.
     */
    private void showPurchaseResult(GameStoreClient.BuyResult br) {
        GameStoreClient.OrderItem order = br.order;
        GameStoreClient.DeliveredAccount acc = GameStoreClient.deliveredFromOrder(order);
        String body = GameStoreClient.formatAccountCard(acc, order);
        if (!br.pending && acc != null && acc.hasCredentials()) {
            V7Dialogs.show(this, "购买成功 · 账号已绑定", body,
                    "开始游戏", this::doStartGame,
                    "复制帐密", () -> copyAccountToClipboard(acc),
                    "关闭", null);
        } else {
            V7Dialogs.show(this, "订单已支付 · 账号发放中", body,
                    "刷新订单", () -> {
                        refreshOwnershipOnly();
                        Toast.makeText(this, "已刷新，若仍无账号请稍后再看「我的订单」", Toast.LENGTH_SHORT).show();
                    },
                    "查看订单", () -> {
                        android.content.Intent i = new android.content.Intent(this, OrdersActivity.class);
                        i.putExtra("tab", "games");
                        startActivity(i);
                    },
                    "关闭", null);
        }
    }

    /**
     * Missing username or password becomes an empty string in the copied text; nothing is copied
     * when no credentials are present.
     */
    private void copyAccountToClipboard(GameStoreClient.DeliveredAccount acc) {
        if (acc == null || !acc.hasCredentials()) {
            Toast.makeText(this, "暂无账号可复制", Toast.LENGTH_SHORT).show();
            return;
        }
        String plain = "账号: " + (acc.username != null ? acc.username : "")
                + "\n密码: " + (acc.password != null ? acc.password : "");
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("game_account", plain));
                Toast.makeText(this, "已复制账号密码", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from onPrimary, which has already checked busy, so this sets the flag without
     * checking it.
     */
    private void refreshAndMaybeStart() {
        busy = true;
        if (btnPrimary != null) {
            btnPrimary.setText("刷新中…");
        }
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        final String orderId = ownedOrder != null ? ownedOrder.id : null;
        new Thread(() -> {
            GameStoreClient.OrderItem order = null;
            // Looks up by order id first; if nothing comes back, it tries the same game-based
            // lookup used on load.
            try {
                order = GameStoreClient.findOrderById(backend, token, orderId);
                if (order == null) {
                    order = GameStoreClient.findOrderForGame(backend, token, gameId, gameName);
                }
            } catch (Exception ignored) {
            }
            final GameStoreClient.OrderItem f = order;
            runOnUiThread(() -> {
                busy = false;
                // Owned state is updated only when an order was found, so a failed lookup keeps
                // the current state.
                if (f != null) {
                    applyOwnedState(f);
                }
                GameStoreClient.DeliveredAccount acc = GameStoreClient.deliveredFromOrder(f);
                if (acc != null && acc.hasCredentials() && !acc.pending) {
                    // Builds a synthetic successful result (status 200, not pending) so the same
                    // success dialog as a fresh purchase is shown.
                    showPurchaseResult(new GameStoreClient.BuyResult(true, f, null, 200, acc.source, false));
                } else {
                    Toast.makeText(this, "账号仍在发放中，请稍后再试", Toast.LENGTH_SHORT).show();
                    if (btnPrimary != null) {
                        btnPrimary.setText("刷新发号");
                    }
                }
            });
        }).start();
    }

    /**
     * Offers own PC or cloud. It does not check credentials itself; both callers reach it only
     * after confirming credentials are present.
     */
    private void doStartGame() {
        if (ownedOrder == null || busy) {
            return;
        }
        V7Dialogs.show(this, "在哪玩",
                "自己的电脑：不限时长，需本机游伴酱在线。\n"
                        + "云电脑：使用每天 30 分钟免费云电脑时长，用完按酱币计费。退出后云电脑会重启，不会串号。",
                "自己的电脑", this::doStartGameLocal,
                "云电脑", this::doStartExclusiveOnCloud,
                "取消", null);
    }

    /** 云电脑开始游戏：带上订单与游戏信息进入云电脑 */
    private void doStartExclusiveOnCloud() {
        // The order id always goes into the extras; the game id and name go in only when
        // non-empty.
        if (ownedOrder == null) {
            return;
        }
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("PENDING_START_ORDER_ID", ownedOrder.id);
        if (!TextUtils.isEmpty(gameId)) {
            extras.putString("PENDING_START_GAME_ID", gameId);
        }
        if (!TextUtils.isEmpty(gameName)) {
            extras.putString("PENDING_START_GAME_NAME", gameName);
        }
        MallCloudPlay.launch(this, extras);
    }

    private void doStartGameLocal() {
        if (ownedOrder == null) {
            return;
        }
        // Unlike the trial path, no vouchers are charged here; the only server work is finding a
        // session for the user's PC.
        busy = true;
        if (btnPrimary != null) {
            btnPrimary.setText("启动中…");
        }
        final String backend = RemotePlayActivity.resolveBackendBase(this);
        final String token = new TokenStore(this).getAccessToken();
        final Context app = getApplicationContext();
        final String orderId = ownedOrder.id;
        new Thread(() -> {
            String error = null;
            String sessionId = null;
            try {
                if (TextUtils.isEmpty(token)) {
                    error = "登录已过期，请重新登录";
                } else {
                    RemotePlayCloudClient.MineResult mine =
                            RemotePlayCloudClient.fetchActiveSelfSessionFresh(app, backend, token);
                    if (mine != null) {
                        sessionId = mine.sessionId;
                    }
                    // Logs only whether a session id was found, never the id itself, along with
                    // the machine status fields.
                    Log.i("GameDetail", "startGame mine sid=" + (TextUtils.isEmpty(sessionId) ? "<none>" : "<set>")
                            + " online=" + (mine != null && mine.machineOnline)
                            + " status=" + (mine != null ? mine.machineStatus : null)
                            + " http=" + (mine != null ? mine.httpStatus : -1)
                            + " err=" + (mine != null ? mine.error : null));
                    if (TextUtils.isEmpty(sessionId)) {
                        try {
                            String last = app.getSharedPreferences("remote_play_pref", 0)
                                    .getString("last_session_id", "");
                            sessionId = last != null ? last.trim() : last;
                            if (!TextUtils.isEmpty(sessionId)) {
                                Log.i("GameDetail", "startGame fallback last_session_id");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (TextUtils.isEmpty(sessionId)) {
                        String hint = mine != null && !TextUtils.isEmpty(mine.error) ? mine.error : "";
                        // A 401 from the session lookup becomes a re-login message; otherwise the
                        // generic hint gets the server's error text appended in parentheses.
                        if (mine != null && mine.httpStatus == 401) {
                            error = "登录已过期，请重新登录后再试";
                        } else {
                            error = "未发现电脑连接码。请先打开 PC 游伴酱并登录同一账号，或到「我的电脑」点一次进入桌面后再试"
                                    + (TextUtils.isEmpty(hint) ? "" : "（" + hint + "）");
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getMessage() != null ? e.getMessage() : "网络错误";
            }
            String errOut = error;
            String sidOut = sessionId;
            runOnUiThread(() -> {
                // Reset before the error check so the button label recovers whether or not the
                // launch proceeds.
                busy = false;
                if (btnPrimary != null) {
                    btnPrimary.setText("开始游戏");
                }
                if (errOut != null) {
                    Toast.makeText(this, errOut, Toast.LENGTH_LONG).show();
                    return;
                }
                // Recorded before opening the remote desktop, with the session, order and game
                // passed along for the automatic login.
                RecentGamesStore.record(this, gameId, gameName, iconUrl, priceStr);
                Toast.makeText(this, "正在进入远程，连上后自动上号…", Toast.LENGTH_SHORT).show();
                SelfDesktopActivity.openForStartGame(this, sidOut, false, orderId, gameId, gameName);
            });
        }).start();
    }

    // ==================== 购买协议 ====================

    private void showAgreement(boolean forPurchase) {
        // The purchase variant's accept button ticks the box and buys at once; the read-only
        // variant from the link only ticks the box and has a single button.
        if (forPurchase) {
            V7Dialogs.show(this, "购买协议",
                    "为使您获得更好的游戏体验，请您仔细阅读下列购买须知，以免造成不必要的损失。\n\n"
                            + "【配置要求】\n"
                            + "· 购买前请先检查电脑配置是否符合所购买游戏的配置要求\n"
                            + "· 游戏详情页有该游戏的最低配置和推荐配置要求\n"
                            + "· 不同的游戏配置要求不一致\n\n"
                            + "【游戏平台】\n"
                            + "· 游戏商城内包含多个游戏平台游戏\n"
                            + "· 部分游戏平台服务器在国外，可能需要使用加速器打开\n\n"
                            + "【售后须知】\n"
                            + "· 独享、CDK：如果是因为账号使用异常（如密码错误，账号被封，无法激活等），请在客服工作时间联系人工客服，我们立即为您更换。\n"
                            + "· 独享、CDK：如果是游戏本身问题（如游戏闪退，报错，卡顿等），建议您优先查看帮助中心，或者百度，一般游戏问题都能找到完美的解决方案。因为虚拟商品有特殊性，成本已经产生，非账号问题是不支持退款的，也无法重新出售给新的买家，请各位给予理解！",
                    "同意并购买", () -> {
                        if (checkAgree != null) {
                            checkAgree.setChecked(true);
                        }
                        executeBuy();
                    }, null, null,
                    "取消", null);
        } else {
            V7Dialogs.show(this, "购买协议",
                    "为使您获得更好的游戏体验，请您仔细阅读下列购买须知，以免造成不必要的损失。\n\n"
                            + "【配置要求】\n"
                            + "· 购买前请先检查电脑配置是否符合所购买游戏的配置要求\n"
                            + "· 游戏详情页有该游戏的最低配置和推荐配置要求\n"
                            + "· 不同的游戏配置要求不一致\n\n"
                            + "【游戏平台】\n"
                            + "· 游戏商城内包含多个游戏平台游戏\n"
                            + "· 部分游戏平台服务器在国外，可能需要使用加速器打开\n\n"
                            + "【售后须知】\n"
                            + "· 独享、CDK：如果是因为账号使用异常（如密码错误，账号被封，无法激活等），请在客服工作时间联系人工客服，我们立即为您更换。\n"
                            + "· 独享、CDK：如果是游戏本身问题（如游戏闪退，报错，卡顿等），建议您优先查看帮助中心，或者百度，一般游戏问题都能找到完美的解决方案。因为虚拟商品有特殊性，成本已经产生，非账号问题是不支持退款的，也无法重新出售给新的买家，请各位给予理解！",
                    "我知道了", () -> {
                        if (checkAgree != null) {
                            checkAgree.setChecked(true);
                        }
                    }, null, null, null, null);
        }
    }

    /**
     * Returns false after starting the login screen; callers must stop on false, as every caller
     * here does.
     */
    private boolean ensureLogin() {
        TokenStore ts = new TokenStore(this);
        if (TextUtils.isEmpty(ts.getAccessToken())) {
            LoginEntry.start(this);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
