/*
 * Fetches the video processing task list, with an optional limit that is left out of the query
 * when null.
 */
package com.prilara.app.network.api;

import com.prilara.app.network.model.VideoTasksModels;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 视频处理任务相关接口：用于查询视频任务列表
 */
public interface VideoTasksApi {
    @GET("api/video/tasks")
    Call<VideoTasksModels.VideoTasksResponse> listTasks(@Query("limit") Integer limit);
}
