package com.prilara.app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilara.app.AppTestBase;
import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.stub.Account;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Shared steps of the sign-in and account tests: screens, the captcha/SMS chain, seeded users. */
public abstract class AuthTestBase extends AppTestBase {

    private static final Random RANDOM = new Random();

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return "13" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
    }

    /** Opens the sign-in screen the way the app does, through LoginEntry. */
    protected LoginActivity openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginEntry.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    protected Account seedAccount(String phone, String email, String password) {
        Account acc = new Account("t" + UUID.randomUUID().toString().substring(0, 8));
        acc.phone = phone;
        acc.email = email;
        acc.password = password;
        acc.nickname = "测试用户";
        server.accounts.put(acc.uid, acc);
        return acc;
    }

    /** Signs the app in as acc, as a finished sign-in leaves it. */
    protected void signInAs(Account acc) {
        String token = "at_test_" + UUID.randomUUID();
        server.sessions.put(token, acc);
        new TokenStore(app).saveTokens(token, null);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    protected static void press(Dialog dialog, int which) {
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * After a tap on a "send code" button: waits for the captcha dialog, answers it with the
     * answer the server keeps and returns the SMS code the server then sends to phone.
     */
    protected String passCaptcha(String phone) {
        Dialog captcha = awaitCaptchaDialog();
        List<JSONObject> inits = server.events("auth.captcha");
        type(root(captcha), R.id.et_answer, inits.get(inits.size() - 1).optString("answer"));
        captcha.findViewById(R.id.btn_confirm).performClick();
        awaitToast("验证码已发送");
        return smsCode(phone);
    }

    protected Dialog awaitCaptchaDialog() {
        Dialog[] found = new Dialog[1];
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d;
            return d != null && d.isShowing() && d.findViewById(R.id.iv_captcha) != null;
        });
        return found[0];
    }

    protected String smsCode(String phone) {
        List<JSONObject> sent = server.events("auth.sms");
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (phone.equals(sent.get(i).optString("phone"))) return sent.get(i).optString("code");
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** The next screen an activity started, waiting for a network answer first. */
    protected Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findFirst(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
