package com.prilara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.prilara.app.auth.TokenStore;
import com.prilara.app.privacy.PrivacyConsent;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.auth.OneClickLoginActivity;
import com.prilara.app.ui.cloudpc.CloudPcFragment;
import com.prilara.app.ui.mypc.MyPcFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** S2: the main shell's bottom tabs, tab switching by pending_bottom_nav, install/start reports. */
public class MainActivityTest extends MainTestBase {

    @Test
    public void startsOnMyPcAndReTappingATabDoesNothing() {
        signIn();
        launchMain();
        Fragment myPc = currentTab();
        assertTrue(myPc instanceof MyPcFragment);
        tapTab(R.id.navigation_my_pc);
        assertSame(myPc, currentTab());

        tapTab(R.id.navigation_cloud_pc);
        Fragment cloud = currentTab();
        assertTrue(cloud instanceof CloudPcFragment);
        tapTab(R.id.navigation_cloud_pc);
        assertSame(cloud, currentTab());
        assertEquals(R.id.navigation_cloud_pc, main.<com.google.android.material.bottomnavigation.BottomNavigationView>
                findViewById(R.id.nav_view).getSelectedItemId());

        tapTab(R.id.navigation_my_pc);
        assertTrue(currentTab() instanceof MyPcFragment);
    }

    @Test
    public void pendingBottomNavSwitchesTabOnResumeAndIsConsumed() {
        signIn();
        launchMain();
        android.content.SharedPreferences nav = app.getSharedPreferences("prilara_nav", 0);
        nav.edit().putString("pending_bottom_nav", "remote_pc").commit();
        controller.pause().resume();
        assertTrue(currentTab() instanceof CloudPcFragment);
        assertFalse(nav.contains("pending_bottom_nav"));

        nav.edit().putString("pending_bottom_nav", "nonsense").commit();
        controller.pause().resume();
        assertTrue(currentTab() instanceof CloudPcFragment);
        assertFalse(nav.contains("pending_bottom_nav"));

        nav.edit().putString("pending_bottom_nav", "home").commit();
        controller.pause().resume();
        assertTrue(currentTab() instanceof MyPcFragment);
    }

    @Test
    public void installAndStartAreReportedOnlyOnceConsentExists() {
        int installs = server.events("install.install").size();
        int starts = server.events("install.start").size();
        launchMain();
        runFor(1000);
        assertEquals(installs, server.events("install.install").size());
        assertEquals(starts, server.events("install.start").size());
        controller.pause().stop().destroy();

        PrivacyConsent.setAgreed(app);
        launchMain();
        String device = app.getSharedPreferences("install_stats", 0).getString("device_id", null);
        assertNotNull(device);
        await(() -> app.getSharedPreferences("install_stats", 0).getBoolean("install_reported", false)
                && mine("install.start", device).size() == 1);
        JSONObject install = mine("install.install", device).get(0);
        assertEquals("android", install.optString("game_type"));
        assertTrue(install.optString("channel").startsWith("android_"));

        // A later start reports the start again, not the install.
        controller.pause().stop().destroy();
        launchMain();
        await(() -> mine("install.start", device).size() == 2);
        assertEquals(1, mine("install.install", device).size());
    }

    private List<JSONObject> mine(String event, String device) {
        return server.events(event).stream().filter(e -> device.equals(e.optString("device_id")))
                .collect(Collectors.toList());
    }

    @Test
    public void signedOutTabsSendToSignIn() {
        launchMain();
        assertNotNull(login());
        // Backing out of login resumes the tab, which does not send there again.
        controller.pause().resume();
        assertNull(login());
        assertEquals("请先登录", text(R.id.text_device_status));
        tap(R.id.btn_enter_desk);
        assertNotNull(login());

        tapTab(R.id.navigation_cloud_pc);
        assertEquals("● 未登录", text(R.id.pill_cloud));
        assertEquals("0 小时", text(R.id.text_cloud_duration));
        tap(R.id.btn_cloud_enter);
        assertNotNull(login());
        assertTrue(new TokenStore(app).getAccessToken() == null || new TokenStore(app).getAccessToken().isEmpty());
    }

    private android.content.Intent login() {
        android.content.Intent i;
        while ((i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            String c = i.getComponent().getClassName();
            if (c.equals(LoginActivity.class.getName()) || c.equals(OneClickLoginActivity.class.getName())) return i;
        }
        return null;
    }
}
