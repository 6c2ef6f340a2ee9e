/*
 * Wraps one purchase reported by the billing service: the constructor parses the purchase JSON
 * once and keeps the sku and token beside the raw text, which toString prints with the item type.
 */
package com.valtevio.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the item type and the purchase data json.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is absent, so a purchase without a sku is
        // never built.
        mSku = o.getString("productId");
        // optString gives an empty string, not null, when the token is missing.
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
