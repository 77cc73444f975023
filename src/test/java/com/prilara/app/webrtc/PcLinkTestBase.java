package com.prilara.app.webrtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilara.app.AppTestBase;
import com.prilara.app.auth.TokenStore;
import com.prilara.stub.Account;
import com.prilara.stub.PcPeer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** A signed-in user whose PC stand-in comes online when the app joins the signaling room. */
public abstract class PcLinkTestBase extends AppTestBase {

    protected Account account;

    @Before
    public void signIn() {
        account = new Account("u" + UUID.randomUUID().toString().substring(0, 8));
        server.accounts.put(account.uid, account);
        String token = "t-" + UUID.randomUUID();
        server.sessions.put(token, account);
        new TokenStore(app).saveTokens(token, null);
    }

    @After
    public void dropLink() throws Exception {
        WebRTCService svc = WebRTCService.getInstanceOrNull();
        if (svc != null) svc.disconnect();
        Field f = WebRTCService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        PcPeer pc = PcPeer.of(account.uid);
        if (pc != null) pc.stop();
    }

    /** The app's link to the PC, with its main data channel open. */
    protected WebRTCService connected() {
        WebRTCService svc = WebRTCService.getOrCreate(app, null);
        svc.connectIfNeeded();
        await(svc::isDataChannelStable);
        return svc;
    }

    /** Like await, for the waits the transfer code measures in wall-clock seconds. */
    protected void awaitLong(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
