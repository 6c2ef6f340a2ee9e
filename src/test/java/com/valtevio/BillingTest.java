/*
 * Drives the billing sample's MainActivity through its own buttons against StandInBillingService,
 * then checks BillingHelper's rules directly. PlayStoreHost is installed and the shared
 * BillingHelper destroyed before each test, and the helper destroyed again after, so no helper
 * carries over. start seeds the stored SKU set in the app-named preferences and builds the
 * activity, whose shown text lists that set; tests mark SKUs paid or owned in the service before
 * acting. Each click idles the main looper, and tests sleep real time past the one-second window
 * where BillingHelper skips a repeated user call.
 */
package com.valtevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.valtevio.interfaces.IBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The billing sample screen's jobs through its own buttons, against the stand-in billing
 * service, then the rules BillingHelper rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private Application app;
    /**
     * The screen under test, rebuilt by each call to start.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlayStoreHost.install(app);
        BillingHelper.destroy();
    }

    @After
    public void tearDown() {
        BillingHelper.destroy();
    }

    private void start(String... storedSkus) {
        // commit writes synchronously, so the set is in place before the activity reads it during
        // setup.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putStringSet("skus", new HashSet<>(Arrays.asList(storedSkus))).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds and sets up the helper, as the editor's BillingActivity does on resume. */
    private void helperReady() {
        // getInstance builds the helper when none exists; the idle lets the setup work it posts
        // finish.
        BillingHelper.getInstance(activity, activity);
        idle();
    }

    private static void idle() {
        // Runs the tasks already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The radio buttons carry their SKU as a view tag.
     */
    private void check(String sku) {
        ((RadioGroup) activity.findViewById(R.id.sku_chooser)).findViewWithTag(sku).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.my_weapon)).getText().toString();
    }

    /**
     * Builds the expected text from the same resource the screen formats the stored list with.
     */
    private String myWeapon(String list) {
        return activity.getString(R.string.my_weapon, list);
    }

    /** BillingHelper skips a user call within a second of the last one. */
    private static void waitPastActionWindow() throws InterruptedException {
        // Real sleep, not looper time, is what the tests use to get past the window.
        Thread.sleep(1000);
    }

    @Test
    public void startShowsTheStoredSkus() {
        start();
        assertEquals(myWeapon("[]"), shown());
        // A second start builds a new activity that shows the newly stored set.
        start("m16");
        assertEquals(myWeapon("[m16]"), shown());
    }

    @Test
    public void buyStoresTheSkuOnceItIsPaid() {
        StandInBillingService.markPaid("m16");
        start();
        check("m16");
        click(R.id.buy);
        Intent screen = PlayStoreHost.finishPurchaseScreen(activity);
        // A buy goes to the purchase screen as an inapp purchase.
        assertEquals("inapp", screen.getStringExtra(StandInBillingService.EXTRA_TYPE));
        assertEquals(myWeapon("[m16]"), shown());
    }

    @Test
    public void subscribeBuysAnUnmanagedSkuAsSubs() {
        // armory is not a managed SKU, so subscribe sends it as subs.
        StandInBillingService.markPaid("armory");
        start();
        helperReady();
        check("armory");
        click(R.id.subscribe);
        Intent screen = PlayStoreHost.finishPurchaseScreen(activity);
        assertEquals("subs", screen.getStringExtra(StandInBillingService.EXTRA_TYPE));
        assertEquals(myWeapon("[armory]"), shown());
    }

    @Test
    public void consumeRemovesTheOwnedSku() {
        // Owned in the service, so consume succeeds and ak47 leaves the stored set.
        StandInBillingService.markOwned("ak47", "inapp");
        start("ak47", "m16");
        helperReady();
        check("ak47");
        click(R.id.consume);
        assertEquals(myWeapon("[m16]"), shown());
    }

    @Test
    public void consumeOfASkuNotOwnedEndsQuietly() {
        // m16 is stored but not owned: consume fails without a toast and the set is unchanged.
        start("m16");
        helperReady();
        check("m16");
        click(R.id.consume);
        assertEquals(myWeapon("[m16]"), shown());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreReplacesTheStoredSkusWithTheInventory() {
        StandInBillingService.markOwned("ak47", "inapp");
        StandInBillingService.markOwned("armory", "subs");
        start("m16");
        helperReady();
        click(R.id.restore);
        String shown = shown();
        // The inventory replaces m16, and its order is not fixed, so either order passes.
        assertTrue(shown, shown.equals(myWeapon("[ak47, armory]")) || shown.equals(myWeapon("[armory, ak47]")));
    }

    @Test
    public void restoreOfAnEmptyInventoryKeepsTheStoredSkus() {
        start("m16");
        helperReady();
        click(R.id.restore);
        assertEquals(myWeapon("[m16]"), shown());
    }

    @Test
    public void closeAndBackDestroyTheHelper() {
        start();
        helperReady();
        IBilling first = BillingHelper.getInstance(activity, activity);
        // Close destroys the helper, so getInstance builds a new one; back press does the same and
        // finishes the activity.
        click(R.id.close);
        IBilling second = BillingHelper.getInstance(activity, activity);
        assertNotSame(first, second);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotSame(second, BillingHelper.getInstance(activity, activity));
    }

    @Test
    public void noNetworkToastsItsMessage() {
        start();
        // A null active network counts as offline, and the buy toasts the no-connection message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        check("m16");
        click(R.id.buy);
        assertEquals(app.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPlayServicesGivesTheNotConfiguredStub() {
        // Without the Play services package getInstance returns something other than a
        // BillingHelper: consume stays silent and restore toasts billing_not_configured.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        start();
        click(R.id.consume);
        assertNull(ShadowToast.getTextOfLatestToast());
        click(R.id.restore);
        assertEquals(app.getString(R.string.error_billing_not_configured), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingHelper.getInstance(activity, activity) instanceof BillingHelper);
    }

    @Test
    public void aTapWhileACallRunsToastsPleaseWait() throws InterruptedException {
        start();
        check("m16");
        click(R.id.buy);
        waitPastActionWindow();
        // The purchase screen from the buy is still open, so after the window the consume tap is
        // refused with please_wait.
        click(R.id.consume);
        assertEquals(app.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondUserCallWithinOneSecondIsSkipped() throws InterruptedException {
        StandInBillingService.markPaid("m16");
        start();
        helperReady();
        check("m16");
        click(R.id.restore);
        click(R.id.buy);
        // The buy came within a second of the restore, so no purchase screen was started.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        waitPastActionWindow();
        click(R.id.buy);
        assertNotNull(PlayStoreHost.finishPurchaseScreen(activity));
        assertEquals(myWeapon("[m16]"), shown());
    }

    @Test
    public void aBuyRunsAfterSetupAndTheInventoryAndAnswersAnOwnedSku() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after the offline tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        start();
        check("ak47");
        // Offline, the helper is built without its setup
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.buy);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online again and ak47 owned before the second tap.
        StandInBillingService.markOwned("ak47", "inapp");
        waitPastActionWindow();
        // One tap: setup first, then the inventory ahead of the buy, which finds the sku owned (7)
        click(R.id.buy);
        // No purchase screen opens, yet the owned answer still stores ak47.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(myWeapon("[ak47]"), shown());
    }

    @Test
    public void cancelledPurchasesStayQuiet() throws InterruptedException {
        start();
        helperReady();
        check("m16");
        // The store's user-cancelled answer (1)
        click(R.id.buy);
        PlayStoreHost.finishPurchaseScreen(activity);
        // A screen closed with no answer (-1005)
        waitPastActionWindow();
        click(R.id.buy);
        // Delivers a cancelled result with no data under the helper's request code.
        shadowOf(activity).callOnActivityResult(BillingHelper.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(myWeapon("[]"), shown());
        // After both cancels there is no toast, no SKU stored, and the helper no longer counts as
        // busy.
        assertFalse(((BillingHelper) BillingHelper.getInstance(activity, activity)).isInProgress());
    }

    @Test
    public void isManagedSkuTrimsAndDefaultsToManaged() {
        start();
        BillingHelper helper = (BillingHelper) BillingHelper.getInstance(activity, activity);
        // Surrounding spaces are trimmed, armory is unmanaged, and an unlisted SKU counts as
        // managed.
        assertTrue(helper.isManagedSku(" m16 "));
        assertFalse(helper.isManagedSku("armory "));
        assertTrue(helper.isManagedSku("not.listed"));
    }
}
