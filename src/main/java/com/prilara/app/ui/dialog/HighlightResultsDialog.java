/*
 * Shows the highlights detected in a video as a scrolling list and lets the user send them to a
 * PC. The JSON and the video path travel in the fragment arguments and are parsed once in onCreate
 * into highlightItems. That same list backs the adapter and is handed to the listener on upload.
 * The listener is taken from the parent fragment or the host activity on attach and is notified
 * when the fragment detaches.
 */
package com.prilara.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.adapter.HighlightAdapter;
import com.prilara.app.model.HighlightItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高光结果对话框
 * 显示高光检测结果列表，允许用户查看和管理高光时刻
 */
public class HighlightResultsDialog extends DialogFragment {

    private static final String TAG = "HighlightResultsDialog";
    private static final String ARG_HIGHLIGHTS_JSON = "highlights_json";
    private static final String ARG_VIDEO_PATH = "video_path";

    private String highlightsJson;
    private String videoPath;
    /**
     * Shared by reference with the adapter and the upload callback; onCreate fills it before
     * onCreateView builds the adapter.
     */
    private List<HighlightItem> highlightItems = new ArrayList<>();
    private HighlightAdapter adapter;
    private OnHighlightActionListener listener;

    /**
     * 创建对话框实例
     */
    public static HighlightResultsDialog newInstance(String highlightsJson, String videoPath) {
        // The data is passed through arguments because they survive fragment recreation, and
        // onCreate parses them again each time.
        HighlightResultsDialog dialog = new HighlightResultsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_HIGHLIGHTS_JSON, highlightsJson);
        args.putString(ARG_VIDEO_PATH, videoPath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list stays empty and videoPath stays null.
        if (getArguments() != null) {
            highlightsJson = getArguments().getString(ARG_HIGHLIGHTS_JSON);
            videoPath = getArguments().getString(ARG_VIDEO_PATH);
            parseHighlightsJson();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_highlight_results, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.highlightsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list instance that the upload button later passes on.
        adapter = new HighlightAdapter(highlightItems);
        recyclerView.setAdapter(adapter);

        // 设置点击监听
        adapter.setOnHighlightItemClickListener((item, position) -> {
            // Tapping an item only shows its time in a toast; nothing is selected or stored.
            Toast.makeText(getContext(), "选择了高光时刻: " + item.getFormattedTime(), Toast.LENGTH_SHORT).show();
        });

        Button btnUpload = view.findViewById(R.id.btnUpload);
        Button btnClose = view.findViewById(R.id.btnClose);

        // The callback fires before dismiss; without a listener the upload button only closes the
        // dialog.
        btnUpload.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUploadToPC(videoPath, highlightItems);
            }
            dismiss();
        });

        btnClose.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set here because the base class has already created and shown the dialog
        // window: full width, with the height following the content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The parent fragment is preferred over the activity; if neither implements the
            // interface, the listener stays null.
            if (getParentFragment() instanceof OnHighlightActionListener) {
                listener = (OnHighlightActionListener) getParentFragment();
            } else if (context instanceof OnHighlightActionListener) {
                listener = (OnHighlightActionListener) context;
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "宿主必须实现OnHighlightActionListener接口");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Fires on every detach, whether the dialog closed through upload, close, back or the host
        // being torn down, so onDialogDismissed also follows onUploadToPC.
        if (listener != null) {
            listener.onDialogDismissed();
        }
        listener = null;
    }

    /**
     * 解析高光JSON数据
     */
    private void parseHighlightsJson() {
        try {
            // Expects an object such as {"highlights":[{"time":12,"score":0.85,"label":"x"}]},
            // which yields one item with time 12, score 0.85f and label "x"; each entry needs all
            // three keys.
            JSONObject jsonObject = new JSONObject(highlightsJson);
            JSONArray highlightsArray = jsonObject.getJSONArray("highlights");
            
            // The list is cleared only after the array is found, so a malformed root leaves it
            // unchanged; a bad entry stops the loop, is logged, and keeps the items added before
            // it.
            highlightItems.clear();
            for (int i = 0; i < highlightsArray.length(); i++) {
                JSONObject highlight = highlightsArray.getJSONObject(i);
                int time = highlight.getInt("time");
                float score = (float) highlight.getDouble("score");
                String label = highlight.getString("label");
                
                highlightItems.add(new HighlightItem(time, score, label));
            }
        } catch (JSONException e) {
            Log.e(TAG, "解析高光JSON失败: " + e.getMessage());
        }
    }

    /**
     * 高光操作监听器
     */
    public interface OnHighlightActionListener {
        /**
         * 上传到PC端
         * @param videoPath 视频路径
         * @param highlights 高光时刻列表
         */
        void onUploadToPC(String videoPath, List<HighlightItem> highlights);
        
        /**
         * 对话框被关闭
         */
        void onDialogDismissed();
    }
}
