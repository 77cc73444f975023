/*
 * Stand-in backend (test code): install and start reports.
 */
package com.prilara.stub;

import org.json.JSONObject;

final class InstallRoutes {
    private InstallRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", "/api/install/(install|start)", req -> {
            JSONObject body = req.json();
            String kind = req.group(1);
            if (body.optString("device_id").isEmpty()) {
                return StubServer.Reply.json(400, new JSONObject().put("success", false).put("message", "device_id required"));
            }
            s.record("install." + kind, body);
            return StubServer.Reply.ok(new JSONObject().put("success", true)
                    .put("count", s.events("install." + kind).size()));
        });
    }
}
