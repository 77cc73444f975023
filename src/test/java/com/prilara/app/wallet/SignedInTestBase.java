package com.prilara.app.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilara.app.AppTestBase;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.stub.Account;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** A new account of the stand-in (empty wallet, no vouchers) signed in on the app, and view helpers. */
public abstract class SignedInTestBase extends AppTestBase {

    protected Account account;

    protected Account signIn() {
        String id = UUID.randomUUID().toString().replace("-", "");
        account = new Account("t" + id.substring(0, 8));
        account.nickname = "测试用户";
        String token = "at_" + id;
        server.accounts.put(account.uid, account);
        server.sessions.put(token, account);
        new TokenStore(app).saveTokens(token, "rt_" + id);
        new UserIdentityManager(app).updateFromServer(account.uid, account.nickname, null);
        return account;
    }

    /** Lets virtual time pass in steps, giving network answers real time to arrive. */
    protected void runFor(long virtualMillis) {
        advance(() -> false, virtualMillis);
    }

    /** Lets virtual time pass until the condition holds; fails after the given virtual time. */
    protected void runUntil(BooleanSupplier condition, long maxVirtualMillis) {
        if (!advance(condition, maxVirtualMillis)) throw new AssertionError("condition not met in virtual time");
    }

    private boolean advance(BooleanSupplier condition, long maxVirtualMillis) {
        for (long t = 0; t < maxVirtualMillis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }

    /** The first view under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row or button with this text in the dialog shown last. */
    protected void tapInLatestDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        findText(d.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
