/*
 * Binds the fragment_library_list layout: a FrameLayout root with one required TextView,
 * text_placeholder. The inflate overloads inflate the layout detached, optionally add it to
 * parent, and pass the root to bind. bind throws a NullPointerException naming the id if that
 * child is missing.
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

public final class FragmentLibraryListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textPlaceholder;

  private FragmentLibraryListBinding(@NonNull FrameLayout rootView,
      @NonNull TextView textPlaceholder) {
    this.rootView = rootView;
    this.textPlaceholder = textPlaceholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply layout params while inflate still
    // returns the root that bind needs; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_library_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryListBinding bind(@NonNull View rootView) {
    int id = R.id.text_placeholder;
    TextView textPlaceholder = ViewBindings.findChildViewById(rootView, id);
    if (textPlaceholder == null) {
      // The message carries the full resource name, ending in ":id/text_placeholder".
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // A root other than a FrameLayout fails here with ClassCastException.
    return new FragmentLibraryListBinding((FrameLayout) rootView, textPlaceholder);
  }
}
