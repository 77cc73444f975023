/*
 * Binds a list of Feature objects to feature-card rows in a RecyclerView, showing each feature's
 * icon and name. A tap on the card, or on its start button when the layout has one, shows a short
 * toast that begins with the feature's name. The click looks up the feature by the holder's
 * current adapter position in the same list that binding reads. So the list must stay in step with
 * what the adapter has been told about.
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
import com.prilara.app.ui.home.models.Feature;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up on the next
     * bind or click.
     */
    private List<Feature> features;

    public FeatureAdapter(List<Feature> features) {
        this.features = features;
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feature_card, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        Feature feature = features.get(position);
        holder.bind(feature);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFeature;
        private TextView textFeatureName;
        private View btnStart;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            imgFeature = itemView.findViewById(R.id.iv_feature_icon);
            textFeatureName = itemView.findViewById(R.id.tv_feature_title);
            btnStart = itemView.findViewById(R.id.btn_start);
            // One handler serves both the card and the button, so both taps give the same toast.
            View.OnClickListener handler = v -> {
                int position = getAdapterPosition();
                // NO_POSITION means the row no longer maps to an item, for example while it is
                // being removed. Such taps are dropped rather than indexing the list.
                if (position != RecyclerView.NO_POSITION) {
                    Feature feature = features.get(position);
                    Toast.makeText(itemView.getContext(), feature.getName() + "功能即将上线", Toast.LENGTH_SHORT).show();
                }
            };
            itemView.setOnClickListener(handler);
            // The start button is optional in the layout. When the lookup finds none, only the
            // whole card is clickable.
            if (btnStart != null) {
                btnStart.setOnClickListener(handler);
            }
        }

        public void bind(Feature feature) {
            imgFeature.setImageResource(feature.getIconResId());
            textFeatureName.setText(feature.getName());
        }
    }
}
