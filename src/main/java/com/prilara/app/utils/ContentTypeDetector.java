/*
 * Maps files to one of five content-type constants and chooses a display tag for them. Paths are
 * classified by extension against four fixed sets, and MIME strings by prefix plus a few fixed
 * matches. Content URIs are tried first by the resolver's MIME type; when that yields unknown, a
 * path read from the media store or taken from the URI itself is checked instead. assignSmartTag
 * matches keywords in the file name in a fixed order and falls back to a tag derived from the
 * content type. All methods are static and keep no state.
 */
package com.prilara.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 内容类型检测工具类
 * 根据文件扩展名和MIME类型自动检测内容类型
 */
public class ContentTypeDetector {
    
    // 内容类型常量
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_UNKNOWN = "unknown";
    
    // 视频文件扩展名
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
        "mp4", "avi", "mkv", "mov", "wmv", "flv", "webm", "m4v", "3gp", "ts", "mts"
    ));
    
    // 音频文件扩展名
    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
        "mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "opus", "amr"
    ));
    
    // 图片文件扩展名
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
        "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "tiff", "ico"
    ));
    
    // 文档文件扩展名
    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
        "txt", "md", "doc", "docx", "pdf", "rtf", "odt", "pages"
    ));
    
    /**
     * 根据文件路径检测内容类型
     */
    public static String detectContentType(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return TYPE_UNKNOWN;
        }
        
        // The extension is lowercased here, so "clip.MP4" gives "mp4" and is classified as video.
        // A name with no usable extension gives an empty string, which matches no set.
        String extension = getFileExtension(filePath).toLowerCase();
        
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return TYPE_VIDEO;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return TYPE_AUDIO;
        } else if (IMAGE_EXTENSIONS.contains(extension)) {
            return TYPE_IMAGE;
        } else if (TEXT_EXTENSIONS.contains(extension)) {
            return TYPE_TEXT;
        }
        
        return TYPE_UNKNOWN;
    }
    
    /**
     * 根据MIME类型检测内容类型
     */
    public static String detectContentTypeByMime(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return TYPE_UNKNOWN;
        }
        
        // Prefixes are case-sensitive, so "Video/mp4" is unknown. Any MIME type containing
        // "document", such as the Word type
        // application/vnd.openxmlformats-officedocument.wordprocessingml.document, counts as text.
        if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return TYPE_AUDIO;
        } else if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        } else if (mimeType.startsWith("text/") || 
                   mimeType.equals("application/pdf") ||
                   mimeType.contains("document")) {
            return TYPE_TEXT;
        }
        
        return TYPE_UNKNOWN;
    }
    
    /**
     * 根据URI检测内容类型
     */
    public static String detectContentType(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // A null or unrecognised MIME type falls through to the path check, so a generic type such
        // as application/octet-stream is still classified by extension.
        String mimeType = resolver.getType(uri);
        
        if (mimeType != null) {
            String typeByMime = detectContentTypeByMime(mimeType);
            if (!TYPE_UNKNOWN.equals(typeByMime)) {
                return typeByMime;
            }
        }
        
        // 如果MIME类型无法识别，尝试从文件路径获取
        String filePath = getPathFromUri(context, uri);
        // A null path, which is returned when the media store row has a null DATA value, ends as
        // unknown without trying the URI's own path.
        if (filePath != null) {
            return detectContentType(filePath);
        }
        
        return TYPE_UNKNOWN;
    }
    
    /**
     * 获取文件扩展名
     */
    private static String getFileExtension(String filePath) {
        // Searches the whole path, so a dot in a folder name counts: "/a.b/file" yields "b/file",
        // which matches no set. A leading dot as in ".mp4" and a trailing dot both give an empty
        // extension.
        int lastDotIndex = filePath.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < filePath.length() - 1) {
            return filePath.substring(lastDotIndex + 1);
        }
        return "";
    }
    
    /**
     * 从URI获取文件路径
     */
    private static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        
        // Any query failure, including a missing DATA column reported by getColumnIndexOrThrow, is
        // printed and falls back to the URI's own path. An empty or null cursor falls back the
        // same way.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return uri.getPath();
    }
    
    /**
     * 智能标签分配
     * 根据文件名关键词和内容类型自动分配标签
     */
    public static String assignSmartTag(String fileName, String contentType) {
        // A null name gets the fallback label without the content type being looked at.
        if (fileName == null) {
            return "其他";
        }
        
        // Groups are checked in order and the first match wins, with keywords matching anywhere in
        // the name. So "display_song.mp3" contains "play" and gets the game tag before the music
        // group is tried.
        String lowerCaseName = fileName.toLowerCase();
        
        // 根据文件名关键词分配标签
        if (lowerCaseName.contains("game") || lowerCaseName.contains("游戏") || 
            lowerCaseName.contains("play") || lowerCaseName.contains("玩")) {
            return "游戏";
        } else if (lowerCaseName.contains("teach") || lowerCaseName.contains("教学") || 
                   lowerCaseName.contains("tutorial") || lowerCaseName.contains("课程") ||
                   lowerCaseName.contains("学习")) {
            return "教学";
        } else if (lowerCaseName.contains("meet") || lowerCaseName.contains("会议") || 
                   lowerCaseName.contains("conference") || lowerCaseName.contains("讨论")) {
            return "会议";
        } else if (lowerCaseName.contains("drama") || lowerCaseName.contains("短剧") || 
                   lowerCaseName.contains("story") || lowerCaseName.contains("剧情")) {
            return "短剧";
        } else if (lowerCaseName.contains("music") || lowerCaseName.contains("音乐") || 
                   lowerCaseName.contains("song") || lowerCaseName.contains("歌")) {
            return "音乐";
        } else if (lowerCaseName.contains("photo") || lowerCaseName.contains("照片") || 
                   lowerCaseName.contains("picture") || lowerCaseName.contains("图片")) {
            return "图片";
        } else if (lowerCaseName.contains("doc") || lowerCaseName.contains("文档") || 
                   lowerCaseName.contains("note") || lowerCaseName.contains("笔记")) {
            return "文档";
        }
        
        // 根据内容类型返回默认标签
        return getBaseTagByContentType(contentType);
    }
    
    /**
     * 根据内容类型获取基础标签
     */
    private static String getBaseTagByContentType(String contentType) {
        // contentType must not be null, because switching on a null String throws
        // NullPointerException. Unrecognised strings fall to the other label.
        switch (contentType) {
            case TYPE_VIDEO:
                return "视频";
            case TYPE_AUDIO:
                return "音频";
            case TYPE_IMAGE:
                return "图片";
            case TYPE_TEXT:
                return "文档";
            default:
                return "其他";
        }
    }
    
    /**
     * 获取内容类型的显示名称
     */
    public static String getContentTypeDisplayName(String contentType) {
        // Same mapping as the base tag, except that the default returns the unknown label instead
        // of the other label. A null contentType throws here as well.
        switch (contentType) {
            case TYPE_VIDEO:
                return "视频";
            case TYPE_AUDIO:
                return "音频";
            case TYPE_IMAGE:
                return "图片";
            case TYPE_TEXT:
                return "文档";
            default:
                return "未知";
        }
    }
}
