/*
 * Gives typed access to the single required view of the fragment_analysis layout, a TextView under
 * a FrameLayout root. The inflate overloads build the tree and pass its root to bind, which looks
 * up tv_analysis, throws if it is absent, and otherwise wraps the root and text view in a binding
 * whose fields never change.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentAnalysisBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvAnalysis;

    private FragmentAnalysisBinding(@NonNull FrameLayout rootView, @NonNull TextView tvAnalysis) {
        this.rootView = rootView;
        this.tvAnalysis = tvAnalysis;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAnalysisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_analysis, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAnalysisBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // With only one lookup, a break can only mean tv_analysis was not found, so the message
        // below always names that id.
        missingId: {
            id = R.id.tv_analysis;
            TextView tvAnalysis = ViewBindings.findChildViewById(rootView, id);
            if (tvAnalysis == null) {
                break missingId;
            }

            // The root must be a FrameLayout; any other root type fails this cast even after the
            // lookup succeeds.
            return new FragmentAnalysisBinding((FrameLayout) rootView, tvAnalysis);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
