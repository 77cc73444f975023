package com.prilara.app.ui.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;
import com.prilara.app.data.SummaryRecord;
import com.prilara.app.data.SummaryStore;
import com.prilara.app.ui.library.MaterialDetailActivity;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.stub.LibraryRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SummaryHistoryTest extends PcLinkTestBase {

    private static RecyclerView list(SummaryHistoryActivity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_history);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    private static View rowWithTitle(SummaryHistoryActivity a, String title) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) v.findViewById(R.id.tv_title)).getText().toString().contains(title)) return v;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void historyMergesLocalMaterialAndServerRecordsAndOpensEach() throws Exception {
        SummaryRecord rec = new SummaryRecord();
        rec.id = "r1";
        rec.fileName = "旧会议.mp4";
        rec.createdAt = System.currentTimeMillis() - 60_000;
        rec.summary = "旧会议的摘要";
        new SummaryStore(app).save(rec);
        MaterialDataManager dm = new MaterialDataManager(app);
        dm.saveSummary("/sdcard/讲座.mp4", "讲座的摘要");
        LibraryRoutes.addRecord(account, "chat.history", new JSONObject().put("id", 5).put("sessionId", "s1")
                .put("userText", "帮我写一首诗").put("assistantText", "春风又绿江南岸").put("createdAt", "2024-05-01T10:00:00"));
        LibraryRoutes.addRecord(account, "video.tasks", new JSONObject().put("id", 9).put("output_url", server.origin() + "/v/9.mp4")
                .put("created_at", "2024-05-02T10:00:00").put("status", "done"));
        LibraryRoutes.addRecord(account, "prompt.history", new JSONObject().put("id", 3).put("sceneId", "c1").put("title", "海边日落")
                .put("script", "镜头一：海浪").put("createdAt", "2024-05-03T10:00:00"));

        SummaryHistoryActivity a = Robolectric.buildActivity(SummaryHistoryActivity.class).setup().get();
        await(() -> list(a).getAdapter().getItemCount() == 5);

        rowWithTitle(a, "帮我写一首诗").performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertTrue(chat.getBooleanExtra("skipMaterialRedirect", false));
        SummaryDetailActivity d = Robolectric.buildActivity(SummaryDetailActivity.class, chat).setup().get();
        assertTrue(((TextView) d.findViewById(R.id.tv_content)).getText().toString().contains("春风又绿江南岸"));

        rowWithTitle(a, "讲座").performClick();
        Intent material = shadowOf(a).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), material.getComponent().getClassName());
        assertEquals(1, material.getIntExtra("default_tab_index", -1));

        rowWithTitle(a, "旧会议").performClick();
        Intent fallback = shadowOf(a).getNextStartedActivity();
        SummaryDetailActivity f = Robolectric.buildActivity(SummaryDetailActivity.class, fallback).setup().get();
        assertEquals("旧会议的摘要", ((TextView) f.findViewById(R.id.tv_content)).getText().toString());

        ((TabLayout) a.findViewById(R.id.tabs_filter)).getTabAt(1).select();
        assertEquals(1, list(a).getAdapter().getItemCount());

        // Server records can't be deleted here; deleting a local one keeps them listed.
        ((TabLayout) a.findViewById(R.id.tabs_filter)).getTabAt(0).select();
        rowWithTitle(a, "帮我写一首诗").performLongClick();
        assertEquals("该记录保存在服务器，无法在此删除", ShadowToast.getTextOfLatestToast());
        rowWithTitle(a, "旧会议").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SummaryStore(app).getAll().isEmpty());
        assertEquals(4, list(a).getAdapter().getItemCount());
    }

    @Test
    public void aSummarySavedElsewhereShowsUpWhileTheListIsOpen() {
        account.data.put("pc.offline", true);
        SummaryHistoryActivity a = Robolectric.buildActivity(SummaryHistoryActivity.class).setup().get();
        await(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        new MaterialDataManager(app).saveSummary("task://t9", "新的摘要");
        app.sendBroadcast(new Intent("com.prilara.app.MATERIAL_UPDATED").setPackage(app.getPackageName()));
        await(() -> list(a).getAdapter().getItemCount() == 1);
    }
}
