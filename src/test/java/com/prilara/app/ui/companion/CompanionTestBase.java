package com.prilara.app.ui.companion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.companion.adapter.AiCompanionMessageAdapter;
import com.prilara.app.ui.companion.model.AiCompanionMessage;
import com.prilara.app.webrtc.PcLinkTestBase;
import com.prilara.app.webrtc.WebRTCService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A signed-in user with the AI workspace open (its PC stand-in comes online unless switched off). */
public abstract class CompanionTestBase extends PcLinkTestBase {

    protected ActivityController<CompanionHost> controller;
    protected CompanionHost host;

    protected void open() {
        controller = Robolectric.buildActivity(CompanionHost.class).setup();
        host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setPcMode(boolean on) {
        app.getSharedPreferences("ai_companion_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("pc_agent_enabled", on).commit();
    }

    protected void awaitLink() {
        await(() -> WebRTCService.getInstanceOrNull() != null && WebRTCService.getInstanceOrNull().isDataChannelStable());
    }

    protected void awaitSession() {
        await(() -> "准备聊天".equals(text(R.id.tv_status)));
    }

    protected <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void send(String text) {
        ((TextView) view(R.id.et_text_input)).setText(text);
        view(R.id.btn_send_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AiCompanionMessageAdapter adapter() {
        return (AiCompanionMessageAdapter) ((RecyclerView) view(R.id.recycler_messages)).getAdapter();
    }

    protected List<AiCompanionMessage> messages() {
        return adapter().getItems();
    }

    protected AiCompanionMessage last() {
        List<AiCompanionMessage> m = messages();
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /** The row of a message as the list shows it. */
    protected View row(int position) {
        RecyclerView rv = view(R.id.recycler_messages);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
