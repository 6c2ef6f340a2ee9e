package com.renrovex.cinepic.utils;

import android.util.Log;

public final class LogUtil {

    /**
     * The tag is this prefix followed by the full class name.
     */
    private static final String TAG = "Cinepic_";

    private LogUtil() {
    }

    public static void d(Class<?> clazz, String msg) {
        Log.d(TAG + clazz.getName(), msg == null ? "Empty message" : msg);
    }
}
