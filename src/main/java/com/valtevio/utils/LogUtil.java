/*
 * Debug and info logging tagged with "ValteVio_" followed by the full class name. ENABLED is a
 * constant false, so both methods return at once and nothing is logged.
 */
package com.valtevio.utils;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "ValteVio_";

    private static final boolean ENABLED = false;

    public static void d(Class pClss, String pMessage) {
        if (!ENABLED) return;
        String tag = String.format("%s%s", TAG, pClss.getName());
        // A null message is logged as "Empty message" rather than passed to Log.
        if (pMessage == null) {
            Log.d(tag, "Empty message");
        } else {
            Log.d(tag, pMessage);
        }
    }

    public static void i(Class pClss, String pMessage) {
        if (!ENABLED) return;
        String tag = String.format("%s%s", TAG, pClss.getName());
        if (pMessage == null) {
            Log.i(tag, "Empty message");
        } else {
            Log.i(tag, pMessage);
        }
    }
}
