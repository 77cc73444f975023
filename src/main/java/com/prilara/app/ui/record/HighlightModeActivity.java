/*
 * Drives highlight recording. The user picks a game from a dialog and sets the microphone and OCR
 * checkboxes, and these choices persist in SharedPreferences. The start button asks for
 * notification permission where needed and then asks for the system screen-capture grant.
 * onActivityResult passes that grant to ScreenRecordService with highlight enabled. The stop
 * button sends the service a stop action and updates the status label.
 */
package com.prilara.app.ui.record;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.service.ScreenRecordService;

/**
 * 录制高光主流程 Activity：
 * - 选择游戏
 * - 选择是否录麦
 * - 请求录屏授权
 * - 启动/停止 ScreenRecordService
 */
public class HighlightModeActivity extends AppCompatActivity {

    /**
     * These request codes differ from RecordingActivity's 10010/10011, so results can be told
     * apart by the code alone.
     */
    private static final int REQ_PROJECTION = 10110;
    private static final int REQ_POST_NOTI = 10111;

    private SharedPreferences prefs;
    private CheckBox cbMic;
    private CheckBox cbOcr;
    private TextView tvStatus;
    private TextView tvCurrentGame;

    /**
     * Parallel to gameNames: index i of each array describes the same game, so both arrays must
     * keep the same order and length.
     */
    private final String[] gameCodes = new String[]{"wzry","pe","lolm","genshin","minecraft"};
    private final String[] gameNames = new String[]{"王者荣耀","和平精英","LOL手游","原神","我的世界"};

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setTitle("录制高光");
        setContentView(R.layout.activity_highlight_mode);
        prefs = getSharedPreferences("vidspark_prefs", MODE_PRIVATE);
        bind();
    }

    private void bind() {
        Button btnStart = findViewById(R.id.btn_start_highlight);
        Button btnStop = findViewById(R.id.btn_stop_highlight);
        cbMic = findViewById(R.id.cb_include_mic);
        cbOcr = findViewById(R.id.cb_enable_ocr);
        tvStatus = findViewById(R.id.tv_status);
        tvCurrentGame = findViewById(R.id.tv_current_game);

        // Stored defaults restore the last choices, which requestProjection saves; on first launch
        // the mic is checked, OCR is off and the game is "wzry".
        boolean defaultMic = prefs.getBoolean("include_mic_default", true);
        boolean defaultOcr = prefs.getBoolean("ocr_enabled", false);
        String currentGame = prefs.getString("current_game", "wzry");

        if (cbMic != null) cbMic.setChecked(defaultMic);
        if (cbOcr != null) cbOcr.setChecked(defaultOcr);
        updateGameLabel(currentGame);

        if (tvCurrentGame != null) {
            tvCurrentGame.setOnClickListener(v -> showGamePicker());
        }

        // The notification request is not awaited: the screen-capture prompt is launched straight
        // after it, and both results arrive separately.
        if (btnStart != null) btnStart.setOnClickListener(v -> {
            requestPostNotificationIfNeeded();
            requestProjection();
        });
        if (btnStop != null) btnStop.setOnClickListener(v -> stopRecording());
    }

    /**
     * Preselects the stored game by a case-insensitive match on its code; an unknown code leaves
     * index 0 selected.
     */
    private void showGamePicker() {
        String current = prefs.getString("current_game", "wzry");
        int index = 0;
        for (int i=0;i<gameCodes.length;i++) {
            if (gameCodes[i].equalsIgnoreCase(current)) { index = i; break; }
        }
        new AlertDialog.Builder(this)
                .setTitle("选择当前游戏")
                .setSingleChoiceItems(gameNames, index, (d, which) -> {
                    String code = gameCodes[which];
                    prefs.edit().putString("current_game", code).apply();
                    updateGameLabel(code);
                    d.dismiss();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Looks up the code case-insensitively and shows the name at the same index, for example "pe"
     * shows gameNames[1]. A code found in neither array falls back to the first game's name.
     */
    private void updateGameLabel(String code) {
        if (tvCurrentGame == null) return;
        for (int i=0;i<gameCodes.length;i++){
            if (gameCodes[i].equalsIgnoreCase(code)) {
                tvCurrentGame.setText(gameNames[i]);
                return;
            }
        }
        tvCurrentGame.setText("王者荣耀");
    }

    private void requestPostNotificationIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request entirely.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Even when the permission is missing, the prompt is shown only if
                // PermissionGate.mayRequest allows it.
                if (PermissionGate.mayRequest(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_POST_NOTI);
                }
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the notification request are forwarded to PermissionGate.
        if (requestCode == REQ_POST_NOTI) {
            PermissionGate.onRequestResult(this, permissions, grantResults);
        }
    }

    private void requestProjection() {
        try {
            // save current UI selections
            if (cbMic != null) prefs.edit().putBoolean("include_mic_default", cbMic.isChecked()).apply();
            if (cbOcr != null) prefs.edit().putBoolean("ocr_enabled", cbOcr.isChecked()).apply();

            MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (mgr == null) {
                Toast.makeText(this, "设备不支持录屏", Toast.LENGTH_SHORT).show();
                return;
            }
            // The system shows its own consent screen, and the outcome returns through
            // onActivityResult with REQ_PROJECTION.
            Intent intent = mgr.createScreenCaptureIntent();
            startActivityForResult(intent, REQ_PROJECTION);
        } catch (Throwable t) {
            Toast.makeText(this, "请求录屏权限失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PROJECTION) {
            // A usable grant needs both RESULT_OK and a non-null Intent, because that Intent is
            // what the service receives as result_data.
            if (resultCode == RESULT_OK && data != null) {
                startRecording(data);
            } else {
                Toast.makeText(this, "用户取消或权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startRecording(Intent resultData) {
        try {
            Intent svc = new Intent(this, ScreenRecordService.class);
            svc.setAction("com.prilara.app.action.START_RECORD");
            svc.putExtra("result_data", resultData);
            svc.putExtra("enable_highlight", true);
            // The mic flag is read from the checkbox when the grant comes back, not when start was
            // pressed.
            svc.putExtra("include_mic", cbMic != null && cbMic.isChecked());
            svc.putExtra("record_mode", "local");
            startService(svc);
            Toast.makeText(this, "已开始：录制高光", Toast.LENGTH_SHORT).show();
            if (tvStatus != null) tvStatus.setText("录制中…(高光)");
        } catch (Throwable t) {
            Toast.makeText(this, "启动录制失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stop action through startService and sets the label to stopped without checking
     * whether a recording was running.
     */
    private void stopRecording() {
        try {
            Intent svc = new Intent(this, ScreenRecordService.class);
            svc.setAction("com.prilara.app.action.STOP_RECORD");
            startService(svc);
            Toast.makeText(this, "已停止录制", Toast.LENGTH_SHORT).show();
            if (tvStatus != null) tvStatus.setText("已停止");
        } catch (Throwable t) {
            Toast.makeText(this, "停止录制失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
