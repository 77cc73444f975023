package com.prilara.app.ui.remoteplay;

import android.view.View;

/**
 * Click listener holding the activity, a string, an int and four booleans. On click it passes
 * them, plus the clicked view, to the activity's shortcut-grid handler.
 */
public final /* synthetic */ class RemotePlayActivity$$ExternalSyntheticLambda108 implements View.OnClickListener {
    public final /* synthetic */ RemotePlayActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ boolean f$3;
    public final /* synthetic */ boolean f$4;
    public final /* synthetic */ boolean f$5;
    public final /* synthetic */ boolean f$6;

    public /* synthetic */ RemotePlayActivity$$ExternalSyntheticLambda108(RemotePlayActivity remotePlayActivity, String str, int i, boolean z, boolean z2, boolean z3, boolean z4) {
        this.f$0 = remotePlayActivity;
        this.f$1 = str;
        this.f$2 = i;
        this.f$3 = z;
        this.f$4 = z2;
        this.f$5 = z3;
        this.f$6 = z4;
    }

    /**
     * Values go to the handler in capture order, f$1 through f$6, with the view last.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.f$0._lambda$populateShortcutsGrid$23$com_prilara_app_ui_remoteplay_RemotePlayActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
