package com.prilara.app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.library.pages.AllMaterialsFragment;
import com.prilara.app.utils.MaterialDataManager;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCKeepAliveService;
import com.prilara.app.webrtc.WebRTCService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The library (navigation_library) in a plain host activity, over a test-filled media store. */
public class LibraryTest extends PcLinkTestBase {

    private AppCompatActivity host;
    private LibraryFragment library;
    private File dir;

    @Before
    public void media() throws Exception {
        FakeMediaStore.reset();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        dir = Files.createTempDirectory("dcim").toFile();
        FakeMediaStore.add(dir, "video", "周会.mp4", "今天的会议讨论了预算。下周同步会再定。", 300);
        FakeMediaStore.add(dir, "video", "旅行.mp4", "我们去海边吃了美食。天气很好。", 200);
        FakeMediaStore.add(dir, "audio", "播客.mp3", "这一期聊聊读书。", 100);
    }

    private void open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        library = new LibraryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        await(() -> count(page(0)) == 3);
    }

    private AllMaterialsFragment page(int i) {
        return (AllMaterialsFragment) library.getChildFragmentManager().findFragmentByTag("f" + i);
    }

    private static RecyclerView list(AllMaterialsFragment p) {
        return p.requireView().findViewById(R.id.rv_local);
    }

    private static int count(AllMaterialsFragment p) {
        return p == null || p.getView() == null ? -1 : list(p).getAdapter().getItemCount();
    }

    private View row(AllMaterialsFragment p, int pos) {
        RecyclerView rv = list(p);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens the row's menu and picks the item with that id. */
    private void menu(int pos, int itemId) {
        row(page(0), pos).findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void pagesListTheMediaStoreAndFilterBySearchTypeAndCategory() {
        open();
        View search = library.requireView().findViewById(R.id.edit_search);
        ((EditText) search).setText("旅行");
        assertEquals(1, count(page(0)));
        ((EditText) search).setText("");
        assertEquals(3, count(page(0)));

        page(0).requireView().findViewById(R.id.chip_life).performClick();
        assertEquals(1, count(page(0)));

        ((androidx.viewpager2.widget.ViewPager2) library.requireView().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        await(() -> count(page(2)) == 1);
        ((androidx.viewpager2.widget.ViewPager2) library.requireView().findViewById(R.id.view_pager)).setCurrentItem(1, false);
        await(() -> count(page(1)) == 2);
    }

    @Test
    public void aSummaryAskedFromTheLibraryArrivesAndShowsInTheMaterialDetail() {
        WebRTCService link = connected();
        open();
        String path = new File(dir, "周会.mp4").getAbsolutePath();
        menu(0, 2);
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(WebRTCKeepAliveService.class.getName(), keepAlive.getComponent().getClassName());

        awaitLong(() -> shadowOf(host).peekNextStartedActivity() != null, 30_000);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        MaterialDetailActivity d = Robolectric.buildActivity(MaterialDetailActivity.class, detail).setup().get();
        TextView summary = d.findViewById(R.id.tv_summary_content);
        assertTrue(summary.getText().toString().startsWith("摘要：今天的会议讨论了预算。"));
        assertEquals("今天的会议讨论了预算。下周同步会再定。", new MaterialDataManager(app).getTranscription(path));
        assertTrue(link.isConnected());
    }

    @Test
    public void deletingRemovesTheFileTheRowAndItsStoredTexts() {
        open();
        String path = new File(dir, "周会.mp4").getAbsolutePath();
        MaterialDataManager dm = new MaterialDataManager(app);
        dm.saveSummary(path, "旧摘要");
        menu(0, 4);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> count(page(0)) == 2);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertNull(dm.getSummary(path));
    }

    @Test
    public void aPastedVideoLinkIsImportedAndSummarizedOnThePc() {
        server.route("GET", "/clips/lecture.mp4", req -> new com.prilara.stub.StubServer.Reply(200, "video/mp4",
                "这节课讲解二叉树的遍历。先序遍历最简单。".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        connected();
        open();
        libraryFab().performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose.getListView()).performItemClick(1);
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = firstEditText(link.getWindow().getDecorView());
        input.setText("看这个 " + server.origin() + "/clips/lecture.mp4");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已通过信令发送链接导入请求", ShadowToast.getTextOfLatestToast());

        awaitLong(() -> shadowOf(host).peekNextStartedActivity() != null, 20_000);
        Intent detail = shadowOf(host).getNextStartedActivity();
        MaterialDetailActivity d = Robolectric.buildActivity(MaterialDetailActivity.class, detail).setup().get();
        assertEquals("这节课讲解二叉树的遍历。先序遍历最简单。", ((TextView) d.findViewById(R.id.tv_transcription_content)).getText().toString());
        assertEquals("链接", ((TextView) d.findViewById(R.id.tv_content_type)).getText().toString());
    }

    @Test
    public void aLinkThatIsNotADirectVideoIsRefused() {
        open();
        libraryFab().performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(link.getWindow().getDecorView()).setText("https://example.com/watch?v=1");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请粘贴可直接下载的视频直链"));
    }

    @Test
    public void aLocalVideoPickedInThePageIsAddedAtTheTop() {
        open();
        page(0).requireView().findViewById(R.id.fab_add).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/video/media/" + FakeMediaStore.idOf("旅行.mp4"));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(4, count(page(0)));
        TextView title = row(page(0), 0).findViewById(R.id.tv_title);
        assertEquals("旅行.mp4", title.getText().toString());
        assertEquals("视频", ((TextView) row(page(0), 0).findViewById(R.id.tv_tag)).getText().toString());
    }

    @Test
    public void savingAPickedVideoToThePcFromTheQuickActions() throws Exception {
        connected();
        open();
        RecyclerView actions = library.requireView().findViewById(R.id.recycler_quick_actions_lib);
        actions.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 2000, 300);
        actions.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/" + FakeMediaStore.idOf("旅行.mp4"))));
        File cached = new File(app.getCacheDir(), "旅行.mp4");
        awaitLong(() -> "已保存到PC".equals(ShadowToast.getTextOfLatestToast()), 30_000);
        assertEquals("我们去海边吃了美食。天气很好。",
                new String(Files.readAllBytes(com.prilara.stub.PcPeer.of(account.uid).received("旅行.mp4").toPath()), "UTF-8"));
        assertEquals("已上传到PC", new MaterialDataManager(app).getMaterialMetadata(cached.getAbsolutePath()).status);
    }

    /** The library's own add button (each page has one with the same id). */
    private View libraryFab() {
        android.view.ViewGroup root = (android.view.ViewGroup) library.requireView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.fab_add) return root.getChildAt(i);
        }
        throw new AssertionError("no fab");
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
