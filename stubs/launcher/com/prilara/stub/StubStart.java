/*
 * The host's part of the start (test code): writes the stand-in server's address into the app's
 * one backend setting before the first screen starts. Used by the launcher and by the tests.
 */
package com.prilara.stub;

import android.content.Context;

public final class StubStart {
    private StubStart() {
    }

    public static void pointAppAt(Context context, StubServer server) {
        context.getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_api_base", server.origin() + "/")
                .putString("signaling_url", PcLinkRoutes.signalingUrl())
                .putString("video_lan_host", "127.0.0.1")
                .putString("agent_market_api_base", server.origin() + "/api")
                .putString("skills_backend_base", server.origin())
                .putString("transcribe_api_base", ToolsRoutes.transcribeBase(server)).commit();
    }
}
