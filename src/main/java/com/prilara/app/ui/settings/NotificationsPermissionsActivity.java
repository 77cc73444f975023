package com.prilara.app.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prilara.app.databinding.ActivityNotificationsPermissionsBinding;
import com.prilara.app.privacy.PermissionGate;

/**
 * 通知与权限：系统通知设置、相机 / 麦克风 / 存储权限（经 PermissionGate 申请，
 * 被永久拒绝时引导到应用设置）、悬浮窗权限、应用设置。
 */
public class NotificationsPermissionsActivity extends AppCompatActivity {

    private static final int REQ_PERMISSIONS = 3101;

    private ActivityNotificationsPermissionsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNotificationsPermissionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("通知与权限");
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.rowNotificationSettings.setOnClickListener(v -> openNotificationSettings());
        binding.rowCameraPermission.setOnClickListener(v ->
                requestOrGuide("相机", Manifest.permission.CAMERA));
        binding.rowMicrophonePermission.setOnClickListener(v ->
                requestOrGuide("麦克风", Manifest.permission.RECORD_AUDIO));
        binding.rowStoragePermission.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestOrGuide("存储", Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                requestOrGuide("存储", Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        binding.rowOverlayPermission.setOnClickListener(v -> openOverlaySettings());
        binding.rowPermissionSettings.setOnClickListener(v -> openAppDetailsSettings());
    }

    private void requestOrGuide(String label, String... permissions) {
        boolean allGranted = true;
        for (String p : permissions) {
            if (PermissionGate.isGranted(this, p)) continue;
            allGranted = false;
            if (!PermissionGate.mayRequest(this, p)) {
                // 系统不再弹窗，只能到应用设置里开启
                Toast.makeText(this, "未开启" + label + "权限，请在系统设置中开启", Toast.LENGTH_LONG).show();
                openAppDetailsSettings();
                return;
            }
        }
        if (allGranted) {
            Toast.makeText(this, label + "权限已开启", Toast.LENGTH_SHORT).show();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQ_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSIONS) return;
        PermissionGate.onRequestResult(this, permissions, grantResults);
        if (grantResults.length == 0) return;
        boolean granted = true;
        for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        Toast.makeText(this, granted ? "权限已开启" : "权限未开启，部分功能将无法使用", Toast.LENGTH_SHORT).show();
    }

    private void openNotificationSettings() {
        try {
            startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
        } catch (Throwable t) {
            Toast.makeText(this, "无法打开通知设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void openOverlaySettings() {
        if (Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "悬浮窗权限已开启", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } catch (Throwable t) {
            Toast.makeText(this, "无法打开悬浮窗设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void openAppDetailsSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())));
        } catch (Throwable t) {
            Toast.makeText(this, "无法打开设置", Toast.LENGTH_SHORT).show();
        }
    }
}
