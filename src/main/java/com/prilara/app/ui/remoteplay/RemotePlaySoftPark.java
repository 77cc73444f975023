/*
 * Holds at most one parked remote play activity, with its session id, in a static AtomicReference
 * so the same activity can be reused when that session is reopened. markParked replaces any
 * earlier entry. The other methods match the session id and check that the activity still exists
 * and is not finishing. The activity is held through a WeakReference, so an activity that has been
 * garbage-collected counts as gone. resumeIfAlive and discardAlive both remove the entry, so each
 * parked activity is resumed or discarded at most once.
 */
package com.prilara.app.ui.remoteplay;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 远程游玩软后台：记录被挂起的活动，再次进入同一会话时在内存中恢复 UI，不销毁。
 * 仅保留一条活动条目；新标记会替换旧条目。
 */
public final class RemotePlaySoftPark {

    private static final AtomicReference<Entry> ACTIVE = new AtomicReference<>();

    private RemotePlaySoftPark() {}

    static final class Entry {
        /**
         * Weak so this holder does not keep a dead activity in memory.
         */
        final WeakReference<RemotePlayActivity> activityRef;
        final String sessionId;
        final long parkedAtMs;

        Entry(RemotePlayActivity activity, String sessionId) {
            this.activityRef = new WeakReference<>(activity);
            this.sessionId = sessionId;
            this.parkedAtMs = System.currentTimeMillis();
        }
    }

    public static void markParked(RemotePlayActivity activity, String sessionId) {
        // Invalid input leaves the current entry in place instead of clearing it.
        if (activity == null || sessionId == null || sessionId.isEmpty()) return;
        ACTIVE.set(new Entry(activity, sessionId));
    }

    public static void clear() {
        ACTIVE.set(null);
    }

    /**
     * 若存在与 sessionId 一致的软后台活动，调用其恢复回调并返回 true（调用方勿再 startActivity）。
     */
    public static boolean resumeIfAlive(String sessionId) {
        Entry e = ACTIVE.get();
        if (e == null || sessionId == null || !sessionId.equals(e.sessionId)) {
            return false;
        }
        RemotePlayActivity activity = e.activityRef.get();
        // A stale entry is cleared here, so later lookups fail at the first check.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            ACTIVE.set(null);
            return false;
        }
        // The callback runs on the caller's thread, and only afterwards is the entry cleared.
        activity.onSoftParkResumeFromHolder();
        ACTIVE.set(null);
        return true;
    }

    public static String parkedSessionId() {
        Entry e = ACTIVE.get();
        return e != null ? e.sessionId : null;
    }

    /**
     * Same checks as resumeIfAlive, but nothing is called or cleared.
     */
    public static boolean isSoftParkAlive(String sessionId) {
        Entry e = ACTIVE.get();
        if (e == null || sessionId == null || !sessionId.equals(e.sessionId)) {
            return false;
        }
        RemotePlayActivity activity = e.activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 丢弃与 sessionId 一致的软后台条目（sessionId 为 null 时不限会话），并在 UI 线程结束其活动。
     */
    public static void discardAlive(String sessionId) {
        Entry e = ACTIVE.get();
        if (e == null) {
            return;
        }
        if (sessionId != null && !sessionId.equals(e.sessionId)) {
            return;
        }
        // Clears only the entry read above; if another call replaced it in the meantime, this
        // discard does nothing and the newer entry survives.
        if (!ACTIVE.compareAndSet(e, null)) {
            return;
        }
        RemotePlayActivity activity = e.activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            // Finishing is posted to the UI thread because callers may be on any thread; any
            // throwable is swallowed.
            activity.runOnUiThread(activity::finishSoftParkDiscarded);
        } catch (Throwable ignored) {
        }
    }
}
