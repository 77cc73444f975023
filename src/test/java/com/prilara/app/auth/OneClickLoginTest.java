package com.prilara.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.privacy.PrivacyConsent;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.auth.OneClickLoginActivity;
import com.prilara.stub.Account;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A6: one-click carrier sign-in, reached through the sign-in screen's one-click button. */
public class OneClickLoginTest extends AuthTestBase {

    @Before
    public void consented() {
        PrivacyConsent.setAgreed(app);
    }

    private OneClickLoginActivity openOneClick() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_one_click_login).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OneClickLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OneClickLoginActivity.class, intent).setup().get();
    }

    private void simCard(String number, String operator) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimOperator(operator);
    }

    @Test
    public void signsInWithThisPhonesNumber() {
        String phone = newPhone();
        simCard(phone, "46000");
        OneClickLoginActivity page = openOneClick();

        // Our explanation comes before the system's permission prompt.
        page.findViewById(R.id.login_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press(confirm, Dialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        await(() -> masked.equals(text(page.getWindow().getDecorView(), R.id.number_textview)));
        assertTrue(text(page.getWindow().getDecorView(), R.id.privacy_textview).contains("中国移动认证服务条款"));

        // The terms are not ticked: the app's listener vetoes the login.
        page.findViewById(R.id.login_button).performClick();
        assertEquals("请先勾选并同意相关协议后再登录", toast());
        assertNull(new TokenStore(app).getAccessToken());

        ((CheckBox) page.findViewById(R.id.privacy_checkbox)).setChecked(true);
        page.findViewById(R.id.login_button).performClick();
        Intent main = awaitStarted(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account acc = server.sessions.get(new TokenStore(app).getAccessToken());
        assertEquals(phone, acc.phone);
    }

    @Test
    public void withoutSimFallsBackToSmsSignIn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        OneClickLoginActivity page = openOneClick();
        page.findViewById(R.id.login_button).performClick();
        Intent next = awaitStarted(page);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("预取号失败: 未检测到SIM卡(-20201)", toast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedPermissionFallsBackToSmsSignIn() {
        OneClickLoginActivity page = openOneClick();
        page.findViewById(R.id.login_button).performClick();
        press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEGATIVE);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(page).getLastRequestedPermission());
    }
}
