/*
 * Stand-in for Umeng's analytics SDK set-up (an ad/analytics service that is not rebuilt here):
 * it keeps what init was given and sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
