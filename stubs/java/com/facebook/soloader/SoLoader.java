/*
 * Stand-in for SoLoader, which unpacks and loads React Native's native libraries. The served
 * SoLoader fails under Robolectric (the app has no native library folder there), and no React
 * Native native code runs here, so init only records that it ran.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static Context applicationContext;

    public static void init(Context context, boolean nativeExopackage) {
        applicationContext = context.getApplicationContext();
    }
}
