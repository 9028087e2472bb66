/*
 * Gates Android log calls by a process-wide output level set through setDebugOutputLevel. Each
 * mode check lets a message through when the configured level's ordinal is not above the ordinal
 * of the message's level, so the order of the DebugOutputLevel constants decides what is shown.
 */
package com.here.sdk.analytics.internal;

import android.util.Log;

public class LogHelpers {
    private static DebugOutputLevel debugOutputLevel;

    public static void d(String tag, String msg) {
        if (isDebugLogMode()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isErrorLogMode()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isInfoLogMode()) {
            Log.i(tag, msg);
        }
    }

    private static boolean isDebugLogMode() {
        return debugOutputLevel.ordinal() <= DebugOutputLevel.ALL.ordinal();
    }

    private static boolean isErrorLogMode() {
        return debugOutputLevel.ordinal() <= DebugOutputLevel.ERROR.ordinal();
    }

    private static boolean isInfoLogMode() {
        return debugOutputLevel.ordinal() <= DebugOutputLevel.INFO.ordinal();
    }

    private static boolean isWarnLogMode() {
        return debugOutputLevel.ordinal() <= DebugOutputLevel.WARN.ordinal();
    }

    /**
     * Cuts a class's simple name to at most 23 characters, e.g. a 30-character name keeps its
     * first 23; shorter names pass unchanged.
     */
    public static String makeTag(Class<?> cls) {
        String str = cls.getSimpleName();
        if (str.length() > 23) {
            str = str.substring(0, 23);
        }
        return str;
    }

    /**
     * Must be called before any logging method, since every mode check reads this level's ordinal.
     */
    public static void setDebugOutputLevel(DebugOutputLevel level) {
        debugOutputLevel = level;
    }

    public static void w(String tag, String msg) {
        if (isWarnLogMode()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (isErrorLogMode()) {
            Log.e(tag, msg, e);
        }
    }
}
