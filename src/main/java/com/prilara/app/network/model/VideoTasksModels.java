/*
 * Listing of video generation task records, with a total count and an error field.
 */
package com.prilara.app.network.model;

import java.util.List;

public class VideoTasksModels {
    public static class VideoTasksResponse { public boolean success; public List<VideoTaskRecord> records; public int total; public String error; }
    public static class VideoTaskRecord { public String id; public String source_type; public String feature; public String status; public Integer seconds; public String image_url; public String audio_url; public String output_url; public String error; public String created_at; public String finished_at; }
}
