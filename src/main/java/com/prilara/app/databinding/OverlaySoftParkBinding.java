/*
 * Binds an overlay with a FrameLayout root holding a subtitle text, a resume Button and a home
 * control typed as TextView, and also exposes the root itself as softParkRoot. inflate builds the
 * layout, and bind collects the children, throwing NullPointerException naming the first missing
 * id. The root is available both through getRoot and through the softParkRoot field.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Binding class for {@link View} <code>overlay_soft_park.xml</code>.<br><br>
 * <p>Soft park overlay with a subtitle, a resume button and a home button.
 *
 * @see View
 */
public final class OverlaySoftParkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed TextView, so bind accepts any TextView at btn_soft_park_home, not only a Button.
   */
  @NonNull
  public final TextView btnSoftParkHome;

  @NonNull
  public final Button btnSoftParkResume;

  /**
   * Same view as rootView, assigned from the root in bind rather than looked up.
   */
  @NonNull
  public final FrameLayout softParkRoot;

  @NonNull
  public final TextView softParkSubtitle;

  private OverlaySoftParkBinding(@NonNull FrameLayout rootView, @NonNull TextView btnSoftParkHome,
      @NonNull Button btnSoftParkResume, @NonNull FrameLayout softParkRoot,
      @NonNull TextView softParkSubtitle) {
    this.rootView = rootView;
    this.btnSoftParkHome = btnSoftParkHome;
    this.btnSoftParkResume = btnSoftParkResume;
    this.softParkRoot = softParkRoot;
    this.softParkSubtitle = softParkSubtitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlaySoftParkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlaySoftParkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the FrameLayout as the inflater's return value. attachToParent true
    // then attaches it with addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.overlay_soft_park, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlaySoftParkBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_soft_park_home;
      TextView btnSoftParkHome = ViewBindings.findChildViewById(rootView, id);
      if (btnSoftParkHome == null) {
        break missingId;
      }

      id = R.id.btn_soft_park_resume;
      Button btnSoftParkResume = ViewBindings.findChildViewById(rootView, id);
      if (btnSoftParkResume == null) {
        break missingId;
      }

      // Taken between the two lookups without a check, since it is the root itself. id still holds
      // R.id.btn_soft_park_resume here, and a root that is not a FrameLayout throws
      // ClassCastException at this cast.
      FrameLayout softParkRoot = (FrameLayout) rootView;

      id = R.id.soft_park_subtitle;
      TextView softParkSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (softParkSubtitle == null) {
        break missingId;
      }

      return new OverlaySoftParkBinding((FrameLayout) rootView, btnSoftParkHome,
          btnSoftParkResume, softParkRoot, softParkSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
