package com.prilara.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilara.app.R;
import com.prilara.app.ui.settings.FeedbackActivity;
import com.prilara.app.wallet.SignedInTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A18: feedback and customer service. */
public class FeedbackTest extends SignedInTestBase {

    @Test
    public void emptyFeedbackIsRefusedAndARealOneGetsItsReply() {
        signIn();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int before = server.events("feedback").size();

        ((EditText) a.findViewById(R.id.et_feedback_content)).setText("   ");
        a.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_feedback_content)).setText("云电脑画面偶尔卡顿");
        ((EditText) a.findViewById(R.id.et_feedback_contact)).setText("QQ 10001");
        a.findViewById(R.id.btn_submit_feedback).performClick();
        await(() -> server.events("feedback").size() == before + 1);
        JSONObject sent = server.events("feedback").get(before);
        assertEquals("云电脑画面偶尔卡顿\n联系方式：QQ 10001", sent.optString("content"));
        assertEquals(account.uid, sent.optString("userId"));

        LinearLayout replies = a.findViewById(R.id.layout_feedback_replies);
        await(() -> findText(replies, "客服回复：您好，关于「云电脑画面偶尔卡顿」的反馈已收到") != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_feedback_reply_header).getVisibility());
        assertEquals("", ((EditText) a.findViewById(R.id.et_feedback_content)).getText().toString());
    }

    @Test
    public void serviceTabShowsQrCodeAndCopiesQq() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_tab_service).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_service).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.page_feedback).getVisibility());
        assertTrue(a.findViewById(R.id.img_wechat_qrcode).isShown());

        a.findViewById(R.id.btn_copy_qq).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
