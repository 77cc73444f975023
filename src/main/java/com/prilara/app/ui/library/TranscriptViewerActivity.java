/*
 * Displays the stored transcription for one file path in a single selectable, scrollable TextView
 * built in code. It also offers copy, share and plain-text export from the options menu. Callers
 * start it through createIntent, which stores the path under EXTRA_FILE_PATH. onCreate reads that
 * path, closes with a toast when it is absent, and otherwise loads the text through
 * MaterialDataManager. All three actions use whatever text the view currently shows, so a
 * placeholder or error message is copied, shared or exported too.
 */
package com.prilara.app.ui.library;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.utils.MaterialDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TranscriptViewerActivity extends AppCompatActivity {

    public static final String EXTRA_FILE_PATH = "extra_file_path";

    private TextView tv;
    private String filePath;

    /**
     * Building the intent here keeps the extra key the same as the one onCreate reads.
     */
    public static Intent createIntent(Context context, String filePath) {
        Intent i = new Intent(context, TranscriptViewerActivity.class);
        i.putExtra(EXTRA_FILE_PATH, filePath);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv = new TextView(this);
        // Converts 16dp to pixels. At density 2.0 this gives 32 px, and at 1.5 it rounds to 24 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextIsSelectable(true);
        // The TextView has no ScrollView around it, so this movement method is what lets long text
        // scroll.
        tv.setMovementMethod(new ScrollingMovementMethod());
        setContentView(tv);

        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (filePath == null) {
            Toast.makeText(this, "缺少文件路径", Toast.LENGTH_SHORT).show();
            // Returning right after finish keeps onCreate from loading with a null path.
            finish();
            return;
        }

        setTitle("字幕文档");
        loadTranscription();
    }

    private void loadTranscription() {
        // Any Throwable from the data manager is caught and its message shown in the view, so the
        // screen stays open instead of crashing.
        try {
            MaterialDataManager dm = new MaterialDataManager(this);
            String text = dm.getTranscription(filePath);
            // Whitespace-only text counts as empty and shows the placeholder.
            if (text == null || text.trim().isEmpty()) {
                tv.setText("(暂无字幕文档)\n");
            } else {
                tv.setText(text);
            }
        } catch (Throwable t) {
            tv.setText("加载失败: " + t.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1, 2 and 3 must match the ids checked in onOptionsItemSelected. Changing one
        // means changing the other.
        menu.add(0, 1, 0, "复制");
        menu.add(0, 2, 1, "分享");
        menu.add(0, 3, 2, "导出TXT");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 1) { // copy
            copyAll();
            return true;
        } else if (id == 2) { // share
            shareText();
            return true;
        } else if (id == 3) { // export txt
            exportTxt();
            return true;
        }
        // Other ids fall through to the default handling, such as for the toolbar's home button.
        return super.onOptionsItemSelected(item);
    }

    private void copyAll() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("transcript", tv.getText());
            cm.setPrimaryClip(clip);
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareText() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, tv.getText().toString());
            // The chooser asks the user for a target app each time. If starting it throws, a toast
            // reports the failure.
            startActivity(Intent.createChooser(share, "分享字幕文档"));
        } catch (Throwable t) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void exportTxt() {
        try {
            // The current time in milliseconds keeps repeated exports from reusing a file name.
            String ts = String.valueOf(System.currentTimeMillis());
            String fileName = "transcript_" + ts + ".txt";
            // From Android 10 the file is inserted through MediaStore into the shared Downloads
            // collection. Older versions write directly into the public Downloads folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // If insert returns null, nothing is written and no toast appears.
                if (uri != null) {
                    // try-with-resources closes the stream even when the write throws. The text is
                    // encoded as UTF-8 on both branches.
                    try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                        os.write(tv.getText().toString().getBytes(StandardCharsets.UTF_8));
                    }
                    Toast.makeText(this, "已导出到下载", Toast.LENGTH_SHORT).show();
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The mkdirs result is not checked. If the folder still cannot be used, opening
                // the stream throws and the outer catch reports it.
                if (!dir.exists()) dir.mkdirs();
                File out = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    fos.write(tv.getText().toString().getBytes(StandardCharsets.UTF_8));
                }
                // The scan makes the new file visible to media indexes. Its failure is ignored
                // because the file is already written.
                try { MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, null, null); } catch (Throwable ignore) {}
                Toast.makeText(this, "已导出: " + out.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable t) {
            // Any failure on either branch shows the exception message in a toast.
            Toast.makeText(this, "导出失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
