package com.prilara.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.config.ApiConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client on {@link ApiConfig#getRetrofitBase}. Each request carries
 * {@code Authorization: Bearer <token>}: the token given to {@link #get}, or, when that is null,
 * the signed-in user's stored access token at the time of the request. Callbacks run on the main
 * thread.
 */
public final class ApiClient {

    private static OkHttpClient http;
    private static String httpBase;

    private ApiClient() {
    }

    public static synchronized Retrofit get(Context context, String token) {
        Context app = context.getApplicationContext();
        String base = ApiConfig.getRetrofitBase(app);
        if (http == null || !base.equals(httpBase)) {
            http = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            httpBase = base;
        }
        OkHttpClient client = http.newBuilder().addInterceptor(chain -> {
            String bearer = token != null ? token : new TokenStore(app).getAccessToken();
            Request request = chain.request();
            if (bearer != null && !bearer.isEmpty() && request.header("Authorization") == null) {
                request = request.newBuilder().header("Authorization", "Bearer " + bearer).build();
            }
            return chain.proceed(request);
        }).build();
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** Drops the cached client, so that the next {@link #get} reads the base again. */
    public static synchronized void reset() {
        http = null;
        httpBase = null;
    }
}
