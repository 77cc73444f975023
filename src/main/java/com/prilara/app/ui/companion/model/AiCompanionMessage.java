package com.prilara.app.ui.companion.model;

/**
 * 一条 AI 伙伴聊天消息。type 为 "text"（默认）、"video"（text 为视频地址）或 "image"（text 为图片路径/地址）。
 */
public class AiCompanionMessage {

    /** "user" 或 "assistant"。 */
    public String role;
    public String text;
    public long timestamp;
    public String type;
    public String thumbUrl;

    public boolean hasArtifact;
    /** PC 返回的 artifacts 原始 JSON 数组。 */
    public String artifactJson;
    /** 已保存到本地（或待传输）的产物文件列表 JSON 数组。 */
    public String artifactFilesJson;

    /** 所属任务等标记，只在内存中保留。 */
    private String tag;

    public AiCompanionMessage(String role, String text, long timestamp) {
        this(role, text, timestamp, "text", null);
    }

    public AiCompanionMessage(String role, String text, long timestamp, String type, String thumbUrl) {
        this.role = role;
        this.text = text;
        this.timestamp = timestamp;
        this.type = type;
        this.thumbUrl = thumbUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
