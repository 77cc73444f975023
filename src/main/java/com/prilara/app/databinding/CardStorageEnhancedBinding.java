/*
 * Binds the card_storage_enhanced layout, whose root is a MaterialCardView, to fourteen typed
 * child views: two buttons, one untyped View, two LinearLayouts, a ProgressBar and eight
 * TextViews. The two inflate overloads both inflate the layout and pass its root to bind. bind
 * checks every required id in alphabetical field order and constructs the binding only if all are
 * present. Otherwise it throws a NullPointerException carrying the resource name of the first
 * absent id.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.prilara.app.R;

public final class CardStorageEnhancedBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView, so getRoot returns the Material card type and bind's final cast
   * requires the root to be one.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnCleanup;

  @NonNull
  public final MaterialButton btnSyncToPc;

  /**
   * Declared as plain View, so any widget under indicator_pc_connected satisfies bind; only its
   * presence is required.
   */
  @NonNull
  public final View indicatorPcConnected;

  @NonNull
  public final LinearLayout layoutPcStorage;

  @NonNull
  public final LinearLayout layoutStorageWarning;

  /**
   * bind casts the view found under progress_storage to ProgressBar, so a different widget there
   * fails with ClassCastException, not with the missing-id exception.
   */
  @NonNull
  public final ProgressBar progressStorage;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvOtherSize;

  @NonNull
  public final TextView tvPcStorage;

  @NonNull
  public final TextView tvStoragePercentage;

  @NonNull
  public final TextView tvStorageStatus;

  @NonNull
  public final TextView tvStorageUsage;

  @NonNull
  public final TextView tvStorageWarning;

  @NonNull
  public final TextView tvVideoSize;

  private CardStorageEnhancedBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnCleanup, @NonNull MaterialButton btnSyncToPc,
      @NonNull View indicatorPcConnected, @NonNull LinearLayout layoutPcStorage,
      @NonNull LinearLayout layoutStorageWarning, @NonNull ProgressBar progressStorage,
      @NonNull TextView tvCacheSize, @NonNull TextView tvOtherSize, @NonNull TextView tvPcStorage,
      @NonNull TextView tvStoragePercentage, @NonNull TextView tvStorageStatus,
      @NonNull TextView tvStorageUsage, @NonNull TextView tvStorageWarning,
      @NonNull TextView tvVideoSize) {
    this.rootView = rootView;
    this.btnCleanup = btnCleanup;
    this.btnSyncToPc = btnSyncToPc;
    this.indicatorPcConnected = indicatorPcConnected;
    this.layoutPcStorage = layoutPcStorage;
    this.layoutStorageWarning = layoutStorageWarning;
    this.progressStorage = progressStorage;
    this.tvCacheSize = tvCacheSize;
    this.tvOtherSize = tvOtherSize;
    this.tvPcStorage = tvPcStorage;
    this.tvStoragePercentage = tvStoragePercentage;
    this.tvStorageStatus = tvStorageStatus;
    this.tvStorageUsage = tvStorageUsage;
    this.tvStorageWarning = tvStorageWarning;
    this.tvVideoSize = tvVideoSize;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment, so the inflater cannot turn the root's layout_
   * attributes into layout params.
   */
  @NonNull
  public static CardStorageEnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardStorageEnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching yields the card itself as root, with layout
    // params fitted to the parent's type.
    View root = inflater.inflate(R.layout.card_storage_enhanced, parent, false);
    // A true attachToParent with a null parent fails here, because addView is called on the parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardStorageEnhancedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each check that finds null breaks out with id still set. For example, if btn_cleanup and
    // btn_sync_to_pc are found but indicator_pc_connected is not, the third check exits with id
    // equal to R.id.indicator_pc_connected, and that is the id the exception names.
    missingId: {
      id = R.id.btn_cleanup;
      MaterialButton btnCleanup = ViewBindings.findChildViewById(rootView, id);
      if (btnCleanup == null) {
        break missingId;
      }

      id = R.id.btn_sync_to_pc;
      MaterialButton btnSyncToPc = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncToPc == null) {
        break missingId;
      }

      id = R.id.indicator_pc_connected;
      // Because the target type is View, the cast on this assignment cannot fail; only a missing
      // id stops binding here.
      View indicatorPcConnected = ViewBindings.findChildViewById(rootView, id);
      if (indicatorPcConnected == null) {
        break missingId;
      }

      id = R.id.layout_pc_storage;
      LinearLayout layoutPcStorage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPcStorage == null) {
        break missingId;
      }

      id = R.id.layout_storage_warning;
      LinearLayout layoutStorageWarning = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorageWarning == null) {
        break missingId;
      }

      id = R.id.progress_storage;
      ProgressBar progressStorage = ViewBindings.findChildViewById(rootView, id);
      if (progressStorage == null) {
        break missingId;
      }

      id = R.id.tv_cache_size;
      TextView tvCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = R.id.tv_other_size;
      TextView tvOtherSize = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherSize == null) {
        break missingId;
      }

      id = R.id.tv_pc_storage;
      TextView tvPcStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvPcStorage == null) {
        break missingId;
      }

      id = R.id.tv_storage_percentage;
      TextView tvStoragePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvStoragePercentage == null) {
        break missingId;
      }

      id = R.id.tv_storage_status;
      TextView tvStorageStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageStatus == null) {
        break missingId;
      }

      id = R.id.tv_storage_usage;
      TextView tvStorageUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageUsage == null) {
        break missingId;
      }

      id = R.id.tv_storage_warning;
      TextView tvStorageWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageWarning == null) {
        break missingId;
      }

      // Last of the alphabetical checks; getting past it means all fourteen views exist.
      id = R.id.tv_video_size;
      TextView tvVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoSize == null) {
        break missingId;
      }

      // The MaterialCardView cast comes only after all lookups, so a wrong root type is reported
      // only once every id is known to be present.
      return new CardStorageEnhancedBinding((MaterialCardView) rootView, btnCleanup, btnSyncToPc,
          indicatorPcConnected, layoutPcStorage, layoutStorageWarning, progressStorage,
          tvCacheSize, tvOtherSize, tvPcStorage, tvStoragePercentage, tvStorageStatus,
          tvStorageUsage, tvStorageWarning, tvVideoSize);
    }
    // Converts the failing id to its package:type/entry resource name so the message identifies
    // the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
