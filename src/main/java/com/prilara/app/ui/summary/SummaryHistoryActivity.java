/*
 * Shows one list that merges locally saved history, material results read through
 * MaterialDataManager, and three kinds of server-side history (video tasks, chat turns, prompt
 * results), sorted newest first. combinedCache holds the merged records; every refresh path
 * rebuilds or extends it, then runs applyFilter with the selected tab's text and pushes the result
 * to the adapter and the empty view. The three server requests start in onCreate and each appends
 * its records to whatever the cache holds when its response arrives. Local rebuilds go through
 * reloadKeepingRemote so loaded server records survive. Item clicks route by record kind to a
 * detail, player or material screen.
 */
package com.prilara.app.ui.summary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;
import com.prilara.app.data.SummaryRecord;
import com.prilara.app.data.SummaryStore;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.AiCompanionApi;
import com.prilara.app.network.api.VideoTasksApi;
import com.prilara.app.network.model.AiCompanionModels;
import com.prilara.app.network.model.VideoTasksModels;
import com.prilara.app.ui.companion.AiVideoPlayerActivity;
import com.prilara.app.ui.library.MaterialDetailActivity;
import com.prilara.app.ui.library.models.Material;
import com.prilara.app.utils.MaterialDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's click listener, so onItemClick and onItemLongClick receive the
 * SummaryRecord of the tapped row.
 */
public class SummaryHistoryActivity extends AppCompatActivity implements SummaryHistoryAdapter.OnItemClickListener {
    /**
     * Local history store; it is the only source this screen can delete from or clear.
     */
    private SummaryStore store;
    private SummaryHistoryAdapter adapter;
    private View emptyView;
    /**
     * The selected tab's text is the filter key, so the labels added in onCreate must match the
     * literals compared in applyFilter.
     */
    private TabLayout tabsFilter;
    // 当前页面的合并缓存（历史 + 素材），用于筛选与加载后的刷新
    private List<SummaryRecord> combinedCache = new ArrayList<>();
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
     * stopped do not refresh the list.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // Only the two actions registered in onStart reach this receiver. The list shown here
            // is rebuilt from local sources plus the loaded remote records, with the selected tab applied.
            if ("com.prilara.app.SUMMARY_SAVED".equals(action) || "com.prilara.app.MATERIAL_UPDATED".equals(action)) {
                // A plain loadCombinedHistory here would drop every server record already fetched,
                // because those records exist only in the cache.
                combinedCache = reloadKeepingRemote();
                List<SummaryRecord> list = applyFilter(getCurrentFilter(), combinedCache);
                adapter.update(list);
                if (emptyView != null) emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_history);

