/*
 * Submits user feedback and lists past feedback with its replies, paged by page and size for one
 * user id.
 */
package com.prilara.app.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackApi {
    @POST("feedback")
    Call<Void> sendFeedback(@Body FeedbackRequest body);

    @GET("api/admin/feedback")
    Call<FeedbackListResponse> listFeedback(@Query("user_id") String userId,
                                            @Query("page") int page,
                                            @Query("size") int size);

    /**
     * userId and user_id are separate fields, and each is serialized under its own name when set.
     */
    class FeedbackRequest {
        public String userId;
        public String user_id;
        public String source;
        public String content;
    }

    /**
     * success reports the outcome, and data holds the feedback items for the requested page.
     */
    class FeedbackListResponse {
        public boolean success;
        public List<FeedbackItem> data;
    }

    class FeedbackItem {
        public long id;
        public String content;
        public String reply;
        // 驼峰与下划线两种字段命名
        public String createdAt;
        public String created_at;
    }
}
