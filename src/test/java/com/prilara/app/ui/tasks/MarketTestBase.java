package com.prilara.app.ui.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.stub.Account;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Helpers for the task market, team and skills tests: accounts, the host, views, dialogs. */
public abstract class MarketTestBase extends PcLinkTestBase {

    protected Account newAccount(String nickname) {
        Account a = new Account("u" + UUID.randomUUID().toString().substring(0, 8));
        a.nickname = nickname;
        server.accounts.put(a.uid, a);
        return a;
    }

    /** Signs the app in as the account (a fresh token of the stand-in). */
    protected String useAccount(Account a) {
        String token = "t-" + UUID.randomUUID();
        server.sessions.put(token, a);
        new TokenStore(app).saveTokens(token, null);
        return token;
    }

    protected MarketNavHost open(int destination, Bundle args) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MarketNavHost.class)
                .putExtra(MarketNavHost.EXTRA_START, destination).putExtra(MarketNavHost.EXTRA_ARGS, args);
        return Robolectric.buildActivity(MarketNavHost.class, i).setup().get();
    }

    /** Calls the agent market stand-in as the given token (setup of state other users made). */
    protected JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.origin() + "/api/v1/agent-market" + path)
                .header("Authorization", "Bearer " + token);
        if (body != null) b.method(method, RequestBody.create(body.toString(), MediaType.parse("application/json")));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }

    /** The visible TextView whose text starts with the given text, or null. */
    protected static TextView textView(View root, String startsWith) {
        for (TextView t : views(root, TextView.class)) {
            if (t.isShown() && t.getText().toString().startsWith(startsWith)) return t;
        }
        return null;
    }

    /** Clicks the view or the nearest ancestor that handles clicks (cards built in code). */
    protected static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String allText(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(root, TextView.class)) if (t.isShown()) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    protected static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** Clicks a dialog button whose listener came from the builder (it runs through the main looper). */
    protected static void press(Dialog d, int which) {
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
