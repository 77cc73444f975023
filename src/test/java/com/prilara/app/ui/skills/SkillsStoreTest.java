package com.prilara.app.ui.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.agents.MyAgentsActivity;
import com.prilara.app.ui.tasks.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A20 my skills (MyAgentsActivity) and K5 the skills store it opens (SkillsStoreFragment). */
public class SkillsStoreTest extends MarketTestBase {

    private static int cards(LinearLayout list) {
        return (int) views(list, TextView.class).stream().filter(t -> "安装".contentEquals(t.getText())
                || "已安装".contentEquals(t.getText())).count();
    }

    private LinearLayout openStore(MyAgentsActivity my) {
        textView(my.getWindow().getDecorView(), "技能市场").performClick();
        my.getSupportFragmentManager().executePendingTransactions();
        LinearLayout list = my.findViewById(R.id.skills_list_container);
        await(() -> cards(list) > 0);
        return list;
    }

    @Test
    public void browseSearchInstallAndSeeItUnderMySkills() {
        connected();
        MyAgentsActivity my = Robolectric.buildActivity(MyAgentsActivity.class).setup().get();
        assertTrue(allText(my.getWindow().getDecorView()).contains("我的技能（0）"));
        assertTrue(allText(my.getWindow().getDecorView()).contains("还没有安装技能"));

        LinearLayout list = openStore(my);
        LinearLayout tabs = my.findViewById(R.id.skills_category_container);
        textView(tabs, "PPT演示").performClick();
        assertEquals(3, cards(list));
        EditText search = my.findViewById(R.id.v7_skills_search_input);
        search.setText("抠图");
        assertEquals(0, cards(list));
        assertNotNull(textView(list, "未找到匹配的技能"));
        textView(tabs, "全部").performClick();
        assertEquals(1, cards(list));

        tap(textView(list, "一键抠图")); // the card opens the detail
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(allText(detail.getWindow().getDecorView()).contains("安装命令:\npip install rembg"));
        press(detail, AlertDialog.BUTTON_POSITIVE);
        assertEquals("安装请求已发送: 一键抠图", toast());
        assertNotNull(textView(list, "已安装"));
        await(() -> server.events("skills.install").stream().anyMatch(e -> e.optString("uid").equals(account.uid)
                && e.optString("skillName").equals("rembg")));
        await(() -> String.valueOf(account.data.get("pc.skills.installed")).contains("rembg")); // through signaling

        my.getOnBackPressedDispatcher().onBackPressed();
        my.getSupportFragmentManager().executePendingTransactions();
        assertTrue(allText(my.getWindow().getDecorView()).contains("我的技能（1）"));
        assertNotNull(textView(my.getWindow().getDecorView(), "一键抠图  ✓ 已安装"));
    }

    @Test
    public void installWithoutSignInIsMarkedOnThePhoneOnly() {
        new TokenStore(app).clear();
        app.getSharedPreferences("ybj_skills", 0).edit()
                .putStringSet("installed", new HashSet<>(Arrays.asList("ffmpeg", "retired-skill"))).commit();
        MyAgentsActivity my = Robolectric.buildActivity(MyAgentsActivity.class).setup().get();
        assertTrue(allText(my.getWindow().getDecorView()).contains("我的技能（2）"));
        assertNotNull(textView(my.getWindow().getDecorView(), "FFmpeg  ✓ 已安装"));
        assertNotNull(textView(my.getWindow().getDecorView(), "retired-skill  ✓ 已安装"));

        LinearLayout list = openStore(my);
        ((EditText) my.findViewById(R.id.v7_skills_search_input)).setText("转 pdf");
        int before = server.events("skills.install").size();
        textView(list, "安装").performClick();
        assertEquals("安装请求已发送: Office 批量转 PDF", toast());
        Set<String> installed = app.getSharedPreferences("ybj_skills", 0).getStringSet("installed", null);
        assertTrue(installed.contains("libreoffice-headless"));
        assertEquals(before, server.events("skills.install").size());

        // Turning the phone in the store keeps the store.
        ActivityController<MyAgentsActivity> turned = Robolectric.buildActivity(MyAgentsActivity.class).setup();
        openStore(turned.get());
        turned.recreate();
        assertTrue(turned.get().findViewById(R.id.skills_list_container).isShown());
    }
}
