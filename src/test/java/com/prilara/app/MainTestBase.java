package com.prilara.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.wallet.SignedInTestBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** MainActivity as the app lands on it, with helpers for its tabs, dialogs and started screens. */
public abstract class MainTestBase extends SignedInTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity launchMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected Fragment currentTab() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected void tapTab(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The next started screen of this class, skipping others; null when none was started. */
    protected Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    protected Intent awaitStarted(Class<?> cls) {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = started(cls)) != null);
        return found[0];
    }

    /** Taps the view whose text is exactly this in the dialog shown last. */
    protected void tapDialog(String text) {
        View v = exact(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    protected static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static View exact(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = exact(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected String token() {
        return new TokenStore(app).getAccessToken();
    }

    /** The user's PC app signs in to the account: registers the machine and its installed apps. */
    protected String registerPc(String token, String machineId, String label, boolean online) {
        String body = "{\"machineId\":\"" + machineId + "\",\"label\":\"" + label + "\",\"online\":" + online
                + ",\"apps\":[{\"name\":\"记事本\",\"logo\":\"📝\",\"exePath\":\"C:\\\\Windows\\\\notepad.exe\",\"source\":\"开始菜单\"}]}";
        return bg(() -> {
            Request r = new Request.Builder().url(server.origin() + "/api/v1/remote-play/self/register")
                    .header("Authorization", "Bearer " + token)
                    .post(RequestBody.create(body, MediaType.parse("application/json"))).build();
            try (Response resp = new OkHttpClient().newCall(r).execute()) {
                return new JSONObject(resp.body().string()).getString("sessionId");
            }
        });
    }
}
