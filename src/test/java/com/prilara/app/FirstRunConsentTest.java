package com.prilara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.prilara.app.privacy.PrivacyConsent;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** S1: the first-run consent dialog of SplashActivity. */
public class FirstRunConsentTest extends AppTestBase {

    private Dialog showDialog(SplashActivity[] out) {
        out[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndOpensMainActivity() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = showDialog(splash);
        assertFalse(PrivacyConsent.hasAgreed(app));

        dialog.findViewById(R.id.btn_privacy_agree).performClick();

        assertTrue(PrivacyConsent.hasAgreed(app));
        Intent next = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());

        // The next launch skips the dialog and goes straight on.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesWithoutConsent() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = showDialog(splash);

        dialog.findViewById(R.id.btn_privacy_disagree).performClick();

        assertTrue(splash[0].isFinishing());
        assertFalse(PrivacyConsent.hasAgreed(app));
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
    }

    @Test
    public void linksOpenPolicyPages() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog dialog = showDialog(splash);

        dialog.findViewById(R.id.link_user_agreement).performClick();
        Intent terms = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("terms", terms.getStringExtra("page_type"));

        dialog.findViewById(R.id.link_privacy_policy).performClick();
        Intent privacy = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals("privacy", privacy.getStringExtra("page_type"));
        // The dialog stays until the user decides.
        assertTrue(dialog.isShowing());
        assertFalse(PrivacyConsent.hasAgreed(app));
    }
}
