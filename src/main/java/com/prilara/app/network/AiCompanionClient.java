/*
 * Wraps the companion service's Retrofit interface in callback-style methods for starting a
 * session, sending recorded audio or text, building a prompt from an image, listing voices, and
 * requesting image-to-video or text-to-video jobs. Each method builds its request, enqueues it
 * asynchronously and reports through its own two-method callback. onSuccess fires only for a
 * successful status with a non-null body; onError gets either the transport Throwable or a
 * RuntimeException describing the HTTP failure. The only state is the api proxy created once in
 * the constructor and shared by all calls.
 */
package com.prilara.app.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.prilara.app.network.api.AiCompanionApi;
import com.prilara.app.network.model.AiCompanionModels;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AI 玩伴客户端业务逻辑封装类
 */
public class AiCompanionClient {

    private final AiCompanionApi api;

    /**
     * Built once here and reused by every request method; ApiClient always receives the
     * application context, whatever context the caller passes in.
     */
    public AiCompanionClient(Context context) {
        this.api = ApiClient.get(context.getApplicationContext(), null).create(AiCompanionApi.class);
    }

    /**
     * Each enqueued call ends in one of the two methods, onSuccess with the parsed body or onError
     * with the cause.
     */
    public interface StartSessionCallback {
        void onSuccess(AiCompanionModels.StartSessionResponse response);
        void onError(Throwable t);
    }

    public interface SendAudioCallback {
        void onSuccess(AiCompanionModels.SendAudioResponse response);
        void onError(Throwable t);
    }

    public interface SendTextCallback {
        void onSuccess(AiCompanionModels.SendTextResponse response);
        void onError(Throwable t);
    }

    public interface PromptWizardCallback {
        void onSuccess(AiCompanionModels.PromptWizardResponse response);
        void onError(Throwable t);
    }

    public interface VoicesCallback {
        void onSuccess(AiCompanionModels.VoicesResponse response);
        void onError(Throwable t);
    }

    public interface ImageToVideoCallback {
        void onSuccess(AiCompanionModels.ImageToVideoResponse response);
        void onError(Throwable t);
    }

    public interface TextToVideoCallback {
        void onSuccess(AiCompanionModels.TextToVideoResponse response);
        void onError(Throwable t);
    }