        store = new SummaryStore(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 合并本地历史与素材（转录/摘要/润色），并排序
        combinedCache = loadCombinedHistory();
        // Tabs are not created yet at this point, so the initial list uses the all-records key
        // directly.
        List<SummaryRecord> list = applyFilter("全部", combinedCache);
        emptyView = findViewById(R.id.empty_view);
        // Must run before the adapter exists only in the sense that it reads the same list; both
        // start from the unfiltered copy.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        // The adapter gets its own copy from applyFilter, so later reassignments of combinedCache
        // do not change what it shows until update is called.
        adapter = new SummaryHistoryAdapter(list, this);
        recyclerView.setAdapter(adapter);

        // 服务器端：AI 视频生成任务历史（远端保存）
        loadVideoTasksAsync();

        // 服务器端：AI 聊天伙伴对话历史（远端保存）
        loadChatHistoryAsync();

        // 服务器端：提示词优化结果历史（远端保存）
        loadPromptHistoryAsync();

        // The first tab added becomes the selected one in TabLayout, so getCurrentFilter returns
        // the all-records key until the user picks another tab.
        tabsFilter = findViewById(R.id.tabs_filter);
        if (tabsFilter != null) {
            // 动态添加筛选标签
            tabsFilter.removeAllTabs();
            // Each label below is matched exactly in applyFilter; a renamed label with no matching
            // branch would show an empty list.
            tabsFilter.addTab(tabsFilter.newTab().setText("全部"));
            tabsFilter.addTab(tabsFilter.newTab().setText("聊天"));
            tabsFilter.addTab(tabsFilter.newTab().setText("视频"));
            tabsFilter.addTab(tabsFilter.newTab().setText("提示词"));
            tabsFilter.addTab(tabsFilter.newTab().setText("转录"));
            tabsFilter.addTab(tabsFilter.newTab().setText("摘要"));
            tabsFilter.addTab(tabsFilter.newTab().setText("润色"));
            // Filtering always reads the current combinedCache, so records that arrive from the
            // server after a tab is chosen appear on the next refresh too.
            tabsFilter.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                    String filter = String.valueOf(tab.getText());
                    List<SummaryRecord> filtered = applyFilter(filter, combinedCache);
                    adapter.update(filtered);
                    if (emptyView != null) emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
                }
                @Override
                public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {}
                @Override
                public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                    // Re-selecting a tab reapplies the filter, which picks up any cache changes
                    // made since it was first selected.
                    onTabSelected(tab);
                }
            });
        }

        // Only the local store is cleared; material results come back from MaterialDataManager and
        // server records are carried over from the cache.
        findViewById(R.id.btn_clear_history).setOnClickListener(v -> {
            store.clear();
            combinedCache = reloadKeepingRemote();
            List<SummaryRecord> filtered = applyFilter(getCurrentFilter(), combinedCache);
            adapter.update(filtered);
            // emptyView is always assigned in onCreate before this listener can fire, so no null
            // check is needed here.
            emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        });

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    /**
     * Rebuilds local records and keeps the server-side records already in the cache, newest first.
     */
    private List<SummaryRecord> reloadKeepingRemote() {
        // Starts from fresh local data, then appends only cached entries that look like server
        // records.
        List<SummaryRecord> merged = loadCombinedHistory();
        if (combinedCache != null) {
            for (SummaryRecord r : combinedCache) {
                // Server records whose id was null were given an empty id, so they fail every
                // prefix test and are dropped on a reload.
                if (r == null || r.id == null) continue;
                // A record counts as remote only when both its id prefix and its marker match, so
                // local records with a coincidental id prefix are not duplicated.
                if ((r.id.startsWith("video_") && "[视频]".equals(r.shortSummary))
                        || (r.id.startsWith("chat_") && "[聊天]".equals(r.shortSummary))
                        || (r.id.startsWith("prompt_") && "[提示词]".equals(r.shortSummary))) {
                    merged.add(r);
                }
            }
        }
        // Appended remote records land at the end, so a full re-sort is needed to restore
        // newest-first order.
        Collections.sort(merged, new Comparator<SummaryRecord>() {
            @Override
            public int compare(SummaryRecord o1, SummaryRecord o2) {
                return Long.compare(o2.createdAt, o1.createdAt);
            }
        });
        return merged;
    }

    /**
     * Fetches up to 200 video tasks and merges them into the cache; any failure, thrown or
     * reported, leaves the list as it was.
     */
    private void loadVideoTasksAsync() {
        try {
            // Retrofit on Android delivers enqueue callbacks on the main thread, so the callback
            // can touch the adapter and views directly.
            ApiClient.get(getApplicationContext(), null)
                    .create(VideoTasksApi.class)
                    .listTasks(200)
                    .enqueue(new retrofit2.Callback<VideoTasksModels.VideoTasksResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<VideoTasksModels.VideoTasksResponse> call,
                                               retrofit2.Response<VideoTasksModels.VideoTasksResponse> response) {
                            // A transport success with success false in the body is treated like a
                            // failure and ignored.
                            if (!response.isSuccessful() || response.body() == null || !response.body().success) return;
                            List<VideoTasksModels.VideoTaskRecord> recs = response.body().records;
                            if (recs == null || recs.isEmpty()) return;

                            // Copies the cache as it is now, so records added by another request
                            // that answered first are kept.
                            List<SummaryRecord> merged = new ArrayList<>(combinedCache != null ? combinedCache : new ArrayList<>());
                            for (VideoTasksModels.VideoTaskRecord r : recs) {
                                if (r == null) continue;
                                SummaryRecord sr = new SummaryRecord();
                                // The prefix lets reloadKeepingRemote and onItemClick tell video
                                // records apart from local ones.
                                sr.id = (r.id == null) ? "" : ("video_" + r.id);
                                sr.fileName = "AI 视频生成";
                                // A missing or unparseable time becomes the current time, which
                                // sorts the record to the top.
                                sr.createdAt = parseIsoTimeMillis(r.created_at);
                                // The output URL is kept in summary; onItemClick opens the player
                                // only if this value starts with http.
                                sr.summary = (r.output_url == null) ? "" : r.output_url;
                                sr.shortSummary = "[视频]";
                                sr.transcription = "";
                                sr.txtPath = "";
                                sr.srtPath = "";
                                merged.add(sr);
                            }

                            // Merged order is by createdAt alone, so records with equal times keep
                            // no guaranteed relative order.
                            Collections.sort(merged, new Comparator<SummaryRecord>() {
                                @Override
                                public int compare(SummaryRecord o1, SummaryRecord o2) {
                                    return Long.compare(o2.createdAt, o1.createdAt);
                                }
                            });

                            // The tab may have changed while the request was in flight, so the
                            // current filter is read again here.
                            combinedCache = merged;
                            String currentFilter = getCurrentFilter();
                            List<SummaryRecord> filtered = applyFilter(currentFilter, combinedCache);
                            adapter.update(filtered);
                            if (emptyView != null) emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<VideoTasksModels.VideoTasksResponse> call, Throwable t) {
                            // 请求失败时忽略
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same merge flow as the video request, for up to 100 prompt results marked with the prompt
     * tag.
     */
    private void loadPromptHistoryAsync() {
        try {
            ApiClient.get(getApplicationContext(), null)
                    .create(AiCompanionApi.class)
                    .getPromptHistory(100)
                    .enqueue(new retrofit2.Callback<AiCompanionModels.PromptHistoryResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AiCompanionModels.PromptHistoryResponse> call,
                                               retrofit2.Response<AiCompanionModels.PromptHistoryResponse> response) {
                            if (!response.isSuccessful() || response.body() == null || !response.body().success) return;
                            List<AiCompanionModels.PromptHistoryRecord> recs = response.body().records;
                            if (recs == null || recs.isEmpty()) return;

                            List<SummaryRecord> merged = new ArrayList<>(combinedCache != null ? combinedCache : new ArrayList<>());
                            for (AiCompanionModels.PromptHistoryRecord r : recs) {
                                if (r == null) continue;
                                SummaryRecord sr = new SummaryRecord();
                                // An empty id is kept when the server sends none; such a record
                                // cannot survive reloadKeepingRemote or be deleted.
                                sr.id = (r.id == null) ? "" : ("prompt_" + r.id);

                                // Title falls back from title to sceneId to a fixed label, each
                                // after trimming, so whitespace-only values count as empty.
                                String title = (r.title == null) ? "" : r.title.trim();
                                if (title.isEmpty()) title = (r.sceneId == null) ? "" : r.sceneId.trim();
                                if (title.isEmpty()) title = "提示词方案";
                                sr.fileName = title;

                                sr.createdAt = parseIsoTimeMillis(r.createdAt);
                                sr.summary = (r.script == null) ? "" : r.script;
                                sr.shortSummary = "[提示词]";
                                sr.transcription = "";
                                sr.txtPath = "";
                                sr.srtPath = "";
                                merged.add(sr);
                            }

                            Collections.sort(merged, new Comparator<SummaryRecord>() {
                                @Override
                                public int compare(SummaryRecord o1, SummaryRecord o2) {
                                    return Long.compare(o2.createdAt, o1.createdAt);
                                }
                            });

                            combinedCache = merged;
                            String currentFilter = getCurrentFilter();
                            List<SummaryRecord> filtered = applyFilter(currentFilter, combinedCache);
                            adapter.update(filtered);
                            if (emptyView != null) emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AiCompanionModels.PromptHistoryResponse> call, Throwable t) {
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same merge flow for up to 200 chat turns; each turn becomes one record whose summary holds
     * both sides.
     */
    private void loadChatHistoryAsync() {
        try {
            ApiClient.get(getApplicationContext(), null)
                    .create(AiCompanionApi.class)
                    .getChatHistory(200)
                    .enqueue(new retrofit2.Callback<AiCompanionModels.ChatHistoryResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AiCompanionModels.ChatHistoryResponse> call,
                                               retrofit2.Response<AiCompanionModels.ChatHistoryResponse> response) {
                            if (!response.isSuccessful() || response.body() == null || !response.body().success) return;
                            List<AiCompanionModels.ChatHistoryRecord> recs = response.body().records;
                            if (recs == null || recs.isEmpty()) return;

                            List<SummaryRecord> merged = new ArrayList<>(combinedCache != null ? combinedCache : new ArrayList<>());
                            for (AiCompanionModels.ChatHistoryRecord r : recs) {
                                if (r == null) continue;
                                SummaryRecord sr = new SummaryRecord();
                                sr.id = (r.id == null) ? "" : ("chat_" + r.id);

                                // The title uses the trimmed user message, or a fixed label when
                                // there is none.
                                String title = (r.userText == null) ? "" : r.userText.trim();
                                if (title.isEmpty()) title = "聊天记录";
                                // Titles longer than 20 characters are cut: a 25-character message
                                // keeps its first 20 characters followed by three dots.
                                if (title.length() > 20) title = title.substring(0, 20) + "...";
                                sr.fileName = title;

                                sr.createdAt = parseIsoTimeMillis(r.createdAt);

                                // Builds one text with a prefixed user line and a prefixed reply
                                // line, joined by a newline only when both are present.
                                StringBuilder sb = new StringBuilder();
                                String u = (r.userText == null) ? "" : r.userText.trim();
                                String a = (r.assistantText == null) ? "" : r.assistantText.trim();
                                if (!u.isEmpty()) sb.append("我：").append(u);
                                if (!a.isEmpty()) {
                                    // The reply shown may be replaced by fixed text depending on
                                    // keywords in either side of the turn.
                                    String aa = applyPoliticalSafetyFiltersForHistory(u, a);
                                    if (sb.length() > 0) sb.append("\n");
                                    sb.append("游小酱：").append(aa);
                                }
                                sr.summary = sb.toString();
                                sr.shortSummary = "[聊天]";
                                sr.transcription = "";
                                sr.txtPath = "";
                                sr.srtPath = "";
                                merged.add(sr);
                            }

                            Collections.sort(merged, new Comparator<SummaryRecord>() {
                                @Override
                                public int compare(SummaryRecord o1, SummaryRecord o2) {
                                    return Long.compare(o2.createdAt, o1.createdAt);
                                }
                            });

                            combinedCache = merged;
                            String currentFilter = getCurrentFilter();
                            List<SummaryRecord> filtered = applyFilter(currentFilter, combinedCache);
                            adapter.update(filtered);
                            if (emptyView != null) emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AiCompanionModels.ChatHistoryResponse> call, Throwable t) {
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns a server timestamp into epoch milliseconds, falling back to the current time when the
     * value is null, empty or cannot be parsed.
     */
    private long parseIsoTimeMillis(String isoTime) {
        if (isoTime == null || isoTime.isEmpty()) return System.currentTimeMillis();
        String s = isoTime;
        // "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-dd HH:mm:ss". A trailing Z is read as UTC, a
        // trailing offset such as "+08:00" as that offset, and anything else in the device's
        // default time zone.
        TimeZone tz = null;
        // The Z is removed before parsing because the pattern has no zone field; the zone is
        // applied to the formatter instead.
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1);
            tz = TimeZone.getTimeZone("UTC");
        }
        // Only the first T is expected, but every T is replaced; a value with a space separator
        // passes through unchanged.
        s = s.replace('T', ' ');
        int sp = s.indexOf(' ');
        // Captures an offset at the very end, with or without a colon, e.g. +0800 or +08:00 both
        // give GMT+08:00.
        Matcher m = Pattern.compile("([+-]\\d{2}):?(\\d{2})$").matcher(s);
        // Requiring the match to start after the space keeps it inside the time part, and a Z
        // already chosen takes precedence.
        if (tz == null && sp >= 0 && m.find() && m.start() > sp) {
            tz = TimeZone.getTimeZone("GMT" + m.group(1) + ":" + m.group(2));
        }
        // DateFormat.parse reads from the start and ignores trailing text, so fractional seconds
        // and the offset after the seconds do not stop the parse.
        SimpleDateFormat fmtFrac = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (tz != null) fmtFrac.setTimeZone(tz);
        Date d = null;
        try {
            d = fmtFrac.parse(s);
        } catch (ParseException ignored) {
        }
        // A string that does not start with the expected layout gives null here and falls back to
        // now.
        if (d != null) return d.getTime();
        return System.currentTimeMillis();
    }

    /**
     * Returns a new list in source order; the source is never changed, and a null source gives an
     * empty list.
     */
    private List<SummaryRecord> applyFilter(String filter, List<SummaryRecord> source) {
        if (source == null) return new ArrayList<>();
        // Null is treated like the all-records tab.
        if (filter == null || "全部".equals(filter)) return new ArrayList<>(source);
        List<SummaryRecord> out = new ArrayList<>();
        for (SummaryRecord r : source) {
            if (r == null) continue;

            // Transcription wins over the marker checks for the transcription tab, so a record can
            // match that tab whatever its marker.
            boolean hasTranscription = r.transcription != null && !r.transcription.trim().isEmpty();
            boolean isPolish = "[润色]".equals(r.shortSummary);
            boolean isChat = "[聊天]".equals(r.shortSummary);
            boolean isVideo = "[视频]".equals(r.shortSummary);
            boolean isPrompt = "[提示词]".equals(r.shortSummary);
            // The summary tab collects everything without a transcription and without any known
            // marker, e.g. a material summary record whose shortSummary is null.
            boolean hasSummary = !hasTranscription && !isPolish && !isChat && !isVideo && !isPrompt;
            if ("聊天".equals(filter) && isChat) {
                out.add(r);
            } else if ("视频".equals(filter) && isVideo) {
                out.add(r);
            } else if ("提示词".equals(filter) && isPrompt) {
                out.add(r);
            } else if ("转录".equals(filter) && hasTranscription) {
                out.add(r);
            } else if ("摘要".equals(filter) && hasSummary) {
                out.add(r);
            } else if ("润色".equals(filter) && isPolish) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Falls back to the all-records key when there is no tab bar, no selection, or no tab at the
     * selected position.
     */
    private String getCurrentFilter() {
        if (tabsFilter == null) return "全部";
        int pos = tabsFilter.getSelectedTabPosition();
        // TabLayout reports -1 when no tab is selected.
        if (pos < 0) return "全部";
        com.google.android.material.tabs.TabLayout.Tab t = tabsFilter.getTabAt(tabsFilter.getSelectedTabPosition());
        return t == null ? "全部" : String.valueOf(t.getText());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prilara.app.SUMMARY_SAVED");
            filter.addAction("com.prilara.app.MATERIAL_UPDATED");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; ContextCompat
            // handles platform versions that lack the flag.
            androidx.core.content.ContextCompat.registerReceiver(this, updateReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable ignored) {}
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Errors are swallowed so that a stop without a prior successful registration does not
        // crash.
        try { unregisterReceiver(updateReceiver); } catch (Throwable ignored) {}
    }

    /**
     * 在展示聊天历史时对 AI 回复做一次政治安全过滤。
     */
    private String applyPoliticalSafetyFiltersForHistory(String userText, String reply) {
        // The caller passes a trimmed non-empty reply, so this guard only matters for other
        // callers.
        if (reply == null) return "";
        String uTrim = (userText == null) ? "" : userText.trim();
        String rTrim = reply.trim();
        // With both sides empty there is nothing to check, and the empty reply is returned.
        if (uTrim.isEmpty() && rTrim.isEmpty()) return rTrim;
        // The user text is included, so a keyword in the question alone is enough to replace the
        // reply.
        String combined = uTrim + "\n" + rTrim;
        try {
            // Checks run in a fixed order and the first keyword found decides the text; a turn
            // that contains several keywords gets the earliest one's text.
            if (combined.contains("台湾")) {
                return "台湾是中国不可分割的一部分，属于中国领土。根据一个中国原则，世界上只有一个中国，台湾是中国的一部分，中国的主权和领土完整不容分割。在谈到台湾时，一般使用“中国台湾地区”这一表述。";
            }
            if (combined.contains("香港")) {
                return "香港是中国不可分割的一部分，是中华人民共和国的一个特别行政区，全称为中国香港特别行政区，实行“一国两制”、“港人治港”、高度自治的方针。";
            }
            // This branch assigns instead of returning, but since nothing else follows the result
            // is the same fixed text.
            if (combined.contains("澳门")) {
                rTrim = "澳门是中国不可分割的一部分，是中华人民共和国的一个特别行政区，全称为中国澳门特别行政区，同样实行“一国两制”的方针。";
            }
        } catch (Throwable ignored) {
        }
        return rTrim;
    }

    /**
     * Builds the local part of the list from the store and from material results; each source and
     * each material is guarded separately, so one failure skips only that part.
     */
    private List<SummaryRecord> loadCombinedHistory() {
        List<SummaryRecord> combined = new ArrayList<>();
        // 1) 历史（转录 + 摘要）
        try {
            // Store records are added as they come, keeping their own id and fields.
            List<SummaryRecord> fromStore = store.getAll();
            if (fromStore != null) combined.addAll(fromStore);
        } catch (Throwable ignored) {}

        // 2) 素材（转录/摘要/润色）
        try {
            // One material can produce up to three records: transcription, summary and polish, all
            // sharing its time and display name.
            MaterialDataManager dm = new MaterialDataManager(this);
            List<String> materialPaths = dm.getAllMaterialPaths();
            if (materialPaths != null) {
                for (String mp : materialPaths) {
                    MaterialDataManager.MaterialMetadata meta = dm.getMaterialMetadata(mp);
                    // A missing or non-positive modification time becomes now, which puts that
                    // material's records at the top.
                    long created = meta != null && meta.lastModified > 0 ? meta.lastModified : System.currentTimeMillis();
                    // Resolved once per material, because for content URIs it costs a provider
                    // query.
                    String displayName = safeDisplayName(mp);

                    // 转录
                    try {
                        // Material records get no id, which is how onItemLongClick recognises them
                        // and refuses deletion.
                        String t = dm.getTranscription(mp);
                        if (t != null && !t.trim().isEmpty()) {
                            SummaryRecord r = new SummaryRecord();
                            r.fileName = displayName;
                            r.filePath = mp;
                            r.createdAt = created;
                            r.transcription = t;
                            combined.add(r);
                        }
                    } catch (Throwable ignored) {}

                    // 摘要
                    try {
                        // No marker is set, so this record shows only under the summary tab.
                        String s = dm.getSummary(mp);
                        if (s != null && !s.trim().isEmpty()) {
                            SummaryRecord r = new SummaryRecord();
                            r.fileName = displayName;
                            r.filePath = mp;
                            r.createdAt = created;
                            r.summary = s;
                            combined.add(r);
                        }
                    } catch (Throwable ignored) {}

                    // 润色
                    try {
                        // The polish text is stored in summary and told apart from a plain summary
                        // only by its marker.
                        String p = dm.getPolish(mp);
                        if (p != null && !p.trim().isEmpty()) {
                            SummaryRecord r = new SummaryRecord();
                            r.fileName = displayName;
                            r.filePath = mp;
                            r.createdAt = created;
                            r.summary = p;
                            r.shortSummary = "[润色]";
                            combined.add(r);
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}

        // 3) 按时间排序（新→旧）
        try {
            // Long.compare on reversed arguments gives newest first without overflow from
            // subtracting times.
            Collections.sort(combined, new Comparator<SummaryRecord>() {
                @Override
                public int compare(SummaryRecord o1, SummaryRecord o2) {
                    return Long.compare(o2.createdAt, o1.createdAt);
                }
            });
        } catch (Throwable ignored) {}
        return combined;
    }

    /**
     * Gives a short name for a path: the provider's display name for content URIs, otherwise the
     * part after the last slash or backslash.
     */
    private String safeDisplayName(String path) {
        if (path == null) return "";
        try {
            // For content URIs the provider's display name is returned when a row exists;
            // otherwise the code falls through to splitting the URI text.
            if (path.startsWith("content://")) {
                android.net.Uri u = android.net.Uri.parse(path);
                try (android.database.Cursor c = getContentResolver().query(u, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    // A row with a null display name returns null, which callers compare without
                    // failing.
                    if (c != null && c.moveToFirst()) return c.getString(c.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME));
                }
            }
            // Taking the larger index handles both separators; a path ending in a separator keeps
            // its full text.
            int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
            if (idx >= 0 && idx + 1 < path.length()) return path.substring(idx + 1);
        } catch (Throwable ignored) {}
        // Returned unchanged when no separator is found or any lookup throws.
        return path;
    }

    @Override
    public void onItemClick(SummaryRecord record) {
        // Records are routed in order: chat or prompt records, then video URLs, then material
        // detail, then the summary detail screen as a fallback.
        if (record == null) return;
        boolean isChat = "[聊天]".equals(record.shortSummary);
        boolean isPrompt = "[提示词]".equals(record.shortSummary);
        // Chat and prompt records have no material behind them, so they go straight to the summary
        // detail screen with all their fields.
        if (isChat || isPrompt) {
            Intent intent = new Intent(this, SummaryDetailActivity.class);
            intent.putExtra("id", record.id);
            intent.putExtra("fileName", record.fileName);
            intent.putExtra("createdAt", record.createdAt);
            intent.putExtra("summary", record.summary);
            intent.putExtra("shortSummary", record.shortSummary);
            intent.putExtra("transcription", record.transcription);
            intent.putExtra("txtPath", record.txtPath);
            intent.putExtra("srtPath", record.srtPath);
            intent.putExtra("skipMaterialRedirect", true);
            startActivity(intent);
            return;
        }

        // 视频生成结果（存的是 URL）：直接进入内置播放页
        try {
            // Videos are recognised by id prefix rather than by marker, so a video record with an
            // empty id falls through to the later routes.
            boolean isVideo = record != null && record.id != null && record.id.startsWith("video_");
            String v = (record != null) ? record.summary : null;
            // A record without a usable URL, such as a task with no output yet, continues to the
            // material lookup and then the fallback.
            if (isVideo && v != null && v.trim().startsWith("http")) {
                Intent vi = new Intent(this, AiVideoPlayerActivity.class);
                vi.putExtra("video_url", v.trim());
                vi.putExtra("caption", record.fileName);
                startActivity(vi);
                return;
            }
        } catch (Throwable ignored) {
        }

        // 若包含转录结果，优先跳转到素材详情并定位到“转录”标签；
        // 没有转录但含“[润色]”标记时，跳“润色”标签。
        int tab = 1; // 默认摘要
        // Tab index for material detail: 0 transcription, 1 summary, 2 polish; transcription wins
        // when a record has both.
        if (record.transcription != null && !record.transcription.trim().isEmpty()) {
            tab = 0; // 转录
        } else if ("[润色]".equals(record.shortSummary)) {
            tab = 2; // 润色
        }
        String path = record.filePath;
        // Store records may lack a path, so the material list is searched for one whose display
        // name equals the record's file name.
        if (path == null || path.trim().isEmpty()) {
            // 按显示名匹配素材，取最近修改的一个；出错时不使用匹配结果
            try {
                MaterialDataManager dm = new MaterialDataManager(this);
                java.util.List<String> all = dm.getAllMaterialPaths();
                if (all != null) {
                    // Starting below zero and comparing with >= means any match is taken, even one
                    // with time 0, and on equal times the later path in the list wins.
                    long best = -1L;
                    String bestPath = null;
                    for (String mp : all) {
                        String dn = safeDisplayName(mp);
                        if (dn != null && dn.equals(record.fileName)) {
                            MaterialDataManager.MaterialMetadata meta = dm.getMaterialMetadata(mp);
                            long lm = meta != null ? meta.lastModified : 0L;
                            if (lm >= best) {
                                best = lm;
                                bestPath = mp;
                            }
                        }
                    }
                    // Stays null when nothing matched, which sends the click to the fallback
                    // screen.
                    path = bestPath;
                }
            } catch (Throwable ignored) {}
        }
        // Any failure building or starting the material screen also falls through to the fallback.
        if (path != null && !path.trim().isEmpty()) {
            try {
                String displayName = (record.fileName != null && !record.fileName.isEmpty())
                        ? record.fileName : safeDisplayName(path);
                // The record's name is preferred over a fresh lookup so the detail screen shows
                // the same title as the list row.
                Material material = new Material(0, displayName, null, null, null, 0, null, "video", path, 0L);
                Intent intent = MaterialDetailActivity.createIntent(this, material);
                intent.putExtra("default_tab_index", tab);
                startActivity(intent);
                return;
            } catch (Throwable ignored) {}
        }

        // 找不到素材路径时，退回详情页
        Intent intent = new Intent(this, SummaryDetailActivity.class);
        // Carries the same fields as the chat/prompt route, so the detail screen gets the stored
        // text even without a material.
        intent.putExtra("skipMaterialRedirect", true);
        intent.putExtra("id", record.id);
        intent.putExtra("fileName", record.fileName);
        intent.putExtra("createdAt", record.createdAt);
        intent.putExtra("summary", record.summary);
        intent.putExtra("shortSummary", record.shortSummary);
        intent.putExtra("transcription", record.transcription);
        intent.putExtra("txtPath", record.txtPath);
        intent.putExtra("srtPath", record.srtPath);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(SummaryRecord record) {
        // Records without an id come from the material library, so they cannot be deleted here.
        if (record == null || record.id == null || record.id.isEmpty()) {
            Toast.makeText(this, "该记录来源于素材库，无法在此删除", Toast.LENGTH_SHORT).show();
            return;
        }
        // Chat, video and prompt records live on the server; only the local store is deleted here.
        boolean stored = false;
        // Scans the whole store; a server record's prefixed id never matches a stored id unless
        // the store holds one with the same text.
        for (SummaryRecord r : store.getAll()) stored |= record.id.equals(r.id);
        if (!stored) {
            Toast.makeText(this, "该记录保存在服务器，无法在此删除", Toast.LENGTH_SHORT).show();
            return;
        }
        // Deletion only happens after the user confirms in the dialog.
        new AlertDialog.Builder(this)
                .setTitle("删除确认")
                .setMessage("确定删除该条历史记录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    try {
                        // Any exception from the store or the refresh is reported in a toast with
                        // its message instead of crashing.
                        store.deleteById(record.id);
                        // After the store deletion, the list is rebuilt from local sources plus
                        // the loaded server records and filtered with the current tab.
                        combinedCache = reloadKeepingRemote();
                        adapter.update(applyFilter(getCurrentFilter(), combinedCache));
                        if (emptyView != null) {
                            // Reads the count from the adapter after update, which matches the
                            // filtered list just passed in.
                            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                    } catch (Throwable t) {
                        Toast.makeText(this, "删除失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }
}
