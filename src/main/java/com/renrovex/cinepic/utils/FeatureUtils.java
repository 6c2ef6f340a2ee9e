package com.renrovex.cinepic.utils;

import android.os.Environment;

public final class FeatureUtils {

    private FeatureUtils() {
    }

    /**
     * True when the shared storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
