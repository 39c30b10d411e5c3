package com.ralrirex.insona.bluebee.user.util;

import android.content.Context;

/**
 * App-wide settings and the notch check.
 */
public class Constant {
    public static final String PRE_LOG = "bluebee";

    /** The phone joins the mesh as central, so scanning does not leave the mesh first. */
    public static boolean IS_CENTRAL_JOIN = true;
    /** Without central join, the mesh is left while scanning and joined again after. */
    public static boolean IS_EXIT = true;

    /** The pages linked from the sign-in page's privacy line: the user agreement and privacy policy. */
    public static final String USER_URL = "file:///android_asset/user_agreement.html";
    public static final String YINSI_URL = "file:///android_asset/privacy_policy.html";

    /**
     * A screen with a notch or cut-out has a status bar taller than the standard 24dp.
     */
    public static boolean isNotch(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) {
            return false;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return context.getResources().getDimensionPixelSize(id) > 24 * density;
    }
}
