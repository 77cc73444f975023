package com.prilara.app.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.mall.GameDetailActivity;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.wallet.SignedInTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Helpers for the mall screens: rows of a list, dialogs, the detail screen as the mall opens it. */
abstract class MallTestBase extends SignedInTestBase {

    protected String token;

    protected void signInMall() {
        signIn();
        token = new com.prilara.app.auth.TokenStore(app).getAccessToken();
    }

    /** The game names the list shows, after laying it out at phone size. */
    protected static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 900);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return out;
    }

    /** The detail screen as a mall row opens it. */
    protected GameDetailActivity openDetail(String gameId, String name) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GameDetailActivity.open(caller, gameId, name, "", "0");
        Intent i = shadowOf(caller).getNextStartedActivity();
        GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
        // Every catalogue game has a price: it shows once the detail has arrived.
        await(() -> !text(a, R.id.text_price).equals("¥0.00"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Taps the button with exactly this text in the dialog shown last. */
    protected static void tap(String label) {
        View b = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in: " + dialogText());
        b.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View button(View v, String label) {
        if (v instanceof TextView && v.hasOnClickListeners() && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = button(g.getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The user's PC app signs in with this account: its PC is online with a connection code. */
    protected String registerOwnPc() {
        String base = RemotePlayActivity.resolveBackendBase(app);
        String reg = bg(() -> {
            Request r = new Request.Builder().url(base + "api/v1/remote-play/self/register")
                    .header("Authorization", "Bearer " + token)
                    .post(RequestBody.create("{\"machineId\":\"pc-home\",\"label\":\"书房电脑\"}",
                            MediaType.parse("application/json"))).build();
            try (Response resp = new OkHttpClient().newCall(r).execute()) {
                return resp.body().string();
            }
        });
        try {
            return new org.json.JSONObject(reg).getString("sessionId");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
