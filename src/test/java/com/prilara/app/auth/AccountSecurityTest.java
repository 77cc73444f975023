package com.prilara.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.R;
import com.prilara.app.ui.auth.LoginActivity;
import com.prilara.app.ui.settings.AccountSecurityActivity;
import com.prilara.app.util.LlmUpstreamStore;
import com.prilara.stub.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A11: account settings of a signed-in user against the stand-in backend. */
public class AccountSecurityTest extends AuthTestBase {

    private AccountSecurityActivity open(Account acc) {
        signInAs(acc);
        return Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Test
    public void phoneChipAndChangePassword() {
        String phone = newPhone();
        Account acc = seedAccount(phone, null, "oldpass1");
        AccountSecurityActivity page = open(acc);
        await(() -> masked(phone).equals(text(page.getWindow().getDecorView(), R.id.tv_phone_status)));

        page.findViewById(R.id.row_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = root(dialog);
        type(form, R.id.et_old_password, "oldpass1");
        type(form, R.id.et_new_password, "abc");
        type(form, R.id.et_confirm_password, "abc");
        form.findViewById(R.id.btn_password_confirm).performClick();
        assertEquals("新密码至少 6 位", toast());
        type(form, R.id.et_confirm_password, "abcdef");
        type(form, R.id.et_new_password, "abcdeg");
        form.findViewById(R.id.btn_password_confirm).performClick();
        assertEquals("两次输入的新密码不一致", toast());

        type(form, R.id.et_old_password, "notmine1");
        type(form, R.id.et_new_password, "abcdef");
        form.findViewById(R.id.btn_password_confirm).performClick();
        awaitToast("修改失败: 原密码错误");
        assertEquals("oldpass1", acc.password);

        type(form, R.id.et_old_password, "oldpass1");
        form.findViewById(R.id.btn_password_confirm).performClick();
        awaitToast("密码修改成功");
        assertEquals("abcdef", acc.password);
        assertFalse(dialog.isShowing());
    }

    private View openBindDialog(AccountSecurityActivity page, String phone) {
        page.findViewById(R.id.row_bind_phone).performClick();
        View form = root(ShadowDialog.getLatestDialog());
        type(form, R.id.et_bind_phone, phone);
        form.findViewById(R.id.btn_bind_send_code).performClick();
        type(form, R.id.et_bind_code, passCaptcha(phone));
        form.findViewById(R.id.btn_bind_confirm).performClick();
        return form;
    }

    @Test
    public void bindPhoneRefusesTakenNumber() {
        Account acc = seedAccount(null, "bind@mail.example", "secret66");
        String taken = newPhone();
        seedAccount(taken, null, "other666");
        AccountSecurityActivity page = open(acc);
        await(() -> "未绑定".equals(text(page.getWindow().getDecorView(), R.id.tv_phone_status)));

        openBindDialog(page, taken);
        awaitToast("该手机号已绑定其他账号");
        assertNull(acc.phone);

        String mine = newPhone();
        openBindDialog(page, mine);
        awaitToast("手机号绑定成功");
        assertEquals(mine, acc.phone);
        assertEquals(masked(mine), text(page.getWindow().getDecorView(), R.id.tv_phone_status));
    }

    @Test
    public void llmAccessModeNeedsCpKey() {
        AccountSecurityActivity page = open(seedAccount(newPhone(), null, "secret66"));
        page.findViewById(R.id.row_llm_mode).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findFirst(root(keyDialog), EditText.class).setText("sk-123");
        press(keyDialog, Dialog.BUTTON_POSITIVE);
        assertEquals("算力帮密钥应以 cp_ 开头", toast());
        assertNull(LlmUpstreamStore.getFusionApiKey(page));

        page.findViewById(R.id.row_llm_fusion_key).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        findFirst(root(again), EditText.class).setText("cp_123");
        press(again, Dialog.BUTTON_POSITIVE);
        assertEquals("cp_123", LlmUpstreamStore.getFusionApiKey(page));
        assertEquals("fusion", LlmUpstreamStore.getMode(page));
        assertEquals("当前：算力帮 API · 已配置", text(page.getWindow().getDecorView(), R.id.tv_llm_mode_summary));
    }

    @Test
    public void deleteAccountSignsOut() {
        Account acc = seedAccount(newPhone(), null, "secret66");
        AccountSecurityActivity page = open(acc);
        page.findViewById(R.id.row_delete_account).performClick();
        press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);

        Intent login = awaitStarted(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(new TokenStore(app).getAccessToken());
        assertNull(new TokenStore(app).getRefreshToken());
        assertFalse(server.accounts.containsKey(acc.uid));
        assertTrue(page.isFinishing());
    }
}
