/*
 * Binds the fragment_ideas layout, whose FrameLayout root holds one required TextView with id
 * tv_ideas. The inflate overloads build the tree and pass its root to bind. bind looks up that one
 * child and throws a NullPointerException naming it if it is absent.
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

public final class FragmentIdeasBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvIdeas;

  private FragmentIdeasBinding(@NonNull FrameLayout rootView, @NonNull TextView tvIdeas) {
    this.rootView = rootView;
    this.tvIdeas = tvIdeas;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIdeasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIdeasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so inflate returns the FrameLayout root, not parent; attaching happens by
    // hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ideas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIdeasBinding bind(@NonNull View rootView) {
    int id = R.id.tv_ideas;
    TextView tvIdeas = ViewBindings.findChildViewById(rootView, id);
    if (tvIdeas == null) {
      // getResourceName gives the full name ending in ":id/tv_ideas", so the message identifies
      // the missing view.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Fails with ClassCastException if the root is not a FrameLayout.
    return new FragmentIdeasBinding((FrameLayout) rootView, tvIdeas);
  }
}
