package com.prilara.app.ui.remoteplay;

import android.view.View;

/**
 * Click listener holding the activity, a string, an int and four booleans. On click it passes
 * them, plus the clicked view, to the activity's shortcut-grid handler.
 */
public final class ShortcutClickListener implements View.OnClickListener {
    public final RemotePlayActivity activity;
    public final String label;
    public final int vk;
    public final boolean ctrl;
    public final boolean alt;
    public final boolean shift;
    public final boolean win;

    public ShortcutClickListener(RemotePlayActivity activity, String label, int vk, boolean ctrl, boolean alt, boolean shift, boolean win) {
        this.activity = activity;
        this.label = label;
        this.vk = vk;
        this.ctrl = ctrl;
        this.alt = alt;
        this.shift = shift;
        this.win = win;
    }

    /**
     * Values go to the handler in capture order, label through win, with the view last.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onShortcutClicked(this.label, this.vk, this.ctrl, this.alt, this.shift, this.win, view);
    }
}
