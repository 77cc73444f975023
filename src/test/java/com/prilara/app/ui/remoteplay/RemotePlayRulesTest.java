package com.prilara.app.ui.remoteplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilara.app.AppTestBase;
import com.prilara.stub.Account;

import org.junit.Test;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The rules the remote-play jobs rest on: backend base, auth expiry, queue and parking, own PCs. */
public class RemotePlayRulesTest extends AppTestBase {

    private String signIn(long cloudSeconds) {
        Account a = new Account("u-" + UUID.randomUUID());
        a.cloudPcBalanceSeconds = cloudSeconds;
        String token = "tok-" + UUID.randomUUID();
        server.sessions.put(token, a);
        return token;
    }

    @Test
    public void backendBaseIsTheOriginWithOneSlashFromTheSetting() {
        assertEquals(server.origin() + "/", RemotePlayActivity.resolveBackendBase(app));
        app.getSharedPreferences("backend_settings", 0).edit().putString("backend_api_base", "http://h.test:81").commit();
        assertEquals("http://h.test:81/", RemotePlayActivity.resolveBackendBase(app));
        app.getSharedPreferences("backend_settings", 0).edit().putString("backend_api_base", "  ").commit();
        assertEquals("https://app.example/", RemotePlayActivity.resolveBackendBase(app));
    }

    @Test
    public void textRules() {
        assertTrue(RemotePlayCloudClient.isAuthExpiredMessage("登录已过期，请重新登录"));
        assertTrue(RemotePlayCloudClient.isAuthExpiredMessage("unauthorized"));
        assertFalse(RemotePlayCloudClient.isAuthExpiredMessage("节点繁忙"));
        assertFalse(RemotePlayCloudClient.isAuthExpiredMessage(null));
        assertTrue(RemotePlayCloudClient.isSandboxMachineLabel("sandbox-game-01"));
        assertFalse(RemotePlayCloudClient.isSandboxMachineLabel("ai-1060-01"));
        assertEquals("123 456", RemotePlayCloudClient.formatConnectCode("123456"));
    }

