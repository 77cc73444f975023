package com.prilara.app.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.webrtc.PcLinkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StorageDetailActivityTest extends PcLinkTestBase {

    @Test
    public void showsThePcsDrives() {
        connected();
        StorageDetailActivity a = Robolectric.buildActivity(StorageDetailActivity.class).setup().get();
        TextView aggregate = a.findViewById(R.id.txtAggregate);
        await(() -> aggregate.getText().toString().startsWith("总空闲"));
        RecyclerView drives = a.findViewById(R.id.recyclerDrives);
        long roots = java.util.Arrays.stream(File.listRoots()).filter(r -> r.getTotalSpace() > 0).count();
        assertEquals(roots, drives.getAdapter().getItemCount());
        assertTrue(aggregate.getText().toString().contains("总容量"));
    }
}
