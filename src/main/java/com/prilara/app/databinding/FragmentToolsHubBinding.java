/*
 * Holds typed references to the seven card views of the fragment_tools_hub layout, whose root is a
 * NestedScrollView. Callers either inflate the layout through one of the two inflate methods or
 * pass an already inflated tree to bind. Both paths end in bind, which looks up every card by id
 * and builds an instance only when all seven are found. Every reference is final and set once in
 * the private constructor.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentToolsHubBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to this type, so binding a tree whose
   * root is another class throws a ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView toolDisk;

  @NonNull
  public final CardView toolFloat;

  @NonNull
  public final CardView toolLink;

  @NonNull
  public final CardView toolTransfer;

  @NonNull
  public final CardView toolTranslate;

  @NonNull
  public final CardView toolVideo;

  @NonNull
  public final CardView toolVideoProcess;

  private FragmentToolsHubBinding(@NonNull NestedScrollView rootView, @NonNull CardView toolDisk,
      @NonNull CardView toolFloat, @NonNull CardView toolLink, @NonNull CardView toolTransfer,
      @NonNull CardView toolTranslate, @NonNull CardView toolVideo,
      @NonNull CardView toolVideoProcess) {
    this.rootView = rootView;
    this.toolDisk = toolDisk;
    this.toolFloat = toolFloat;
    this.toolLink = toolLink;
    this.toolTransfer = toolTransfer;
    this.toolTranslate = toolTranslate;
    this.toolVideo = toolVideo;
    this.toolVideoProcess = toolVideoProcess;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolsHubBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolsHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand below. Passing parent
    // still lets the inflater build layout params for the root. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_tools_hub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolsHubBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step stores the id before the lookup, so a break leaves id on the view that failed. For
    // example, with tool_disk present but tool_float absent, id holds R.id.tool_float. If several
    // cards are missing, only the first one in this order is reported.
    missingId: {
      id = R.id.tool_disk;
      CardView toolDisk = ViewBindings.findChildViewById(rootView, id);
      if (toolDisk == null) {
        break missingId;
      }

      id = R.id.tool_float;
      CardView toolFloat = ViewBindings.findChildViewById(rootView, id);
      if (toolFloat == null) {
        break missingId;
      }

      id = R.id.tool_link;
      CardView toolLink = ViewBindings.findChildViewById(rootView, id);
      if (toolLink == null) {
        break missingId;
      }

      id = R.id.tool_transfer;
      CardView toolTransfer = ViewBindings.findChildViewById(rootView, id);
      if (toolTransfer == null) {
        break missingId;
      }

      id = R.id.tool_translate;
      CardView toolTranslate = ViewBindings.findChildViewById(rootView, id);
      if (toolTranslate == null) {
        break missingId;
      }

      id = R.id.tool_video;
      CardView toolVideo = ViewBindings.findChildViewById(rootView, id);
      if (toolVideo == null) {
        break missingId;
      }

      id = R.id.tool_video_process;
      CardView toolVideoProcess = ViewBindings.findChildViewById(rootView, id);
      if (toolVideoProcess == null) {
        break missingId;
      }

      return new FragmentToolsHubBinding((NestedScrollView) rootView, toolDisk, toolFloat, toolLink,
          toolTransfer, toolTranslate, toolVideo, toolVideoProcess);
    }
    // Turns the integer id back into its full resource name of the form package:type/entry, for
    // example one ending in id/tool_float, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
