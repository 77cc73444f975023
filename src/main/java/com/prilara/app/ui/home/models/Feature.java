package com.prilara.app.ui.home.models;

/**
 * 首页功能卡片：名称与图标。
 */
public class Feature {
    private final String name;
    private final int iconResId;

    public Feature(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
