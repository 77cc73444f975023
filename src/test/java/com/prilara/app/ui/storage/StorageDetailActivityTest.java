package com.prilara.app.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.service.TestGrants;
import com.prilara.app.ui.tools.ToolWorkspaceActivity;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StorageDetailActivityTest extends PcLinkTestBase {

    /** From a fresh start: Tools → 网盘 brings the PC link up, 查看电脑磁盘 shows the PC's drives. */
    @Test
    public void showsThePcsDrives() throws Exception {
        TestGrants.dropPcLink();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tool_disk).performClick();
        ToolWorkspaceActivity page = Robolectric.buildActivity(ToolWorkspaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> WebRTCService.getInstanceOrNull() != null && WebRTCService.getInstanceOrNull().isDataChannelStable());
        page.findViewById(R.id.btn_primary).performClick();
        StorageDetailActivity a = Robolectric.buildActivity(StorageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView aggregate = a.findViewById(R.id.txtAggregate);
        await(() -> aggregate.getText().toString().startsWith("总空闲"));
        RecyclerView drives = a.findViewById(R.id.recyclerDrives);
        long roots = java.util.Arrays.stream(File.listRoots()).filter(r -> r.getTotalSpace() > 0).count();
        assertEquals(roots, drives.getAdapter().getItemCount());
        assertTrue(aggregate.getText().toString().contains("总容量"));
        ProgressBar used = a.findViewById(R.id.progress);
        assertTrue(used.isShown() && used.getProgress() > 0);
    }
}
