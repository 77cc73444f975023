package com.prilara.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.webkit.WebView;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;
import com.prilara.stub.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A1–A5 and A13: the sign-in screen against the stand-in backend. */
public class LoginFlowsTest extends AuthTestBase {

    private void assertSignedInAs(LoginActivity login, Account acc) {
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        String token = new TokenStore(app).getAccessToken();
        assertNotNull(new TokenStore(app).getRefreshToken());
        assertEquals(acc, server.sessions.get(token));
        assertEquals(acc.uid, new UserIdentityManager(app).getUid());
        assertEquals(acc.nickname, new UserIdentityManager(app).getNickname());
    }

    /** A1: password sign-in with a phone number, then with an email address. */
    @Test
    public void passwordSignInByPhoneAndEmail() {
        String phone = newPhone();
        Account acc = seedAccount(phone, phone + "@mail.example", "secret66");
        assertNull(new TokenStore(app).getAccessToken());

        LoginActivity login = openLogin();
        login.findViewById(R.id.tab_pwd).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.form_pwd).getVisibility());
        type(login.getWindow().getDecorView(), R.id.et_phone, phone);
        type(login.getWindow().getDecorView(), R.id.et_password, "secret66");
        login.findViewById(R.id.btn_login_pwd).performClick();
        // The agreement is not ticked yet: nothing is sent.
        assertEquals("请阅读并同意用户协议和隐私政策", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login_pwd).performClick();
        assertSignedInAs(login, acc);

        new TokenStore(app).clear();
        assertNull(new TokenStore(app).getAccessToken());
        LoginActivity byEmail = openLogin();
        byEmail.findViewById(R.id.tab_pwd).performClick();
        type(byEmail.getWindow().getDecorView(), R.id.et_phone, acc.email);
        type(byEmail.getWindow().getDecorView(), R.id.et_password, "wrong-pass");
        ((CheckBox) byEmail.findViewById(R.id.cb_agreement)).setChecked(true);
        byEmail.findViewById(R.id.btn_login_pwd).performClick();
        awaitToast("邮箱登录失败:401");
        assertNull(new TokenStore(app).getAccessToken());

        type(byEmail.getWindow().getDecorView(), R.id.et_password, "secret66");
        byEmail.findViewById(R.id.btn_login_pwd).performClick();
        assertSignedInAs(byEmail, acc);
    }

    /** A2 + A3: SMS code behind the image captcha (a wrong answer first), then SMS sign-in. */
    @Test
    public void smsCodeWithCaptchaThenSmsSignIn() {
        String phone = newPhone();
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.form_sms).getVisibility());
        type(login.getWindow().getDecorView(), R.id.et_phone_sms, phone);

        login.findViewById(R.id.btn_send_code).performClick();
        Dialog captcha = awaitCaptchaDialog();
        ImageView image = captcha.findViewById(R.id.iv_captcha);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        String answer = server.events("auth.captcha").get(server.events("auth.captcha").size() - 1).optString("answer");
        type(root(captcha), R.id.et_answer, answer.equals("0000") ? "1111" : "0000");
        captcha.findViewById(R.id.btn_confirm).performClick();
        awaitToast("图形验证码错误");
        assertTrue(login.findViewById(R.id.btn_send_code).isEnabled());

        login.findViewById(R.id.btn_send_code).performClick();
        String code = passCaptcha(phone);
        assertFalse(login.findViewById(R.id.btn_send_code).isEnabled());
        assertTrue(text(login.getWindow().getDecorView(), R.id.btn_send_code).startsWith("重新发送("));

        type(login.getWindow().getDecorView(), R.id.et_sms_code, code);
        ((CheckBox) login.findViewById(R.id.cb_agreement_sms)).setChecked(true);
        login.findViewById(R.id.btn_login_sms).performClick();
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account created = server.sessions.get(new TokenStore(app).getAccessToken());
        assertEquals(phone, created.phone);
        assertEquals(created.uid, new UserIdentityManager(app).getUid());
    }

    /** A4: register by phone; mismatched passwords are refused before anything is sent. */
    @Test
    public void registerByPhone() {
        String phone = newPhone();
        LoginActivity login = openLogin();
        login.findViewById(R.id.link_register_sms).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        View form = root(register);
        type(form, R.id.et_phone_register, phone);
        form.findViewById(R.id.btn_send_code_register).performClick();
        String code = passCaptcha(phone);
        assertTrue(register.isShowing());

        type(form, R.id.et_sms_code_register, code);
        type(form, R.id.et_password_register, "newpass1");
        type(form, R.id.et_password_confirm, "newpass2");
        ((CheckBox) form.findViewById(R.id.cb_agreement_register)).setChecked(true);
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入的密码不一致", toast());
        assertTrue(register.isShowing());

        type(form, R.id.et_password_confirm, "newpass1");
        form.findViewById(R.id.btn_register).performClick();
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account acc = server.sessions.get(new TokenStore(app).getAccessToken());
        assertEquals(phone, acc.phone);
        assertEquals("newpass1", acc.password);
        assertEquals("android_oppo", acc.data.get("auth.installSource"));
    }

    /** A5: set a new password by SMS code; a second code within the minute is refused by the server. */
    @Test
    public void forgotPasswordSetsNewOne() {
        String phone = newPhone();
        Account acc = seedAccount(phone, null, "oldpass1");
        LoginActivity login = openLogin();
        login.findViewById(R.id.tab_pwd).performClick();
        login.findViewById(R.id.link_forget).performClick();
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = root(reset);
        type(form, R.id.et_phone_reset, phone);
        form.findViewById(R.id.btn_send_code_reset).performClick();
        String code = passCaptcha(phone);

        // Again at once: the server's "too frequent" answer is shown in words.
        form.findViewById(R.id.btn_send_code_reset).performClick();
        Dialog captcha = awaitCaptchaDialog();
        type(root(captcha), R.id.et_answer, server.events("auth.captcha")
                .get(server.events("auth.captcha").size() - 1).optString("answer"));
        captcha.findViewById(R.id.btn_confirm).performClick();
        awaitToast("发送过于频繁，请稍后再试");

        type(form, R.id.et_code_reset, code);
        type(form, R.id.et_pwd_reset, "brandnew9");
        press(reset, AlertDialog.BUTTON_POSITIVE);
        awaitToast("密码已设置");
        assertEquals("brandnew9", acc.password);
        assertFalse(login.isFinishing());
    }

    /** A13: the agreement links open the bundled policy documents; "我已阅读" closes the page. */
    @Test
    public void policyPagesFromAssets() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.link_privacy_policy_sms).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("privacy", intent.getStringExtra("page_type"));

        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        androidx.appcompat.app.AlertDialog doc = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = findFirst(root(doc), WebView.class);
        assertEquals("file:///android_asset/legal/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        for (String f : new String[]{"privacy-policy", "user-agreement", "platform-policies"}) {
            app.getAssets().open("legal/" + f + ".html").close();
        }
        press(doc, AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());

        // Without a page type the screen lists the documents and stays open after one is read.
        PrivacyPolicyActivity list = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        list.findViewById(R.id.row_user_agreement).performClick();
        androidx.appcompat.app.AlertDialog terms = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/legal/user-agreement.html",
                shadowOf(findFirst(root(terms), WebView.class)).getLastLoadedUrl());
        press(terms, AlertDialog.BUTTON_POSITIVE);
        assertFalse(list.isFinishing());
    }
}
