/*
 * Describes one saved virtual gamepad preset; its layoutJson is the KeyMapperEntity list that
 * OutfitOverlayHelper.apply parses and renders.
 */
package com.prilara.app.ui.remoteplay.outfit;

/**
 * 配置预设（配装）数据类
 * 每个预设保存虚拟手柄的全部按键布局和位置信息
 */

public class OutfitPreset {
    
    /** 预设唯一ID */
    public String id;
    
    /** 预设名称 */
    public String title;
    
    /** 设备类型 */
    public int equipType;
    
    /** 按钮布局JSON（KeyMapperEntity列表序列化） */
    public String layoutJson;
    
    /** 是否为系统预设 */
    public boolean isSystem;
    
    /** 作者 */
    public String author;
    
    /** 是否已发布 */
    public boolean published;
    
    /** 最后修改时间 */
    public long updatedAt;
    
    public OutfitPreset() {
    }
    
    public OutfitPreset(String id, String title, int equipType, String layoutJson) {
        this.id = id;
        this.title = title;
        this.equipType = equipType;
        this.layoutJson = layoutJson;
        // Only this constructor stamps the modification time in epoch milliseconds; the
        // no-argument one leaves it at 0.
        this.updatedAt = System.currentTimeMillis();
    }
}
