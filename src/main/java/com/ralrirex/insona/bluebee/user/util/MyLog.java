/*
 * Passes error messages unchanged to Android's Log.e under the caller's tag.
 */
package com.ralrirex.insona.bluebee.user.util;

import android.util.Log;

public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
