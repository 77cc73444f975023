/*
 * Offers local recording in video or audio transcription mode and sends highlight recording to
 * HighlightModeActivity. A mode button stores the chosen mode, asks for notification permission
 * where needed and requests the screen-capture grant. When the grant returns, the stored mode
 * decides the extras sent to ScreenRecordService. Stop sends the service its stop action.
 */
package com.prilara.app.ui.record;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.service.ScreenRecordService;

/**
 * 本地录制页
 * 布局使用 activity_recording_simple.xml
 */
public class RecordingActivity extends AppCompatActivity {

    private static final int REQ_PROJECTION = 10010;
    private static final int REQ_POST_NOTI = 10011;

    /**
     * Both fields are set by the button handlers before the capture prompt and read in
     * startRecording once the grant returns, so they carry the choice across the system dialog.
     */
    private boolean pendingHighlight = false; // 是否录制高光
    private String currentRecordMode = "video";  // video=视频转录、audio=音频转录

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("录制");
        setContentView(R.layout.activity_recording_simple);

        Button btnVideo = findViewById(R.id.btn_video_transcribe);
        Button btnAudio = findViewById(R.id.btn_audio_transcribe);
        Button btnRecordHighlight = findViewById(R.id.btn_record_highlight);
        Button btnStop = findViewById(R.id.btn_stop);

        if (btnVideo != null) {
            btnVideo.setOnClickListener(v -> {
                // 视频转录
                pendingHighlight = false;
                currentRecordMode = "video";
                requestPostNotificationIfNeeded();
                requestProjection();
            });
        }

        if (btnAudio != null) {
            btnAudio.setOnClickListener(v -> {
                // 音频转录
                pendingHighlight = false;
                currentRecordMode = "audio";
                requestPostNotificationIfNeeded();
                requestProjection();
            });
        }

        if (btnRecordHighlight != null) {
            btnRecordHighlight.setOnClickListener(v -> {
                // Highlight recording has its own screen and flow; this button only opens it.
                startActivity(new Intent(this, HighlightModeActivity.class));
            });
        }

        if (btnStop != null) {
            btnStop.setOnClickListener(v -> stopRecording());
        }
    }

    private void requestPostNotificationIfNeeded() {
        // The permission check runs only on API 33 and above, and PermissionGate.mayRequest can
        // still hold back the prompt.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (PermissionGate.mayRequest(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_POST_NOTI);
                }
            }
        }
    }

    /**
     * Unlike the highlight screen, no settings are saved here, because the mode already sits in
     * currentRecordMode.
     */
    private void requestProjection() {
        try {
            MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (mgr == null) {
                Toast.makeText(this, "设备不支持录屏", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = mgr.createScreenCaptureIntent();
            startActivityForResult(intent, REQ_PROJECTION);
        } catch (Throwable t) {
            Toast.makeText(this, "请求录屏权限失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PROJECTION) {
            // Both RESULT_OK and a non-null Intent are required; any other result only shows a
            // toast and starts nothing.
            if (resultCode == RESULT_OK && data != null) {
                startRecording(data);
            } else {
                Toast.makeText(this, "用户取消或权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the notification request are handed to PermissionGate.
        if (requestCode == REQ_POST_NOTI) {
            PermissionGate.onRequestResult(this, permissions, grantResults);
        }
    }

    private void startRecording(Intent resultData) {
        try {
            Intent svc = new Intent(this, ScreenRecordService.class);
            svc.setAction("com.prilara.app.action.START_RECORD");
            svc.putExtra("result_data", resultData);
            svc.putExtra("enable_highlight", pendingHighlight);
            // 音频转录不录麦克风，其余模式录麦克风
            svc.putExtra("include_mic", !"audio".equalsIgnoreCase(currentRecordMode));
            svc.putExtra("record_mode", currentRecordMode);
            startService(svc);
            // The toast text comes from the highlight flag first and then from the mode: "video"
            // gets the video message and any other mode gets the audio one.
            String msg = pendingHighlight ? "已开始：录制高光" :
                    "video".equals(currentRecordMode) ? "已开始：视频转录(ASR，若有字幕则覆盖)" : "已开始：音频转录(ASR)";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(this, "启动录制失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        try {
            // The stop action reaches the same service that the highlight screen starts, so either
            // screen can stop it.
            Intent svc = new Intent(this, ScreenRecordService.class);
            svc.setAction("com.prilara.app.action.STOP_RECORD");
            startService(svc);
            Toast.makeText(this, "已停止录制", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(this, "停止录制失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
