package com.prilara.app.config;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 检测器参数管理：从 assets/detectors/&lt;game&gt;.json 读取各游戏的检测规则并缓存。
 * refreshAsync 在后台重新读取，检测器通过 getConfig 取用最新参数。
 */
public final class DetectorConfigManager {
    private static final String TAG = "DetectorConfigManager";
    private static final String DIR = "detectors";
    private static final DetectorConfigManager INSTANCE = new DetectorConfigManager();

    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();

    private DetectorConfigManager() {}

    public static DetectorConfigManager getInstance() {
        return INSTANCE;
    }

    /** 后台重新加载全部检测器配置。 */
    public void refreshAsync(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread t = new Thread(() -> {
            try {
                String[] files = app.getAssets().list(DIR);
                int n = 0;
                for (String f : files == null ? new String[0] : files) {
                    if (!f.endsWith(".json")) continue;
                    JSONObject cfg = load(app, f.substring(0, f.length() - 5));
                    if (cfg != null) n++;
                }
                Log.d(TAG, "检测器配置已刷新: " + n + " 个");
            } catch (Throwable e) {
                Log.w(TAG, "刷新检测器配置失败: " + e.getMessage());
            }
        }, "detector-config-refresh");
        t.setDaemon(true);
        t.start();
    }

    /** 取某个游戏的配置；缓存中没有时同步读取，读取失败返回 null。 */
    @Nullable
    public JSONObject getConfig(Context context, String game) {
        JSONObject cfg = configs.get(game);
        return cfg != null ? cfg : load(context, game);
    }

    @Nullable
    private JSONObject load(Context context, String game) {
        try (InputStream is = context.getAssets().open(DIR + "/" + game + ".json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int r;
            while ((r = is.read(buf)) > 0) bos.write(buf, 0, r);
            JSONObject cfg = new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
            configs.put(game, cfg);
            return cfg;
        } catch (Exception e) {
            Log.w(TAG, "加载检测器配置失败: " + game + ", " + e.getMessage());
            return null;
        }
    }
}
