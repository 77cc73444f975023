/*
 * Shows QuickAction items as icon-and-title rows in a RecyclerView and sends row taps to an
 * optional callback. The adapter hands its listener to each holder when the holder is created. On
 * a tap, the holder reaches back through its parent RecyclerView to this adapter's list to find
 * the item. It then calls the listener, or, when there is none, shows a toast built from the title
 * displayed in the row.
 */
package com.prilara.app.ui.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prilara.app.R;
import com.prilara.app.ui.home.models.QuickAction;

import java.util.List;

public class QuickActionAdapter extends RecyclerView.Adapter<QuickActionAdapter.ActionViewHolder> {

    /**
     * Receives the tapped action. It may be null, in which case taps fall back to a toast.
     */
    public interface OnActionClickListener { void onClick(QuickAction action); }

    private final List<QuickAction> actions;

    private final OnActionClickListener listener;

    public QuickActionAdapter(List<QuickAction> actions) {
        this(actions, null);
    }

    public QuickActionAdapter(List<QuickAction> actions, OnActionClickListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quick_action, parent, false);
        return new ActionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        QuickAction action = actions.get(position);
        holder.bind(action);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception, so no bind call indexes it.
        return actions == null ? 0 : actions.size();
    }

    /**
     * Static, so it holds no adapter reference of its own. That is why the click handler has to
     * find the adapter through the parent view.
     */
    static class ActionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgIcon;
        private final TextView textTitle;
        private final OnActionClickListener listener;

        public ActionViewHolder(View itemView, OnActionClickListener listener) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.iv_action_icon);
            textTitle = itemView.findViewById(R.id.tv_action_title);
            this.listener = listener;
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // Relies on itemView's direct parent being the RecyclerView whose adapter is this
                // QuickActionAdapter. The position indexes that adapter's actions list.
                QuickAction a = ((QuickActionAdapter)((RecyclerView) itemView.getParent()).getAdapter()).actions.get(pos);
                if (listener != null) {
                    listener.onClick(a);
                } else {
                    // The fallback uses the text already bound in the row, not the model, so the
                    // toast matches what the user sees.
                    CharSequence title = textTitle.getText();
                    Toast.makeText(itemView.getContext(), title + " 功能即将上线", Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void bind(QuickAction action) {
            imgIcon.setImageResource(action.getIconResId());
            textTitle.setText(action.getTitle());
        }
    }
}
