/*
 * Shows a material's transcription and summary in a two-tab dialog with copy and close buttons.
 * newInstance packs the title and both texts into the fragment arguments, so they survive fragment
 * recreation. onCreateDialog reads them back and fills in placeholders for null values. It then
 * shows one of two scroll views to match the selected tab. The copy button picks its text from
 * which scroll view is visible, not from the tab, so the listener must keep the two in step.
 */
package com.prilara.app.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.prilara.app.R;
import com.prilara.app.ui.library.models.Material;

public class TextResultsDialog extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_TRANSCRIPTION = "arg_transcription";
    private static final String ARG_SUMMARY = "arg_summary";

    public static TextResultsDialog newInstance(Material material, String transcription, String summary) {
        TextResultsDialog dialog = new TextResultsDialog();
        Bundle args = new Bundle();
        // A null material or null title is stored as an empty string, so the heading shows just
        // the "处理结果: " prefix.
        args.putString(ARG_TITLE, material != null && material.getTitle() != null ? material.getTitle() : "");
        // Null texts are stored as they are; onCreateDialog replaces null with placeholder text.
        args.putString(ARG_TRANSCRIPTION, transcription);
        args.putString(ARG_SUMMARY, summary);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The framework recreates fragments through this empty constructor and restores the arguments,
     * which is why the data travels in the Bundle.
     */
    public TextResultsDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // The title bar is removed because the layout has its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text_results, null, false);
        dialog.setContentView(view);

        // Retrieve args
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE, "") : "";
        // Without arguments both texts stay null and show their placeholders.
        String transcription = getArguments() != null ? getArguments().getString(ARG_TRANSCRIPTION) : null;
        String summary = getArguments() != null ? getArguments().getString(ARG_SUMMARY) : null;

        // Views
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ScrollView scrollTranscription = view.findViewById(R.id.scroll_transcription);
        ScrollView scrollSummary = view.findViewById(R.id.scroll_summary);
        TextView tvTranscription = view.findViewById(R.id.tv_transcription);
        TextView tvSummary = view.findViewById(R.id.tv_summary);
        MaterialButton btnCopy = view.findViewById(R.id.btn_copy);
        MaterialButton btnClose = view.findViewById(R.id.btn_close);

        tvTitle.setText("处理结果: " + title);
        // The placeholder is used only for null; an empty string shows as blank.
        tvTranscription.setText(transcription != null ? transcription : "暂无转录内容");
        tvSummary.setText(summary != null ? summary : "暂无摘要内容");

        // 构建 Tabs
        TabLayout.Tab tabTrans = tabLayout.newTab().setText("转录");
        TabLayout.Tab tabSum = tabLayout.newTab().setText("摘要");
        // The transcription tab is position 0 and the summary tab is position 1; the selection
        // listener depends on this order.
        tabLayout.addTab(tabTrans, true);
        tabLayout.addTab(tabSum);

        // Whitespace-only text counts as absent. For example, a transcription of "  " with a
        // summary of "abc" gives hasTranscription false and hasSummary true, so the summary tab
        // opens first.
        boolean hasTranscription = transcription != null && transcription.trim().length() > 0;
        boolean hasSummary = summary != null && summary.trim().length() > 0;
        boolean initSelectSummary = hasSummary && !hasTranscription;
        // Visibility is set by hand here because the listener is attached only later, so this
        // selectTab call does not fire it.
        if (initSelectSummary) {
            tabLayout.selectTab(tabSum);
            scrollTranscription.setVisibility(View.GONE);
            scrollSummary.setVisibility(View.VISIBLE);
        } else {
            scrollTranscription.setVisibility(View.VISIBLE);
            scrollSummary.setVisibility(View.GONE);
        }

        // 切换
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the transcription; any other position shows the summary.
                if (tab.getPosition() == 0) {
                    scrollTranscription.setVisibility(View.VISIBLE);
                    scrollSummary.setVisibility(View.GONE);
                } else {
                    scrollTranscription.setVisibility(View.GONE);
                    scrollSummary.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 复制按钮
        btnCopy.setOnClickListener(v -> {
            // The visible scroll view decides what to copy. When a placeholder is showing, that
            // placeholder text is what goes to the clipboard.
            boolean showingTranscription = scrollTranscription.getVisibility() == View.VISIBLE;
            String text = (showingTranscription ? tvTranscription.getText() : tvSummary.getText()).toString();
            // The clip label matches the name of the tab being shown.
            copyToClipboard(requireContext(), (showingTranscription ? "转录" : "摘要"), text);
        });

        // 关闭
        btnClose.setOnClickListener(v -> dismiss());

        return dialog;
    }

    private void copyToClipboard(Context ctx, String label, String content) {
        // Null content is ignored; the caller here always passes a String built with toString.
        if (content == null) return;
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case nothing is copied.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, content));
        }
    }
}
