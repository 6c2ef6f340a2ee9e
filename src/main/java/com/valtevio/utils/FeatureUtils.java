/*
 * Two static checks over a Context: whether the package named by PLAY_SERVICES_PACKAGE is
 * installed and enabled, and whether the active network is connected.
 */
package com.valtevio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class FeatureUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * @return true when the Play services package is installed and enabled
     */
    public static boolean checkPlayServices(Context pContext) {
        try {
            ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager manager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both end as false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
