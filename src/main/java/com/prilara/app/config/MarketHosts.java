package com.prilara.app.config;

import android.content.Context;

/**
 * 任务市场（Agent Market）与技能后端的地址。两者各有一个设置，放在 {@code backend_settings} 里
 * 主后端地址的旁边；未设置时用原来写死的地址。
 */
public final class MarketHosts {

    public static final String KEY_AGENT_MARKET_API = "agent_market_api_base";
    public static final String DEFAULT_AGENT_MARKET_API = "https://www.taskhub.example/api";
    public static final String KEY_SKILLS_BACKEND = "skills_backend_base";
    public static final String DEFAULT_SKILLS_BACKEND = "https://skills-backend.example";

    private MarketHosts() {
    }

    /** Agent Market 的 REST 根，如 {@code https://www.taskhub.example/api}，不带末尾斜杠。 */
    public static String agentMarketApi(Context context) {
        return read(context, KEY_AGENT_MARKET_API, DEFAULT_AGENT_MARKET_API);
    }

    /** 技能后端的站点根，如 {@code https://skills-backend.example}，不带末尾斜杠。 */
    public static String skillsBackend(Context context) {
        return read(context, KEY_SKILLS_BACKEND, DEFAULT_SKILLS_BACKEND);
    }

    private static String read(Context context, String key, String def) {
        String v = context.getSharedPreferences(ApiConfig.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        if (v == null || v.trim().isEmpty()) v = def;
        v = v.trim();
        while (v.endsWith("/")) v = v.substring(0, v.length() - 1);
        return v;
    }
}
