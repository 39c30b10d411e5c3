/*
 * Stand-in for Umeng's MobclickAgent (analytics, not rebuilt here): it keeps its two settings and
 * reports nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {
    private static boolean catchUncaughtExceptions;
    private static long sessionContinueMillis = 30000;

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }
}
