package com.valtevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.valtevio.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for billing under Robolectric: the Play Store and Play services packages, and
 * the stand-in billing service bound where the Play Store's service would be.
 */
public final class PlayStoreHost {

    private PlayStoreHost() {
    }

    /** Installs the packages and binds the stand-in service; the stand-in starts with no payments. */
    public static void install(Application app) {
        StandInBillingService.reset();
        shadowOf(app.getPackageManager()).installPackage(packageInfo(IabHelper.VENDING_PACKAGE));
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.VENDING_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, StandInBillingService.class),
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
    }

    /**
     * Plays the system's part after the caller started the store's purchase screen for result:
     * runs that screen and hands its result back to the caller. Returns the screen's intent, or
     * null when no purchase screen was started.
     */
    public static Intent finishPurchaseScreen(Activity caller) {
        ShadowActivity.IntentSenderRequest request = shadowOf(caller).getLastIntentSenderRequest();
        if (request == null) {
            return null;
        }
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Activity store = Robolectric.buildActivity(StandInPurchaseActivity.class, screen).setup().get();
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        return info;
    }
}
