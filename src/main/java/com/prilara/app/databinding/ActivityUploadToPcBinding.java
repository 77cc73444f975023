/*
 * Binds the upload-to-PC screen layout, a FrameLayout root with a cancel text, a progress bar and
 * three text views, to typed fields. inflate builds the view tree and passes its root to bind,
 * which finds each of the five ids in turn and either returns a complete binding or throws naming
 * the first absent id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityUploadToPcBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * A TextView rather than a Button, so any click handling must be set on this view by the
     * caller.
     */
    @NonNull
    public final TextView btnUploadCancel;

    @NonNull
    public final ProgressBar progressUpload;

    @NonNull
    public final TextView textUploadFile;

    @NonNull
    public final TextView textUploadStatus;

    @NonNull
    public final TextView textUploadTitle;

    /**
     * Reached only from bind once all five views were found, so each field is non-null.
     */
    private ActivityUploadToPcBinding(@NonNull FrameLayout rootView, @NonNull TextView btnUploadCancel, @NonNull ProgressBar progressUpload, @NonNull TextView textUploadFile, @NonNull TextView textUploadStatus, @NonNull TextView textUploadTitle) {
        this.rootView = rootView;
        this.btnUploadCancel = btnUploadCancel;
        this.progressUpload = progressUpload;
        this.textUploadFile = textUploadFile;
        this.textUploadStatus = textUploadStatus;
        this.textUploadTitle = textUploadTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUploadToPcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUploadToPcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes this return the layout root, which bind needs,
        // while the parent still shapes its layout params.
        View root = inflater.inflate(R.layout.activity_upload_to_pc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is cancel, progress, file, status, title; the first null in that order decides
     * the reported id.
     */
    @NonNull
    public static ActivityUploadToPcBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btn_upload_cancel;
            TextView btnUploadCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnUploadCancel == null) {
                break missingId;
            }

            id = R.id.progress_upload;
            ProgressBar progressUpload = ViewBindings.findChildViewById(rootView, id);
            if (progressUpload == null) {
                break missingId;
            }

            id = R.id.text_upload_file;
            TextView textUploadFile = ViewBindings.findChildViewById(rootView, id);
            if (textUploadFile == null) {
                break missingId;
            }

            id = R.id.text_upload_status;
            TextView textUploadStatus = ViewBindings.findChildViewById(rootView, id);
            if (textUploadStatus == null) {
                break missingId;
            }

            id = R.id.text_upload_title;
            TextView textUploadTitle = ViewBindings.findChildViewById(rootView, id);
            if (textUploadTitle == null) {
                break missingId;
            }

            // The cast assumes the layout root is a FrameLayout and throws ClassCastException
            // otherwise.
            return new ActivityUploadToPcBinding((FrameLayout) rootView, btnUploadCancel,
                    progressUpload, textUploadFile, textUploadStatus, textUploadTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName turns the int id into its package:type/entry name before it is appended
        // to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
