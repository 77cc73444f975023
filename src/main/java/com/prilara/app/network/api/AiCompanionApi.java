/*
 * Declares the mobile chat backend calls: starting a session, sending text or a recorded audio
 * clip, reading chat and prompt history, listing voices, and creating image- or text-to-video jobs
 * and image-derived prompts. Each method returns an unexecuted Retrofit Call whose request and
 * response shapes live in AiCompanionModels. Paths are relative to a base URL configured wherever
 * the interface is instantiated.
 */
package com.prilara.app.network.api;

import com.prilara.app.network.model.AiCompanionModels;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AiCompanionApi {
    @POST("api/mobile/chat/start_session")
    Call<AiCompanionModels.StartSessionResponse> startSession(@Body AiCompanionModels.StartSessionRequest req);

    @POST("api/mobile/chat/send_text")
    Call<AiCompanionModels.SendTextResponse> sendText(@Body AiCompanionModels.SendTextRequest req);

    /**
     * The audio part carries its own form name, while sessionId and voiceId travel as separate
     * text fields of the same multipart request.
     */
    @Multipart
    @POST("api/mobile/chat/send_audio")
    Call<AiCompanionModels.SendAudioResponse> sendAudio(
            @Part MultipartBody.Part audio,
            @Part("sessionId") RequestBody sessionId,
            @Part("voiceId") RequestBody voiceId
    );

    /**
     * Retrofit leaves a null limit off the query string entirely.
     */
    @GET("api/mobile/chat/history")
    Call<AiCompanionModels.ChatHistoryResponse> getChatHistory(@Query("limit") Integer limit);

    @GET("api/mobile/chat/voices")
    Call<AiCompanionModels.VoicesResponse> getVoices();

    @POST("api/mobile/chat/video/image2video")
    Call<AiCompanionModels.ImageToVideoResponse> createImageToVideo(@Body AiCompanionModels.ImageToVideoRequest req);

    @POST("api/mobile/chat/video/text2video")
    Call<AiCompanionModels.TextToVideoResponse> createTextToVideo(@Body AiCompanionModels.TextToVideoRequest req);

    @POST("api/mobile/chat/prompt_wizard/from_image")
    Call<AiCompanionModels.PromptWizardResponse> createPromptFromImage(@Body AiCompanionModels.PromptWizardRequest req);

    @GET("api/mobile/chat/prompt_history")
    Call<AiCompanionModels.PromptHistoryResponse> getPromptHistory(@Query("limit") Integer limit);
}
