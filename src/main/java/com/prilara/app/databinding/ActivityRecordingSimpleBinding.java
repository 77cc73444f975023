/*
 * Gives typed references to the four Buttons of R.layout.activity_recording_simple. inflate builds
 * the tree and passes the root to bind, which looks up each Button by ID in a fixed order and
 * throws with the first missing ID's name, so every instance holds four non-null Buttons and a
 * LinearLayout root.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class ActivityRecordingSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAudioTranscribe;

  @NonNull
  public final Button btnRecordHighlight;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final Button btnVideoTranscribe;

  /**
   * Only bind calls this, after all four lookups succeed.
   */
  private ActivityRecordingSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAudioTranscribe, @NonNull Button btnRecordHighlight,
      @NonNull Button btnStop, @NonNull Button btnVideoTranscribe) {
    this.rootView = rootView;
    this.btnAudioTranscribe = btnAudioTranscribe;
    this.btnRecordHighlight = btnRecordHighlight;
    this.btnStop = btnStop;
    this.btnVideoTranscribe = btnVideoTranscribe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast and stored.
    return rootView;
  }

  @NonNull
  public static ActivityRecordingSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so no layout params come from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attaching is left to the addView below, which requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recording_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordingSimpleBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and reaches the throw; id then holds the ID
    // whose lookup returned null, e.g. R.id.btn_stop when the first two Buttons exist but that one
    // does not.
    missingId: {
      id = R.id.btn_audio_transcribe;
      Button btnAudioTranscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTranscribe == null) {
        break missingId;
      }

      id = R.id.btn_record_highlight;
      Button btnRecordHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordHighlight == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_video_transcribe;
      Button btnVideoTranscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoTranscribe == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ActivityRecordingSimpleBinding((LinearLayout) rootView, btnAudioTranscribe,
          btnRecordHighlight, btnStop, btnVideoTranscribe);
    }
    // The resource name, in package:type/entry form, makes the exception message name the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