    /**
     * Sends an empty StartSessionRequest; a non-2xx status or an empty body is reported only as
     * HTTP plus the code, without the error body.
     */
    public void startSession(@NonNull StartSessionCallback callback) {
        AiCompanionModels.StartSessionRequest request = new AiCompanionModels.StartSessionRequest();
        api.startSession(request).enqueue(new Callback<AiCompanionModels.StartSessionResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.StartSessionResponse> call,
                                   @NonNull Response<AiCompanionModels.StartSessionResponse> response) {
                // body() is null for a successful status with no content, such as 204, so that
                // case is also reported through onError.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new RuntimeException("HTTP " + response.code()));
                }
            }
            // onFailure covers transport problems and bodies that could not be converted; the
            // Throwable reaches the caller unchanged.
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.StartSessionResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Posts the file as the multipart part named file, with an audio wildcard type and the file's
     * own name. Text parts carry the session id, where null becomes empty, and a fixed voice id of
     * 0. Failures carry only the status code.
     */
    public void sendAudioFile(@NonNull File audioFile, String sessionId, @NonNull SendAudioCallback callback) {
        String safeSessionId = sessionId == null ? "" : sessionId;
        RequestBody fileBody = RequestBody.create(audioFile, MediaType.parse("audio/*"));
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", audioFile.getName(), fileBody);
        RequestBody sessionBody = RequestBody.create(safeSessionId, MediaType.parse("text/plain"));
        RequestBody voiceBody = RequestBody.create("0", MediaType.parse("text/plain"));

        api.sendAudio(filePart, sessionBody, voiceBody).enqueue(new Callback<AiCompanionModels.SendAudioResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.SendAudioResponse> call,
                                   @NonNull Response<AiCompanionModels.SendAudioResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new RuntimeException("HTTP " + response.code()));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.SendAudioResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /** 将 HTTP 错误响应映射为中文说明。 */
    public static String formatHttpError(int code, String body) {
        // A blank body yields a fixed message for 503 or 500 and plain HTTP plus the code
        // otherwise, e.g. 404 with an empty body gives HTTP 404.
        if (body == null || body.trim().isEmpty()) {
            if (code == 503) return "服务暂不可用(503)，请稍后重试";
            if (code == 500) return "服务器内部错误(500)，请确认后端已部署最新版并配置 API Key";
            return "HTTP " + code;
        }
        String trimmed = body.trim();
        // Known error markers are matched as substrings in this order and the first hit wins, so a
        // body containing both quota_check_failed and quota exceeded gets the check-failed
        // message.
        if (trimmed.contains("video_generation_disabled")) {
            return "视频生成功能维护中，服务端尚未开启，请联系管理员部署后端";
        }
        if (trimmed.contains("moderation_unavailable")) {
            return "图片审核服务暂不可用，请稍后重试或更新 App 版本";
        }
        if (trimmed.contains("llm_timeout_or_invalid")) {
            return "AI 创意生成超时，请稍后重试";
        }
        if (trimmed.contains("quota_check_failed")) {
            return "配额校验失败，请确认服务端已部署 v6 并重启后端";
        }
        if (trimmed.contains("quota exceeded")) {
            return "今日免费次数已用完，请升级会员或明日再试";
        }
        // Any other body is cut to 120 characters plus an ellipsis, e.g. a 300-character body
        // keeps only its first 120; shorter bodies are kept whole after trimming.
        String shortErr = trimmed.length() > 120
                ? trimmed.substring(0, 120) + "…"
                : trimmed;
        return "HTTP " + code + " " + shortErr;
    }

    /**
     * Reads the error body into a string; if it is absent or reading throws, the empty body sends
     * formatting down the status-code-only branch.
     */
    private static String formatHttpError(Response<?> response) {
        String body = "";
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            }
        } catch (Throwable ignored) {}
        return formatHttpError(response.code(), body);
    }

    /**
     * Failures here go through formatHttpError, so the caller gets a mapped Chinese message or a
     * truncated body.
     */
    public void createImageToVideo(@NonNull AiCompanionModels.ImageToVideoRequest request,
                                   @NonNull ImageToVideoCallback callback) {
        api.createImageToVideo(request).enqueue(new Callback<AiCompanionModels.ImageToVideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.ImageToVideoResponse> call,
                                   @NonNull Response<AiCompanionModels.ImageToVideoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new RuntimeException(formatHttpError(response)));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.ImageToVideoResponse> call,
                                  @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Unlike the image path, a failure message here appends the whole raw error body after HTTP
     * and the code, untruncated and without the marker mapping; a blank or unreadable body leaves
     * just HTTP and the code.
     */
    public void createTextToVideo(@NonNull AiCompanionModels.TextToVideoRequest request,
                                  @NonNull TextToVideoCallback callback) {
        api.createTextToVideo(request).enqueue(new Callback<AiCompanionModels.TextToVideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.TextToVideoResponse> call,
                                   @NonNull Response<AiCompanionModels.TextToVideoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    String body = "";
                    try {
                        if (response.errorBody() != null) {
                            body = response.errorBody().string();
                        }
                    } catch (Throwable ignored) {}
                    String message = "HTTP " + response.code() +
                            (body == null || body.trim().isEmpty() ? "" : " " + body);
                    callback.onError(new RuntimeException(message));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.TextToVideoResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Builds the JSON request with the given text, a session id where null becomes empty, and
     * voice id 0; the text itself is passed on even if null or empty. Failures carry only the
     * status code.
     */
    public void sendTextMessage(String text, String sessionId, @NonNull SendTextCallback callback) {
        AiCompanionModels.SendTextRequest request = new AiCompanionModels.SendTextRequest();
        request.text = text;
        request.sessionId = sessionId == null ? "" : sessionId;
        request.voiceId = "0";

        api.sendText(request).enqueue(new Callback<AiCompanionModels.SendTextResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.SendTextResponse> call,
                                   @NonNull Response<AiCompanionModels.SendTextResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new RuntimeException("HTTP " + response.code()));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.SendTextResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Follows the same flow as createImageToVideo: mapped messages from formatHttpError on HTTP
     * failure, and transport errors passed through unchanged.
     */
    public void createPromptFromImage(@NonNull AiCompanionModels.PromptWizardRequest request,
                                      @NonNull PromptWizardCallback callback) {
        api.createPromptFromImage(request).enqueue(new Callback<AiCompanionModels.PromptWizardResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.PromptWizardResponse> call,
                                   @NonNull Response<AiCompanionModels.PromptWizardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new RuntimeException(formatHttpError(response)));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.PromptWizardResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Failure messages append the raw error body when it is non-blank, the same shape as
     * createTextToVideo.
     */
    public void getVoices(@NonNull VoicesCallback callback) {
        api.getVoices().enqueue(new Callback<AiCompanionModels.VoicesResponse>() {
            @Override
            public void onResponse(@NonNull Call<AiCompanionModels.VoicesResponse> call,
                                   @NonNull Response<AiCompanionModels.VoicesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    String body = "";
                    try {
                        if (response.errorBody() != null) {
                            body = response.errorBody().string();
                        }
                    } catch (Throwable ignored) {}
                    callback.onError(new RuntimeException(
                            "HTTP " + response.code() + (body == null || body.trim().isEmpty() ? "" : " " + body)));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AiCompanionModels.VoicesResponse> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        });
    }
}
