package com.prilara.app.ui.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilara.app.R;
import com.prilara.app.config.ApiConfig;
import com.prilara.app.ui.viewer.ResultViewerActivity;
import com.prilara.stub.CompanionRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

public class AiVideoStudioTest extends CompanionTestBase {

    @Test
    public void talkingPhotoWithTheWizardsScriptComesBackToTheChat() throws Exception {
        open();
        view(R.id.btn_header_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(4, 0);
        Intent studioIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        AiImageTalkActivity studio = Robolectric.buildActivity(AiImageTalkActivity.class, studioIntent).setup().get();
        Spinner voices = studio.findViewById(R.id.sp_voice);
        await(() -> voices.getCount() == 3);

        studio.findViewById(R.id.iv_image_preview).performClick();
        Intent pick = shadowOf(studio).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "跑步鞋.jpg");
        Files.write(photo.toPath(), new byte[]{9, 8, 7});
        shadowOf(studio).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> "图片已上传".equals(((TextView) studio.findViewById(R.id.tv_image_status)).getText().toString()));

        studio.findViewById(R.id.tv_prompt_wizard).performClick();
        await(() -> shadowOf(studio).peekNextStartedActivityForResult() != null);
        Intent wizardIntent = shadowOf(studio).getNextStartedActivityForResult().intent;
        PromptWizardActivity wizard = Robolectric.buildActivity(PromptWizardActivity.class, wizardIntent).setup().get();
        wizard.findViewById(R.id.btn_next).performClick();
        wizard.findViewById(R.id.btn_next).performClick();
        wizard.findViewById(R.id.btn_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        String script = shadowOf(wizard).getResultIntent().getStringExtra("script");
        assertTrue(script, script.contains("【产品名称】image"));
        shadowOf(studio).receiveResult(wizardIntent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertEquals(script, ((EditText) studio.findViewById(R.id.et_script)).getText().toString());

        voices.setSelection(1);
        studio.findViewById(R.id.btn_generate).performClick();
        await(() -> shadowOf(studio).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(studio).getResultIntent();
        assertTrue(result.getStringExtra("result_video_url").startsWith(server.origin() + "/media/image2video-"));
        assertEquals(1, ((android.view.ViewGroup) studio.findViewById(R.id.layout_artifacts_list)).getChildCount());

        shadowOf(host).receiveResult(studioIntent, Activity.RESULT_OK, result);
        assertEquals("【说话视频】 " + script, messages().get(messages().size() - 2).text);
        assertEquals(result.getStringExtra("result_video_url"), last().text);
        assertEquals(result.getStringExtra("result_thumb_url"), last().thumbUrl);
    }

    @Test
    public void textToVideoNeedsATextAndImageModesNeedAnImage() {
        AiImageTalkActivity studio = Robolectric.buildActivity(AiImageTalkActivity.class).setup().get();
        EditText script = studio.findViewById(R.id.et_script);
        script.setText("海边的日出");
        studio.findViewById(R.id.btn_generate).performClick();
        assertEquals("请先选择并上传图片", ShadowToast.getTextOfLatestToast());

        studio.findViewById(R.id.tab_text_video).performClick();
        script.setText("");
        studio.findViewById(R.id.btn_generate).performClick();
        assertEquals("请输入文案", ShadowToast.getTextOfLatestToast());
        script.setText("海边的日出");
        studio.findViewById(R.id.tv_ratio_169).performClick();
        studio.findViewById(R.id.btn_generate).performClick();
        assertFalse(studio.findViewById(R.id.btn_generate).isEnabled());
        await(() -> shadowOf(studio).getResultCode() == Activity.RESULT_OK);
        assertTrue(shadowOf(studio).getResultIntent().getStringExtra("result_video_url").contains("/media/text2video-"));
    }

    @Test
    public void resultViewerInlinesTheSessionsAssetsIntoItsHtml() {
        String sid = "s-" + System.nanoTime();
        CompanionRoutes.putSessionFile(sid, "game/index.html", "<!DOCTYPE html><html><head>"
                + "<link rel=\"stylesheet\" href=\"style.css\"><script src=\"./app.js\"></script></head>"
                + "<body><canvas id=\"c\"></canvas></body></html>");
        CompanionRoutes.putSessionFile(sid, "game/style.css", "body{background:#123456;margin:0}");
        CompanionRoutes.putSessionFile(sid, "game/app.js", "window.score=42;console.log(score);");
        Intent i = new Intent(app, ResultViewerActivity.class)
                .putExtra("url", ApiConfig.getApiBase(app) + "/v1/agent-market/sessions/" + sid + "/files/game/index.html/preview")
                .putExtra("session_id", sid).putExtra("workspace_rel_path", "game/index.html");
        ResultViewerActivity rv = Robolectric.buildActivity(ResultViewerActivity.class, i).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) rv.findViewById(R.id.webview));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("body{background:#123456;margin:0}"));
        assertTrue(html.contains("window.score=42;"));
        assertFalse(html.contains("<link rel=\"stylesheet\""));
        // every finalizer pass replaces its mobile-fit block instead of adding another
        assertEquals(1, html.split("id=\"prilara-mobile-fit\"", -1).length - 1);
        assertEquals(1, html.split("id=\"prilara-mobile-scale\"", -1).length - 1);
    }

    @Test
    public void resultViewerShowsTextFilesAndMissingSessionFiles() throws Exception {
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "第一行\n第二行".getBytes("UTF-8"));
        ResultViewerActivity text = Robolectric.buildActivity(ResultViewerActivity.class,
                new Intent(app, ResultViewerActivity.class).putExtra("file_path", notes.getAbsolutePath())).setup().get();
        assertEquals("第一行\n第二行", ((TextView) text.findViewById(R.id.text_content)).getText().toString());

        // A saved video goes to the player app as a link that app may read.
        File clip = new File(app.getFilesDir(), "artifacts/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        ResultViewerActivity video = Robolectric.buildActivity(ResultViewerActivity.class,
                new Intent(app, ResultViewerActivity.class).putExtra("file_path", clip.getAbsolutePath())).setup().get();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals("content", play.getData().getScheme());
        try (Cursor c = app.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        ResultViewerActivity missing = Robolectric.buildActivity(ResultViewerActivity.class,
                new Intent(app, ResultViewerActivity.class).putExtra("url",
                        ApiConfig.getApiBase(app) + "/v1/agent-market/sessions/none/files/a.html/preview")).setup().get();
        TextView empty = missing.findViewById(R.id.tv_empty);
        await(() -> empty.getText().toString().startsWith("加载失败: HTTP 404"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
