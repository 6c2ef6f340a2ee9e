/*
 * Stand-in for the Play Store's in-app billing service, which no registry serves. It plays the
 * store's part for IabHelper: it lists the skus it is asked for (details made from the requested
 * ids, no catalogue), it holds no purchases, and its purchase screen (StandInPurchaseActivity)
 * ends unpaid with the user-cancelled result. Only a test's own call to markPaid or markOwned can
 * make a sku paid or owned; nothing in the app calls them.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInBillingService extends Service {

    static final String EXTRA_SKU = "sku";
    public static final String EXTRA_TYPE = "type";
    static final String EXTRA_PAYLOAD = "payload";

    /** Skus whose next purchase a test has paid for. */
    private static final Set<String> sPaid = new HashSet<>();
    /** Owned purchases by sku: {item type, purchase token, purchase data json}. */
    private static final Map<String, String[]> sOwned = new LinkedHashMap<>();

    public static synchronized void markPaid(String sku) {
        sPaid.add(sku);
    }

    public static synchronized void markOwned(String sku, String type) {
        own("", sku, type, "");
    }

    public static synchronized void reset() {
        sPaid.clear();
        sOwned.clear();
    }

    /**
     * Takes the payment a test set for the sku. Returns the purchase data, or null when unpaid.
     */
    static synchronized String pay(String packageName, String sku, String type, String payload) {
        return sPaid.remove(sku) ? own(packageName, sku, type, payload) : null;
    }

    private static String own(String packageName, String sku, String type, String payload) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject()
                    .put("orderId", "stand-in." + token)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token).toString();
            sOwned.put(sku, new String[]{type, token, json});
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            try {
                for (String id : ids == null ? new ArrayList<String>() : ids) {
                    details.add(new JSONObject().put("productId", id).put("type", type)
                            .put("title", id).toString());
                }
            } catch (JSONException e) {
                return response(6);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            if (sku == null || sku.trim().length() == 0) {
                return response(4);
            }
            synchronized (StandInBillingService.class) {
                if (sOwned.containsKey(sku)) {
                    return response(7);
                }
            }
            Intent screen = new Intent(StandInBillingService.this, StandInPurchaseActivity.class)
                    .putExtra(EXTRA_SKU, sku).putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_PAYLOAD, developerPayload);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0,
                    screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> owned : sOwned.entrySet()) {
                    if (owned.getValue()[0].equals(type)) {
                        skus.add(owned.getKey());
                        data.add(owned.getValue()[2]);
                    }
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> owned : sOwned.entrySet()) {
                    if (owned.getValue()[1].equals(purchaseToken)) {
                        sOwned.remove(owned.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
