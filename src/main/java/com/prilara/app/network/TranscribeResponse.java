/*
 * Holds a parsed transcription reply: the job id, transcript text, uploaded filename, and nested
 * media details with raw and preformatted duration and size.
 */
package com.prilara.app.network;

/** 后端返回 { id, transcript, video_info: { duration, size, duration_formatted、size_formatted }, filename } */
public class TranscribeResponse {
    public String id;
    public String transcript;
    public VideoInfo video_info;
    public String filename;

    public static class VideoInfo {
        public double duration;
        public long size;
        public String duration_formatted;
        public String size_formatted;
    }
}
