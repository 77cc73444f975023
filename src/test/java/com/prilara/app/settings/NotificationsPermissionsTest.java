package com.prilara.app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.prilara.app.R;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.ui.settings.NotificationsPermissionsActivity;
import com.prilara.app.wallet.SignedInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A19: notification settings and permissions. */
public class NotificationsPermissionsTest extends SignedInTestBase {

    @Test
    public void rowsOpenSettingsAndRequestPermissionsUntilDeniedForGood() {
        NotificationsPermissionsActivity a = Robolectric.buildActivity(NotificationsPermissionsActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);

        a.findViewById(R.id.row_notification_settings).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", sa.getNextStartedActivity().getAction());
        a.findViewById(R.id.row_overlay_permission).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sa.getNextStartedActivity().getAction());
        a.findViewById(R.id.row_permission_settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivity().getAction());

        a.findViewById(R.id.row_camera_permission).performClick();
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(true, PermissionGate.wasDenied(a, Manifest.permission.CAMERA));

        // Denied without a rationale: the system would not ask again, so the row leads to app settings.
        a.findViewById(R.id.row_camera_permission).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivity().getAction());
        assertEquals("未开启相机权限，请在系统设置中开启", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.row_microphone_permission).performClick();
        assertEquals("麦克风权限已开启", ShadowToast.getTextOfLatestToast());
    }
}
