/*
 * Sends media to a cloud transcription service and reports the outcome through a two-method
 * callback. There are three static entry points. The two Uri variants read the whole content into
 * memory on the calling thread and post it as a multipart "file" part. The URL variant posts a
 * JSON body instead. Each request carries a language tag taken from the device locale and is
 * enqueued on a shared Retrofit service kept in static fields, which is rebuilt whenever the base
 * URL stored in shared preferences changes.
 */
package com.prilara.app.network;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.prilara.app.config.ApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.Part;

/**
 * 云端转文字客户端（Retrofit 实现）
 * - 支持上传文件、上传音频与提交 URL 三种方式
 */
public class CloudTranscribeClient {

    /**
     * Each request that passes the argument checks ends in one of these two methods; a request
     * rejected by those checks gets neither.
     */
    public interface TranscribeCallback {
        void onSuccess(TranscribeResponse response);
        void onError(Throwable t);
    }

    /**
     * Reading the Uri happens synchronously on the caller's thread, so a large file costs time and
     * memory there; only the upload is asynchronous.
     */
    public static void transcribeFile(Context ctx, Uri fileUri, String fileName, final TranscribeCallback cb) {
        if (ctx == null || fileUri == null || cb == null) {
            return;
        }
        try {
            ContentResolver cr = ctx.getContentResolver();
            String type = cr.getType(fileUri);
            // A provider that reports no type, or a blank one, gets the generic binary type so the
            // part still has a Content-Type.
            if (type == null || type.trim().isEmpty()) type = "application/octet-stream";
            MediaType mediaType = MediaType.parse(type);
            // 读取 Uri 内容到内存（兼容 content:// 和 file://）
            InputStream is = cr.openInputStream(fileUri);
            // openInputStream can return null when the provider has no stream, and that case is
            // reported as an IOException.
            if (is == null) {
                cb.onError(new IOException("无法打开文件"));
                return;
            }
            byte[] data;
            try {
                data = readAllBytes(is);
            } finally {
                // Closing in finally releases the stream even when reading fails, and a failure
                // while closing is dropped so it cannot replace the read result or the read error.
                try { is.close(); } catch (Throwable ignore) {}
            }
            RequestBody body = RequestBody.create(data, mediaType);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, body);
            // lang 字段，按设备语言偏好注入（默认 zh-CN）
            String lang = getPreferredLangForDevice();
            RequestBody langBody = RequestBody.create(lang, MediaType.parse("text/plain"));
            ApiService api = getApi(ctx);
            Call<TranscribeResponse> call = api.transcribe(part, langBody);
            call.enqueue(new Callback<TranscribeResponse>() {
                @Override
                public void onResponse(Call<TranscribeResponse> call, Response<TranscribeResponse> response) {
                    // Success needs both a 2xx status and a parsed body, so a 204 (null body) also
                    // ends in onError; a 500, for example, gives the message "HTTP 500".
                    if (response.isSuccessful() && response.body() != null) {
                        cb.onSuccess(response.body());
                    } else {
                        cb.onError(new IOException("HTTP " + response.code()));
                    }
                }
                @Override
                public void onFailure(Call<TranscribeResponse> call, Throwable t) {
                    cb.onError(t);
                }
            });
        } catch (Throwable e) {
            // Anything thrown before enqueue, such as a SecurityException from the resolver or
            // Retrofit rejecting a malformed base URL, is reported here on the caller's thread.
            cb.onError(e);
        }
    }

    // 根据设备默认语言选择接口语言参数（zh-CN 或 en-US）
    private static String getPreferredLangForDevice() {
        try {
            java.util.Locale loc = java.util.Locale.getDefault();
            String lang = loc != null ? loc.getLanguage() : null;
            if (lang != null) {
                String l = lang.toLowerCase(java.util.Locale.US);
                // Matching is on the language prefix only, so "en" gives en-US and "zh" gives
                // zh-CN whatever the region; any other language, e.g. "fr", falls through to
                // zh-CN.
                if (l.startsWith("en")) return "en-US";
                if (l.startsWith("zh")) return "zh-CN";
            }
        } catch (Throwable ignore) {}
        return "zh-CN";
    }

    /**
     * Same flow as transcribeFile, but an unknown type falls back to audio/mpeg and the upload
     * goes to the audio endpoint.
     */
    public static void transcribeAudioFile(Context ctx, Uri audioUri, String fileName, final TranscribeCallback cb) {
        if (ctx == null || audioUri == null || cb == null) {
            return;
        }
        try {
            ContentResolver cr = ctx.getContentResolver();
            String type = cr.getType(audioUri);
            if (type == null || type.trim().isEmpty()) type = "audio/mpeg";
            MediaType mediaType = MediaType.parse(type);
            InputStream is = cr.openInputStream(audioUri);
            if (is == null) {
                cb.onError(new IOException("无法打开文件"));
                return;
            }
            byte[] data;
            try {
                data = readAllBytes(is);
            } finally {
                try { is.close(); } catch (Throwable ignore) {}
            }
            RequestBody body = RequestBody.create(data, mediaType);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, body);
            String lang = getPreferredLangForDevice();
            RequestBody langBody = RequestBody.create(lang, MediaType.parse("text/plain"));
            ApiService api = getApi(ctx);
            Call<TranscribeResponse> call = api.transcribeAudio(part, langBody);
            call.enqueue(new Callback<TranscribeResponse>() {
                @Override
                public void onResponse(Call<TranscribeResponse> call, Response<TranscribeResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        cb.onSuccess(response.body());
                    } else {
                        cb.onError(new IOException("HTTP " + response.code()));
                    }
                }
                @Override
                public void onFailure(Call<TranscribeResponse> call, Throwable t) {
                    cb.onError(t);
                }
            });
        } catch (Throwable e) {
            cb.onError(e);
        }
    }

    /**
     * Unlike the Uri variants, this one accepts a null context, in which case baseUrl skips
     * preferences and uses the built-in address. The URL is sent trimmed.
     */
    public static void transcribeUrl(Context ctx, String videoUrl, final TranscribeCallback cb) {
        if (videoUrl == null || videoUrl.trim().isEmpty() || cb == null) {
            return;
        }
        try {
            String lang = getPreferredLangForDevice();
            UrlRequest req = new UrlRequest(videoUrl.trim(), lang);
            ApiService api = getApi(ctx);
            Call<TranscribeResponse> call = api.transcribeUrl(req);
            call.enqueue(new Callback<TranscribeResponse>() {
                @Override
                public void onResponse(Call<TranscribeResponse> call, Response<TranscribeResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        cb.onSuccess(response.body());
                    } else {
                        cb.onError(new IOException("HTTP " + response.code()));
                    }
                }
                @Override
                public void onFailure(Call<TranscribeResponse> call, Throwable t) {
                    cb.onError(t);
                }
            });
        } catch (Throwable e) {
            cb.onError(e);
        }
    }

    // --- Retrofit 封装 ---
    private static final String BASE_URL = "https://transcribe.example/api/";
    /** Setting beside the backend's ({@code backend_settings}) that moves the service elsewhere; unset = BASE_URL. */
    public static final String KEY_BASE_URL = "transcribe_api_base";
    /**
     * sBase records which base URL sApi was built for. Both fields are volatile so that the
     * unlocked check in getApi sees writes made under the lock.
     */
    private static volatile String sBase;
    private static volatile ApiService sApi;

    /**
     * Both constructors turn a null or blank language into zh-CN, so the JSON always carries a
     * lang value.
     */
    public static class UrlRequest { public String url; public String lang; public UrlRequest(String u, String l){ url=u; lang=(l==null||l.trim().isEmpty())?"zh-CN":l.trim(); } public UrlRequest(String u){ this(u, "zh-CN"); } }
 

    public interface ApiService {
        @Multipart
        @retrofit2.http.POST("transcribe")
        Call<TranscribeResponse> transcribe(@Part MultipartBody.Part file, @Part("lang") RequestBody lang);
        @Multipart
        @retrofit2.http.POST("transcribe_audio")
        Call<TranscribeResponse> transcribeAudio(@Part MultipartBody.Part file, @Part("lang") RequestBody lang);
        @retrofit2.http.POST("transcribe_url")
        Call<TranscribeResponse> transcribeUrl(@retrofit2.http.Body UrlRequest body);
    }

    /**
     * Retrofit rejects a base URL that does not end in "/", so one is appended: a stored value
     * ending in "/api" becomes "/api/", and "transcribe" resolves beneath it.
     */
    private static String baseUrl(Context ctx) {
        String b = ctx == null ? null : ctx.getSharedPreferences(ApiConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, null);
        if (b == null || b.trim().isEmpty()) return BASE_URL;
        b = b.trim();
        return b.endsWith("/") ? b : b + "/";
    }

    /**
     * Preferences are read on every call, so a changed base URL takes effect on the next request.
     * The second check inside the lock stops two threads that both saw a stale value from building
     * the client twice.
     */
    private static ApiService getApi(Context ctx) {
        String base = baseUrl(ctx);
        if (sApi == null || !base.equals(sBase)) {
            synchronized (CloudTranscribeClient.class) {
                if (sApi == null || !base.equals(sBase)) {
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    // Each of the connect, read and write phases may take up to two minutes. BASIC
                    // logging records request and response lines but not bodies.
                    OkHttpClient http = new OkHttpClient.Builder()
                            .addInterceptor(logging)
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(base)
                            .client(http)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    sApi = retrofit.create(ApiService.class);
                    sBase = base;
                }
            }
        }
        return sApi;
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        // read returns -1 only at end of stream, and a zero-length read writes nothing and loops
        // again. An empty stream yields an empty array, which is still uploaded as a zero-length
        // part.
        while ((r = in.read(buf)) >= 0) {
            if (r > 0) bos.write(buf, 0, r);
        }
        return bos.toByteArray();
    }
}
