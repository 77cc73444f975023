/*
 * Gson data holders for the AI companion endpoints: prompt and chat history listings, voice
 * listings, image-to-video and text-to-video generation, a prompt wizard that returns structured
 * scenes, and text or audio chat with a character. Request classes have no constructors and are
 * filled field by field before sending. Response classes are filled from JSON, so a missing boxed
 * field stays null while a missing primitive falls back to false or 0.
 */
package com.prilara.app.network.model;

import java.io.Serializable;
import java.util.List;

public class AiCompanionModels {
    // Generic records response for history endpoints
    public static class PromptHistoryResponse { public boolean success; public List<PromptHistoryRecord> records; public int total; public String error; }
    /**
     * createdAt is kept as the raw string from the server, and no date parsing happens here.
     */
    public static class PromptHistoryRecord { public String id; public String sceneId; public String title; public String script; public String videoType; public String platform; public String createdAt; public String imageUrl; }

    // Voices listing
    public static class VoicesResponse { public boolean success; public List<VoiceItem> voices; public String message; public String error; }
    public static class VoiceItem { public String id; public String label; public String gender; public String locale; public List<String> tags; }

    // -------- Image to Video --------
    public static class ImageToVideoRequest {
        public String audioUrl;            // 音频URL
        public String prompt;              // 驱动/姿态描述
        public String imageUrl;            // 底图URL
        public Integer duration;
        public String videoRatio;          // 视频比例
        public String resolution;          // 分辨率
        public String quality;             // 清晰度档位
        public String voiceId;             // TTS 音色ID
        public String subtitleText;        // 字幕文本
        public String templateId;          // 字幕模板
        public Boolean enableSubtitles;    // 是否启用字幕叠加
        public String refVideoUrl;         // 姿态参考视频URL
        public String scene;               // 场景
        public Boolean useRefImgBg;        // 是否用参考底图
    }
    /**
     * success is primitive and reads false when missing, while estimateSeconds is boxed and stays
     * null; message and error are separate fields and either may be null.
     */
    public static class ImageToVideoResponse { public boolean success; public String videoUrl; public String thumbUrl; public Integer estimateSeconds; public String message; public String source; public String ttsVoiceIdUsed; public String error; }

    // -------- Text to Video --------
    public static class TextToVideoRequest {
        public String prompt;           // 画面与动作描述
        public String subtitleText;     // 字幕文本
        public String videoUrl;         // 参考视频URL
        public String resolution;       // 分辨率，如 "720x1280"
        public Integer fps;             // 帧率
        public Integer minLen;          // 最短时长 ms
        public Integer duration;        // 建议时长（秒）
        public String scene;            // 场景
        public Integer width;           // 精确像素宽
        public Integer height;          // 精确像素高
        public Integer videoFps;        // 视频帧率
        public Integer style;
    }
    public static class TextToVideoResponse { public boolean success; public String videoUrl; public String thumbUrl; public Integer estimateSeconds; public String message; public String source; public String error; }

    // -------- Prompt Wizard --------
    public static class PromptWizardRequest { public String imageUrl; public String lang; public String platform; public String productCategory; public String productName; public String targetAudience; public String videoType; }
    /**
     * Implements Serializable together with PromptWizardCore, PromptWizardScene and
     * PromptWizardAction, because Java serialization walks core, scenes and each scene's actions,
     * and any non-serializable class in that graph would throw NotSerializableException; the lists
     * Gson fills are ArrayList instances, which serialize.
     */
    public static class PromptWizardResponse implements Serializable {
        public boolean success;
        public String message;
        public PromptWizardCore core;
        public java.util.List<PromptWizardScene> scenes;
        public String raw; // 原始字符串
        public String error;
    }
    public static class PromptWizardCore implements Serializable {
        public String productCategory;
        public String productName;
        public String platform;
        public String targetAudience;
        public String videoType;
        public String lang;
    }
    public static class PromptWizardScene implements Serializable {
        public String id;
        public String title;
        public String script;
        public String slogan;
        public java.util.List<String> styleTags;
        public String subject;
        public java.util.List<PromptWizardAction> actions;
        public String camera;
        public String lighting;
    }
    public static class PromptWizardAction implements Serializable {
        /**
         * step is primitive and reads 0 when the key is absent, whereas suggestedDurationSec is
         * boxed and stays null, so a missing duration can be told apart from zero.
         */
        public int step;
        public String label;
        public String description;
        public Integer suggestedDurationSec;
    }

    // -------- Chat with Character --------
    public static class StartSessionRequest { public String client = "android"; }
    public static class StartSessionResponse { public String sessionId; public String characterName; public String avatarUrl; public String systemPrompt; }
    public static class SendTextRequest { public String sessionId; public String text; public String voiceId; }
    /**
     * Has no success flag, unlike the history responses; SendAudioResponse declares the same five
     * fields with the same names, so code can read either reply the same way.
     */
    public static class SendTextResponse { public String userText; public String assistantText; public String assistantAudioUrl; public String sessionId; public String error; }
    public static class SendAudioResponse { public String userText; public String assistantText; public String assistantAudioUrl; public String sessionId; public String error; }

    // Chat history
    public static class ChatHistoryResponse { public boolean success; public List<ChatHistoryRecord> records; public int total; public String error; }
    /**
     * Each record pairs userText with assistantText and carries sessionId and createdAt as plain
     * strings.
     */
    public static class ChatHistoryRecord { public String id; public String sessionId; public String userText; public String assistantText; public String createdAt; }
}
