package com.valtevio.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and sku details, as read by an inventory query.
 */
public class Inventory {

    /**
     * A LinkedHashMap keeps purchases in the order they were first added, so getAllPurchases lists
     * them that way. Re-adding a sku keeps its first position.
     */
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();
    private final Map<String, String> mSkuDetails = new HashMap<>();

    /**
     * Owned purchases by sku.
     */
    public Map<String, Purchase> getSkuPurchases() {
        // This is the live map, not a copy, so changes a caller makes alter this inventory.
        return mPurchaseMap;
    }

    public List<Purchase> getAllPurchases() {
        // A snapshot copy: later adds and erases do not show in the returned list.
        return new ArrayList<>(mPurchaseMap.values());
    }

    /**
     * @return the owned purchase of the sku, or null
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        // Only one purchase is kept per sku; a later one replaces the earlier one.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    /**
     * @return the sku details json the service gave for the sku, or null
     */
    public String getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    void addSkuDetails(String json) throws JSONException {
        // The raw json is keyed by its productId. If the json does not parse or has no productId,
        // this throws JSONException and nothing is stored.
        mSkuDetails.put(new JSONObject(json).getString("productId"), json);
    }
}
