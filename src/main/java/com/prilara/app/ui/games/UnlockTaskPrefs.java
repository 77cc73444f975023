/*
 * Keeps each unlock task's state in one private preference file, with keys made of a prefix plus
 * the task id for the used flag, picked game name and picked logo. A null or empty task id is
 * refused everywhere: reads return false or null, and writes do nothing.
 */
package com.prilara.app.ui.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 「解锁游戏」任务机会的本地状态：
 *  - 已用标记 used_{taskId}
 *  - 已锁定游戏名 game_{taskId}
 *  - 已锁定游戏 Logo（emoji）logo_{taskId}
 */
public final class UnlockTaskPrefs {

    /**
     * Task ids become key suffixes, e.g. "t1" gives used_t1, game_t1 and logo_t1.
     */
    public static final String PREFS = "ybj_unlock_tasks";
    public static final String TASK_T1 = "t1";
    public static final String TASK_T2 = "t2";
    public static final String TASK_T3 = "t3";
    public static final String TASK_T4 = "t4";
    public static final String TASK_T5 = "t5";
    public static final String TASK_T6 = "t6";
    public static final String TASK_SHARE = "t_share";

    private static final String KEY_USED_PREFIX = "used_";
    private static final String KEY_GAME_PREFIX = "game_";
    private static final String KEY_LOGO_PREFIX = "logo_";

    private UnlockTaskPrefs() {}

    /**
     * Opened through the application context on every call; callers never hold the instance.
     */
    public static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isUsed(Context c, String taskId) {
        if (TextUtils.isEmpty(taskId)) return false;
        return sp(c).getBoolean(KEY_USED_PREFIX + taskId, false);
    }

    public static void markUsed(Context c, String taskId) {
        if (TextUtils.isEmpty(taskId)) return;
        sp(c).edit().putBoolean(KEY_USED_PREFIX + taskId, true).apply();
    }

    /**
     * Writes the used flag and name in one edit. With an empty name nothing is written, not even
     * the flag; with an empty logo any earlier logo for the task stays.
     */
    public static void savePickedGame(Context c, String taskId, String gameName, String gameLogo) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(gameName)) return;
        SharedPreferences.Editor e = sp(c).edit();
        e.putBoolean(KEY_USED_PREFIX + taskId, true);
        e.putString(KEY_GAME_PREFIX + taskId, gameName);
        if (!TextUtils.isEmpty(gameLogo)) {
            e.putString(KEY_LOGO_PREFIX + taskId, gameLogo);
        }
        e.apply();
    }

    /**
     * Null until savePickedGame has stored a name for this task.
     */
    public static String getPickedGame(Context c, String taskId) {
        if (TextUtils.isEmpty(taskId)) return null;
        return sp(c).getString(KEY_GAME_PREFIX + taskId, null);
    }

    public static String getPickedLogo(Context c, String taskId) {
        if (TextUtils.isEmpty(taskId)) return null;
        return sp(c).getString(KEY_LOGO_PREFIX + taskId, null);
    }
}
