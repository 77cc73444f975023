/*
 * Binds the web pay screen layout, a LinearLayout root with a back button, progress bar, title
 * text and WebView, to typed fields. inflate builds the view tree and passes its root to bind,
 * which finds the four ids in order and returns a complete binding or throws naming the first id
 * absent from the layout.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityWebPayBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView title;

    /**
     * Only the view reference is held; loading pages and configuring settings are left to the
     * caller.
     */
    @NonNull
    public final WebView webview;

    private ActivityWebPayBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull ProgressBar progress, @NonNull TextView title, @NonNull WebView webview) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.progress = progress;
        this.title = title;
        this.webview = webview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebPayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebPayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the root correct layout params while
        // still returning the root, not the parent.
        View root = inflater.inflate(R.layout.activity_web_pay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run btn_back, progress, title, webview, so the first absent id in that order is the
     * one reported.
     */
    @NonNull
    public static ActivityWebPayBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btn_back;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.webview;
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout.
            return new ActivityWebPayBinding((LinearLayout) rootView, btnBack, progress, title,
                    webview);
        }
        // Resolves the failing int id to its resource name so the exception message points at the
        // absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
