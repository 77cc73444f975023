/*
 * Binds the item_scene_card layout, a CardView root, to a style-tag ChipGroup, an actions
 * LinearLayout and six TextViews for the scene's camera, lighting, script, slogan, subject and
 * title. Callers get a binding by inflating through one of the inflate overloads or by calling
 * bind on an existing root. Both paths end in bind, which resolves the eight children in sequence
 * and passes them to the private constructor. No field can change after construction, so the
 * binding holds exactly the views found at bind time.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.prilara.app.R;

public final class ItemSceneCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A Material ChipGroup; the view at chip_group_style_tags must be a ChipGroup or subclass for
   * the assignment in bind to succeed.
   */
  @NonNull
  public final ChipGroup chipGroupStyleTags;

  /**
   * Exposed as a LinearLayout container; the binding gives no references to whatever children it
   * holds.
   */
  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final TextView tvSceneCamera;

  @NonNull
  public final TextView tvSceneLighting;

  @NonNull
  public final TextView tvSceneScript;

  @NonNull
  public final TextView tvSceneSlogan;

  @NonNull
  public final TextView tvSceneSubject;

  @NonNull
  public final TextView tvSceneTitle;

  private ItemSceneCardBinding(@NonNull CardView rootView, @NonNull ChipGroup chipGroupStyleTags,
      @NonNull LinearLayout layoutActions, @NonNull TextView tvSceneCamera,
      @NonNull TextView tvSceneLighting, @NonNull TextView tvSceneScript,
      @NonNull TextView tvSceneSlogan, @NonNull TextView tvSceneSubject,
      @NonNull TextView tvSceneTitle) {
    this.rootView = rootView;
    this.chipGroupStyleTags = chipGroupStyleTags;
    this.layoutActions = layoutActions;
    this.tvSceneCamera = tvSceneCamera;
    this.tvSceneLighting = tvSceneLighting;
    this.tvSceneScript = tvSceneScript;
    this.tvSceneSlogan = tvSceneSlogan;
    this.tvSceneSubject = tvSceneSubject;
    this.tvSceneTitle = tvSceneTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachment, when requested, goes through addView; parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.item_scene_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSceneCardBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its ID for the error message.
    int id;
    // Eight lookups run in order, and the first null one breaks out with id still pointing at it.
    // For a layout lacking tv_scene_lighting and tv_scene_title, the chip group, actions and
    // camera lookups succeed, the fourth breaks, and the error names tv_scene_lighting.
    missingId: {
      id = R.id.chip_group_style_tags;
      ChipGroup chipGroupStyleTags = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupStyleTags == null) {
        break missingId;
      }

      id = R.id.layout_actions;
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.tv_scene_camera;
      TextView tvSceneCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneCamera == null) {
        break missingId;
      }

      id = R.id.tv_scene_lighting;
      TextView tvSceneLighting = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneLighting == null) {
        break missingId;
      }

      id = R.id.tv_scene_script;
      TextView tvSceneScript = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneScript == null) {
        break missingId;
      }

      id = R.id.tv_scene_slogan;
      TextView tvSceneSlogan = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneSlogan == null) {
        break missingId;
      }

      id = R.id.tv_scene_subject;
      TextView tvSceneSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneSubject == null) {
        break missingId;
      }

      id = R.id.tv_scene_title;
      TextView tvSceneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneTitle == null) {
        break missingId;
      }

      // The CardView cast follows the lookups, so a wrong root type surfaces only when all eight
      // children exist.
      return new ItemSceneCardBinding((CardView) rootView, chipGroupStyleTags, layoutActions,
          tvSceneCamera, tvSceneLighting, tvSceneScript, tvSceneSlogan, tvSceneSubject,
          tvSceneTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
