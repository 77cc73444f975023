/*
 * Retrofit interface that reports two app lifecycle events, an install and a start, by POSTing the
 * same four-field JSON body to separate endpoints under api/install.
 */
package com.prilara.app.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InstallStatsApi {
    @POST("api/install/install")
    Call<ResponseBody> reportInstall(@Body InstallEventBody body);

    @POST("api/install/start")
    Call<ResponseBody> reportStart(@Body InstallEventBody body);

    /**
     * Both calls share this one body type, so install and start events carry the same device,
     * channel, version and game type fields.
     */
    class InstallEventBody {
        public String device_id;
        public String channel;
        public String version;
        public String game_type;

        public InstallEventBody(String device_id, String channel, String version, String game_type) {
            this.device_id = device_id;
            this.channel = channel;
            this.version = version;
            this.game_type = game_type;
        }
    }
}
