/*
 * Builds the task-list cards for a RecyclerView in code, with no XML layout. setItems replaces the
 * adapter's own list and asks for a full rebind. onCreateViewHolder makes only an empty padded
 * card shell, and onBindViewHolder refills that shell from the TaskItem at that position. Tapping
 * a card passes the bound TaskItem to the listener given to the constructor. All sizes go through
 * dp(), which scales by the screen density.
 */
package com.prilara.app.ui.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    /**
     * Receives the exact TaskItem that was bound to the card the user tapped.
     */
    public interface OnTaskClickListener { void onTaskClick(TaskItem task); }

    /**
     * The adapter owns this list. setItems copies the references into it, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    private final List<TaskItem> items = new ArrayList<>();
    private final Context context;
    /**
     * May be null; the click handler checks it each time a card is tapped.
     */
    private OnTaskClickListener listener;

    public TaskAdapter(Context context, OnTaskClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is treated as empty. notifyDataSetChanged rebinds every visible row, because no
     * per-item change is worked out.
     */
    public void setItems(List<TaskItem> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Children are not added here, because bindCard rebuilds them on each bind.
        LinearLayout card = buildCardView();
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TaskItem task = items.get(position);
        bindCard(holder.card, task);
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * The 8dp bottom margin spaces the rows apart. Clickable and focusable let the card take taps
     * and focus.
     */
    private LinearLayout buildCardView() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        int pad = dp(16);
        card.setPadding(pad, pad, pad, pad);
        card.setClickable(true);
        card.setFocusable(true);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, 0, 0, dp(8));
        card.setLayoutParams(lp);

        return card;
    }

    private void bindCard(LinearLayout card, TaskItem task) {
        // Holders are recycled, so without this the rows from the previously bound task would pile
        // up under the new ones.
        card.removeAllViews();

        // Header row: title + status badge
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(task.title != null ? task.title : "未命名");
        tvTitle.setTextColor(context.getResources().getColor(R.color.v7_text));
        tvTitle.setTextSize(15);
        tvTitle.setTypeface(tvTitle.getTypeface(), android.graphics.Typeface.BOLD);
        // Width 0 with weight 1 gives the title all the width the badge does not use, which keeps
        // the badge at the right edge.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tvTitle.setLayoutParams(lpTitle);

        TextView tvStatus = new TextView(context);
        tvStatus.setText(task.statusLabel());
        tvStatus.setTextColor(context.getResources().getColor(task.statusColor()));
        tvStatus.setTextSize(11);
        tvStatus.setPadding(dp(8), dp(3), dp(8), dp(3));
        // Open tasks get the bg_badge_free background; every other status gets bg_input.
        tvStatus.setBackgroundResource(task.isOpen() ? R.drawable.bg_badge_free : R.drawable.bg_input);
        tvStatus.setGravity(Gravity.CENTER);

        header.addView(tvTitle);
        header.addView(tvStatus);

        // Middle: budget, bids and date
        LinearLayout meta = new LinearLayout(context);
        meta.setOrientation(LinearLayout.HORIZONTAL);
        meta.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lpMeta = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lpMeta.setMargins(0, dp(8), 0, 0);
        meta.setLayoutParams(lpMeta);

        TextView tvBudget = new TextView(context);
        // A budget of 0 or less shows fixed placeholder text after the currency sign; for example
        // 120.0 shows "¥120" and 99.5 shows "¥99.50".
        tvBudget.setText("¥" + (task.budgetYuan > 0 ? formatPrice(task.budgetYuan) : "待定"));
        tvBudget.setTextColor(context.getResources().getColor(R.color.v7_warn));
        tvBudget.setTextSize(13);
        tvBudget.setTypeface(tvBudget.getTypeface(), android.graphics.Typeface.BOLD);

        TextView tvBids = new TextView(context);
        tvBids.setText(task.bidCount + " 投标");
        tvBids.setTextColor(context.getResources().getColor(R.color.v7_text3));
        tvBids.setTextSize(12);
        tvBids.setPadding(dp(10), 0, dp(10), 0);

        TextView tvDate = new TextView(context);
        // Keeps at most the first 10 characters. Shorter strings are shown whole, and a null value
        // shows empty text.
        tvDate.setText(task.createdAt != null
                ? task.createdAt.substring(0, Math.min(10, task.createdAt.length())) : "");
        tvDate.setTextColor(context.getResources().getColor(R.color.v7_text3));
        tvDate.setTextSize(11);

        // Spacer
        View spacer = new View(context);
        // Added last with weight 1, it soaks up the leftover width so the three texts stay packed
        // at the left.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));

        meta.addView(tvBudget);
        meta.addView(tvBids);
        meta.addView(tvDate);
        meta.addView(spacer);

        // Description (optional, truncated)
        if (task.description != null && !task.description.isEmpty()) {
            TextView tvDesc = new TextView(context);
            tvDesc.setText(task.description);
            tvDesc.setTextColor(context.getResources().getColor(R.color.v7_text2));
            tvDesc.setTextSize(12);
            tvDesc.setMaxLines(1);
            tvDesc.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lpDesc.setMargins(0, dp(6), 0, 0);
            tvDesc.setLayoutParams(lpDesc);
            
            card.addView(header);
            card.addView(meta);
            card.addView(tvDesc);
        } else {
            card.addView(header);
            card.addView(meta);
        }

        // The lambda captures this bind's task, so each rebind replaces the card's listener with
        // one for the new item.
        card.setOnClickListener(v -> {
            if (listener != null) listener.onTaskClick(task);
        });
    }

    /**
     * The long cast drops the fraction, and the equality test checks whether any fraction was
     * lost: 12.0 gives "12" and 12.5 gives "12.50". The default locale may use a comma as the
     * decimal separator.
     */
    private String formatPrice(double yuan) {
        // Show decimal only if there's a remainder
        long whole = (long) yuan;
        if (yuan == whole) return String.valueOf(whole);
        return String.format(Locale.getDefault(), "%.2f", yuan);
    }

    /**
     * Truncates toward zero. At density 2.75, dp(16) is 44 and dp(3) is 8 (8.25 truncated).
     */
    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Stores the card typed as a LinearLayout, so bindCard can use it without a cast.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout card;
        ViewHolder(@NonNull LinearLayout itemView) {
            super(itemView);
            this.card = itemView;
        }
    }
}
