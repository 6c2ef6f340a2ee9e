/*
 * Wraps the billing service's remote interface in a fixed call order: construct, call startSetup
 * and wait for its listener, then run purchases, inventory queries and consumes, and finally
 * dispose. The connection sets and clears the bound interface in mService. Every remote call goes
 * through service(), so a missing connection turns into a RemoteException and then into an error
 * result. mAsyncInProgress lets only one of launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync run at a time. Service answers and local failures both reach listeners as
 * IabResult, and the helper's own failures carry negative codes.
 */
package com.valtevio.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.valtevio.utils.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play Store's in-app billing service (billing API version 3). It binds to the
 * service, checks that billing is supported, queries owned purchases and sku details, runs the
 * purchase flow and consumes purchases. One asynchronous operation runs at a time, and every
 * listener is called on the main thread. The key is kept as given; no signature is checked.
 */
public class IabHelper {

    /**
     * Codes the billing service itself returns; only OK and billing-unavailable are used here by
     * name.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes for failures this helper detects itself, kept apart from the service's
     * non-negative codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Item types sent to the service; subscriptions are used only when setup found them supported.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** The Play Store's billing service is bound with this action, in this package. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Sent as the API version on every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Keys of the bundles and intent extras that the service exchanges with this helper.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    private final Context mContext;
    /** Held but never checked: no purchase signature is verified. */
    private final String mSignatureBase64;
    /**
     * Main-thread handler: the setup fallback, inventory queries and consumes all run through it,
     * so their listeners are called on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the connection arrives and cleared on disconnect or dispose; it is read only
     * through service().
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported answered OK; checkSetupDone refuses every operation until
     * then.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    private boolean mSubscriptionsSupported;
    private boolean mDebugLog;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation names the running
     * operation for the error message.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    /**
     * Purchase flow state, saved when the buy intent starts and read by handleActivityResult;
     * mPurchaseListener is non-null only while a flow is pending.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Binding through the application context ties the connection to the app rather than to
        // whatever context was passed in.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service, then checks that in-app billing is supported. The listener is
     * called later, never from within this call.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup may run only once per helper and never after dispose; both cases throw
        // IllegalStateException.
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so no listener runs for a
                // disposed helper.
                if (!mDisposed) {
                    mService = IInAppBillingService.Stub.asInterface(binder);
                    checkBillingSupported(listener);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // While mService is null, later calls fail in service() with RemoteException.
                mService = null;
            }
        };
        boolean bound;
        try {
            // The package is set on the intent, so only the store's service is bound; a failed or
            // refused bind leaves bound false.
            bound = mContext.bindService(new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE),
                    mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // Without a binding mService stays null, so the posted check fails in service() and the
        // listener receives BILLING_UNAVAILABLE from its catch.
        if (!bound) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkBillingSupported(listener);
                }
            });
        }
    }

    private void checkBillingSupported(OnIabSetupFinishedListener listener) {
        IabResult result;
        try {
            String packageName = mContext.getPackageName();
            // A non-OK in-app answer is passed on as is and leaves mSetupDone false, so the helper
            // stays unusable.
            int response = service().isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error checking for billing v3 support.");
            } else {
                // Subscription support is only recorded; a negative answer does not fail setup.
                mSubscriptionsSupported = service().isBillingSupported(API_VERSION, packageName,
                        ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                mSetupDone = true;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            }
        } catch (RemoteException e) {
            // Also covers a missing connection, because service() throws RemoteException when
            // mService is null.
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
        }
        if (!mDisposed) {
            listener.onIabSetupFinished(result);
        }
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Asks the service for a buy intent and starts it for result with the request code. The flow
     * ends in {@link #handleActivityResult}, which the activity must call with the result.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Both checks throw instead of reporting through the listener: one when setup is not done,
        // the other when another operation is running.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        // Unsupported subscriptions fail here without any service call.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            try {
                Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(),
                        sku, itemType, extraData);
                // An absent code counts as OK and a code of an unexpected type as BAD_RESPONSE;
                // see getResponseCode.
                int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // An OK answer without a pending intent is mapped to BAD_RESPONSE below.
                if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    mPurchasingItemType = itemType;
                    // After this return the async flag stays set until handleActivityResult ends
                    // it.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE
                        : response, "Unable to buy item " + sku);
            } catch (IntentSender.SendIntentException e) {
                // Clears the listener so that handleActivityResult does not match a result for a
                // flow that never started.
                mPurchaseListener = null;
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
            }
        }
        // The flag ends before the listener runs, so the listener can start another operation.
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the result of the purchase flow. Returns false when it is not the result of the flow
     * this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // Cleared before the callback, so a repeated result is ignored and the callback may start
        // a new flow.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        Purchase purchase = null;
        IabResult result;
        // Missing data or a missing code counts as OK here, e.g. RESULT_CANCELED with no data
        // gives IABHELPER_USER_CANCELLED, while RESULT_CANCELED with code 1 passes 1 through.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras() == null
                ? null : data.getExtras().get(RESPONSE_CODE));
        if (resultCode == Activity.RESULT_CANCELED) {
            // Closed with no answer from the store counts as the user's own cancel
            result = response == BILLING_RESPONSE_RESULT_OK
                    ? new IabResult(IABHELPER_USER_CANCELLED, "User canceled.")
                    : new IabResult(response, "Purchase canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            // Any result code other than OK or CANCELED.
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            // For RESULT_OK without data the response was defaulted to OK above, so this branch
            // must come before the response check or the last branch would read null data.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            try {
                String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                if (json == null) {
                    // A missing purchase string goes to the same JSONException handler as a
                    // malformed one.
                    throw new JSONException("No purchase data");
                }
                // Labels the purchase with the item type saved when the flow was launched.
                purchase = new Purchase(mPurchasingItemType, json);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to read the purchase data.");
            }
        }
        logDebug("Purchase result: " + result.getMessage());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads the owned purchases of every supported type, and with querySkuDetails the details of
     * the owned skus and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Posted rather than run inline, so the listener always runs after this call returns, on
        // the main thread, where the service calls also run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    // Each step runs only if the previous one answered OK; subscriptions are
                    // skipped when setup found them unsupported.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, moreSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    // A purchase or details string that fails to parse ends the whole refresh.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the inventory.");
                }
                flagEndAsync();
                // The listener receives the inventory even on failure, holding whatever was added
                // before the error.
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continuationToken = null;
        // Pages through owned purchases: each answer may carry a continuation token, and the loop
        // ends when the token is null or empty, e.g. after two pages when only the first returns a
        // token.
        do {
            Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), itemType,
                    continuationToken);
            int response = getResponseCode(owned.get(RESPONSE_CODE));
            // An error answer stops the paging; purchases from earlier pages remain in the
            // inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            // An OK answer without the data list is treated as a malformed response.
            if (purchases == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : purchases) {
                inventory.addPurchase(new Purchase(itemType, json));
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned skus come first, then those in moreSkus not yet listed, e.g. owned [a] with
        // moreSkus [a, b] queries [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.getSkuPurchases().keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask about, no service call is made.
        if (skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
        // Details for all skus are requested in one call with the in-app item type.
        Bundle details = service().getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details.get(RESPONSE_CODE));
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) {
            inventory.addSkuDetails(json);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // A purchase without a token is rejected locally, without a service call.
                    if (TextUtils.isEmpty(purchase.getToken())) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token: " + purchase.getSku());
                    } else {
                        int response = service().consumePurchase(API_VERSION, mContext.getPackageName(),
                                purchase.getToken());
                        // The service's own code is passed on; any non-zero code counts as a
                        // failure.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                flagEndAsync();
                if (!mDisposed) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Unbinds from the service. The helper can't be used afterwards.
     */
    public void dispose() {
        // Cleared first, so checkSetupDone fails for any later operation.
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // The connection is unbound even when bindService returned false; the
                // IllegalArgumentException the platform throws for an unregistered connection is
                // only logged.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Service was not bound");
            }
        }
        // Pending posted work checks mDisposed and drops its callback; later setup and operations
        // throw through checkNotDisposed.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Text for service codes 0 to 8 and for the helper's negative codes; any other code, e.g. 12,
     * gives "12: Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "Subscriptions not available";
            default: return code + ": Unknown";
        }
    }

    /** A missing code means OK; a code of another kind is a bad response. */
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // Long codes are narrowed to int, e.g. 7L gives 7.
            return (int) (long) (Long) code;
        }
        // Any other type, such as a String, becomes IABHELPER_BAD_RESPONSE.
        return IABHELPER_BAD_RESPONSE;
    }

    private IInAppBillingService service() throws RemoteException {
        // Turns a missing connection into the RemoteException that every caller already handles.
        if (mService == null) {
            throw new RemoteException("Not connected to the billing service");
        }
        return mService;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        // A second operation throws instead of queueing, so the caller must wait for the running
        // operation's listener.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogUtil.d(getClass(), msg);
        }
    }

    /**
     * Called once setup finishes, with OK only when in-app billing is supported.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The inventory passed in is never null, even on failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null on every failure and non-null only on success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Receives the purchase that was passed to consumeAsync, whatever the outcome.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