    @Test
    public void noCloudTimeMeansNoMachineAndSignedOutIsAuthExpiry() throws Exception {
        String base = RemotePlayActivity.resolveBackendBase(app);
        String token = signIn(0);
        assertEquals(0L, bg(() -> RemotePlayCloudClient.fetchWallet(base, token)).effectiveSeconds);
        RemotePlayCloudClient.HttpOutcome<RemotePlayCloudClient.QueueResult> out =
                bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null));
        assertFalse(out.ok);
        assertEquals(402, out.status);
        assertEquals("云电脑时长不足，请先充值", out.errorMessage);
        RemotePlayCloudClient.CapacityFetchResult cap =
                bg(() -> RemotePlayCloudClient.fetchPoolCapacity(base, "bad-token", "ai", true));
        assertEquals(401, cap.httpCode);
        assertNull(cap.capacity);
    }

    @Test
    public void fullPoolQueuesUntilAMachineIsReleasedAndCancelledTicketsEnd() throws Exception {
        String base = RemotePlayActivity.resolveBackendBase(app);
        String token = signIn(7200);
        int idle = bg(() -> RemotePlayCloudClient.fetchPoolCapacity(base, token, "ai", true)).capacity.idle;
        String[] held = new String[idle];
        for (int i = 0; i < idle; i++) {
            held[i] = bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null)).data.sessionId;
            assertNotNull(held[i]);
        }
        RemotePlayCloudClient.QueueResult q =
                bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null)).data;
        assertTrue(q.queued);
        assertNull(q.sessionId);
        assertEquals(Integer.valueOf(1), q.queueRank);
        String second = bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null)).data.queueTicket;
        assertNull(bg(() -> RemotePlayCloudClient.pollQueueTicket(base, token, q.queueTicket)).data.sessionId);

        assertTrue(bg(() -> RemotePlayCloudClient.endSession(base, token, held[0], true)).data);
        RemotePlayCloudClient.HttpOutcome<RemotePlayCloudClient.QueueResult> got =
                bg(() -> RemotePlayCloudClient.pollQueueTicket(base, token, q.queueTicket));
        assertNotNull(got.data.sessionId);
        assertTrue(bg(() -> RemotePlayCloudClient.waitForFreshSessionPcOffer(base, token, got.data.sessionId, 5000, 30000)));

        bg(() -> RemotePlayCloudClient.cancelQueueTicket(base, token, second));
        RemotePlayCloudClient.HttpOutcome<RemotePlayCloudClient.QueueResult> ended =
                bg(() -> RemotePlayCloudClient.pollQueueTicket(base, token, second));
        assertFalse(ended.ok);
        assertEquals(200, ended.status);
        assertEquals(404, bg(() -> RemotePlayCloudClient.pollQueueTicket(base, token, "tk-none")).status);

        for (int i = 1; i < idle; i++) {
            String sid = held[i];
            bg(() -> RemotePlayCloudClient.endSession(base, token, sid, true));
        }
        bg(() -> RemotePlayCloudClient.endSession(base, token, got.data.sessionId, true));
    }

    @Test
    public void parkedSessionNeedsForceToEndAndLocalListIsIdempotent() throws Exception {
        String base = RemotePlayActivity.resolveBackendBase(app);
        String token = signIn(3600);
        String sid = bg(() -> RemotePlayCloudClient.enqueueCloud(base, token, "tier_1060", "ai", null)).data.sessionId;
        assertTrue(bg(() -> RemotePlayCloudClient.parkSession(base, token, sid)).data);
        assertEquals(409, bg(() -> RemotePlayCloudClient.endSession(base, token, sid, false)).status);
        assertTrue(bg(() -> RemotePlayCloudClient.endSession(base, token, sid, true)).data);
        assertFalse(bg(() -> RemotePlayCloudClient.isSessionActive(base, token, sid)).data);

        RemotePlayActivity.addParkedCloudSession(app, "a");
        RemotePlayActivity.addParkedCloudSession(app, "a");
        RemotePlayActivity.addParkedCloudSession(app, "b");
        RemotePlayActivity.removeParkedCloudSession(app, "a");
        RemotePlayActivity.removeParkedCloudSession(app, "zzz");
        assertEquals(java.util.List.of("b"), RemotePlayActivity.getParkedCloudSessions(app));
    }

    @Test
    public void ownPcCodeResolvesOnlyForItsOwnerAndAssistCodeLetsAnotherUserIn() throws Exception {
        String base = RemotePlayActivity.resolveBackendBase(app);
        String owner = signIn(0);
        String other = signIn(0);
        // The user's PC app signs in and reports itself online with its installed apps.
        String body = "{\"machineId\":\"pc-1\",\"label\":\"书房电脑\",\"apps\":[{\"name\":\"记事本\",\"logo\":\"📝\",\"exePath\":\"C:\\\\Windows\\\\notepad.exe\",\"source\":\"本机\"}]}";
        String reg = bg(() -> {
            Request r = new Request.Builder().url(base + "api/v1/remote-play/self/register")
                    .header("Authorization", "Bearer " + owner)
                    .post(RequestBody.create(body, MediaType.parse("application/json"))).build();
            try (Response resp = new OkHttpClient().newCall(r).execute()) {
                return resp.body().string();
            }
        });
        String code = new org.json.JSONObject(reg).getString("sessionId");

        assertEquals("书房电脑", bg(() -> RemotePlayCloudClient.fetchMyMachines(base, owner)).get(0).label);
        assertEquals(code, bg(() -> RemotePlayCloudClient.resolveSelfDesktopSession(base, owner, null)));
        assertEquals(code, bg(() -> RemotePlayCloudClient.resolveSelfDesktopSession(base, owner,
                RemotePlayCloudClient.formatConnectCode(code))));
        assertNull(bg(() -> RemotePlayCloudClient.resolveSelfDesktopSession(base, other, code)));
        assertEquals("记事本", bg(() -> RemotePlayCloudClient.fetchInstalledApps(base, owner, code)).apps.get(0).name);

        RemotePlayCloudClient.AssistGrantResult g = bg(() -> RemotePlayCloudClient.createAssistGrant(base, owner, code));
        assertTrue(g.ok);
        RemotePlayCloudClient.AssistJoinResult j = bg(() -> RemotePlayCloudClient.joinAssist(base, other, g.code));
        assertEquals(code, j.sessionId);
        assertEquals("书房电脑", j.machineName);
        assertFalse(bg(() -> RemotePlayCloudClient.joinAssist(base, other, "000000")).ok);

        assertTrue(bg(() -> RemotePlayCloudClient.deleteMyMachine(base, owner, "pc-1")).data);
        assertTrue(bg(() -> RemotePlayCloudClient.fetchMyMachines(base, owner)).isEmpty());
        assertNull(bg(() -> RemotePlayCloudClient.fetchActiveSelfSessionFresh(app, base, owner)).sessionId);
    }
}
