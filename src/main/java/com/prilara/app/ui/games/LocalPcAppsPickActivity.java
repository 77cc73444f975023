/*
 * Lists the apps installed on the user's online PC and lets the user pick one to add to the "my
 * PC" quick-launch list in QuickAppsPrefs. loadApps reads the token and backend base on the main
 * thread. A background thread then finds the user's active session and fetches its installed apps,
 * reducing every failure to one error string. Back on the UI thread, the result either shows the
 * error and clears the list or fills the adapter. A row tap calls pick, which saves the app and
 * closes the screen.
 */
package com.prilara.app.ui.games;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.remoteplay.RemotePlayActivity;
import com.prilara.app.ui.remoteplay.RemotePlayCloudClient;

import java.util.ArrayList;
import java.util.List;

/** “本机应用”页：仅选择，不直接启动；写入「我的电脑」快启。 */
public class LocalPcAppsPickActivity extends AppCompatActivity {

    private static final String TAG = "LocalPcAppsPick";

    private TextView hint;
    private ProgressBar progress;
    private Adapter adapter;
    /**
     * Set on the first pick so a second tap before finish completes does not save another app.
     */
    private boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_pc_apps_pick);
        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());
        hint = findViewById(R.id.text_hint);
        progress = findViewById(R.id.progress);
        RecyclerView rv = findViewById(R.id.recycler_apps);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter();
        rv.setAdapter(adapter);
        // Loaded once per creation; this screen has no refresh or retry.
        loadApps();
    }

    private void loadApps() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
        if (hint != null) hint.setText("正在从电脑读取已装应用…");
        // Token and base are read before the thread starts, and the thread uses only these local
        // copies.
        String token = new TokenStore(this).getAccessToken();
        String base = RemotePlayActivity.resolveBackendBase(getApplicationContext());
        // Network calls run off the main thread; views are touched only inside runOnUiThread.
        new Thread(() -> {
            List<RemotePlayCloudClient.InstalledApp> apps = new ArrayList<>();
            String err = null;
            try {
                RemotePlayCloudClient.MineResult mine =
                        RemotePlayCloudClient.fetchActiveSelfSessionFresh(getApplicationContext(), base, token);
                // With no session, or a session with an empty id, the installed-apps request is
                // never made.
                if (mine == null || TextUtils.isEmpty(mine.sessionId)) {
                    err = "未发现在线电脑，请保持 PC 游伴酱已登录运行";
                } else {
                    RemotePlayCloudClient.InstalledAppsResult ia =
                            RemotePlayCloudClient.fetchInstalledApps(base, token, mine.sessionId);
                    // There are three outcomes: ok with apps fills the list, ok with no apps asks
                    // the user to rescan, and not ok uses the server's error or a generic message.
                    if (ia != null && ia.ok) {
                        if (ia.apps != null && !ia.apps.isEmpty()) {
                            apps = ia.apps;
                        } else {
                            err = "电脑尚未上报已装列表，请在 PC 点「扫描」或等待约 15 秒后再试";
                        }
                    } else {
                        err = ia != null && !TextUtils.isEmpty(ia.error) ? ia.error : "读取失败";
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "loadApps", e);
                // An exception's message becomes the error when it is non-empty; otherwise the
                // generic message is used.
                err = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "读取失败";
            }
            // Copied into final locals so the UI lambda can capture them.
            String finalErr = err;
            List<RemotePlayCloudClient.InstalledApp> finalApps = apps;
            runOnUiThread(() -> {
                if (progress != null) progress.setVisibility(View.GONE);
                // Any non-empty error takes priority; the hint and a long toast show it, and the
                // list is emptied.
                if (!TextUtils.isEmpty(finalErr)) {
                    if (hint != null) hint.setText(finalErr);
                    Toast.makeText(this, finalErr, Toast.LENGTH_LONG).show();
                    adapter.setItems(new ArrayList<>());
                    return;
                }
                if (hint != null) {
                    hint.setText("本机应用 · 共 " + finalApps.size() + " 款 · 滚轮翻 · 点选加入快速启动");
                }
                adapter.setItems(finalApps);
            });
        }).start();
    }

    private void pick(RemotePlayCloudClient.InstalledApp app) {
        if (locked) return;
        locked = true;
        // If an app with the same name is already saved, addApp leaves the list unchanged, but the
        // toast and finish still happen.
        QuickAppsPrefs.addMyPc(this, app.name, app.logo, app.exePath, app.source);
        Toast.makeText(this, "已添加「" + app.name + "」", Toast.LENGTH_SHORT).show();
        finish();
    }

    final class Adapter extends RecyclerView.Adapter<Adapter.VH> {
        private final List<RemotePlayCloudClient.InstalledApp> items = new ArrayList<>();

        /**
         * Copies into the adapter's own list; null simply clears it.
         */
        void setItems(List<RemotePlayCloudClient.InstalledApp> next) {
            items.clear();
            if (next != null) items.addAll(next);
            // Rebinds every row, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock_game_pick, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH h, int position) {
            RemotePlayCloudClient.InstalledApp a = items.get(position);
            // A box emoji is the fallback when the reported logo is empty, too long or an image
            // that cannot be decoded.
            AppLogoBinder.bind(h.logo, h.imgLogo, a.logo, "📦");
            h.name.setText(a.name);
            // An empty source shows as "本机".
            String meta = TextUtils.isEmpty(a.source) ? "本机" : a.source;
            // The row layout may have no meta view, so it is checked before use.
            if (h.meta != null) {
                h.meta.setVisibility(View.VISIBLE);
                h.meta.setText(meta);
            }
            // The listener is set again on every bind, so a recycled holder picks the app now at
            // this position.
            h.itemView.setOnClickListener(v -> pick(a));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's four views once, so binding does not repeat findViewById.
         */
        class VH extends RecyclerView.ViewHolder {
            final TextView logo;
            final ImageView imgLogo;
            final TextView name;
            final TextView meta;

            VH(View v) {
                super(v);
                logo = v.findViewById(R.id.text_logo);
                imgLogo = v.findViewById(R.id.img_logo);
                name = v.findViewById(R.id.text_name);
                meta = v.findViewById(R.id.text_meta);
            }
        }
    }
}
