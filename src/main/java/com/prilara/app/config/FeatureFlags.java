package com.prilara.app.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 功能开关。与个人页隐藏合规敏感入口一样，团队预设里合规敏感的（渗透测试类）不在列表中展示。
 */
public final class FeatureFlags {

    private static final Set<String> HIDDEN_TEAM_PRESETS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("security-audit")));

    private FeatureFlags() {
    }

    /** 预设团队是否展示；未列入隐藏名单的都展示。 */
    public static boolean isTeamPresetVisible(String presetId) {
        return presetId != null && !HIDDEN_TEAM_PRESETS.contains(presetId);
    }
}
