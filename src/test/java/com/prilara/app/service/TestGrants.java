package com.prilara.app.service;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/**
 * The consent result the system hands back from createScreenCaptureIntent: an Intent carrying the
 * projection token. Robolectric has no projection service, so the token here answers as a granted
 * projection would.
 */
public final class TestGrants {
    private TestGrants() {}

    public static Intent screenCapture() {
        Binder binder = new Binder();
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": case "canProjectAudio": return true;
                        case "canProjectSecureVideo": return false;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                });
        binder.attachInterface(impl, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** Drops the app's PC link singleton, so that the next test signs in afresh. */
    public static void dropPcLink() throws Exception {
        com.prilara.app.webrtc.WebRTCService svc = com.prilara.app.webrtc.WebRTCService.getInstanceOrNull();
        if (svc != null) svc.disconnect();
        java.lang.reflect.Field f = com.prilara.app.webrtc.WebRTCService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
