/*
 * Contract for a billing component that buys and consumes SKUs, reports inventory through a
 * callback and takes forwarded activity results. The Action enum names the step in progress, and a
 * FailureListener receives it together with the failing IabResult.
 */
package com.valtevio.interfaces;

import android.content.Intent;

import com.valtevio.billing.IabHelper;
import com.valtevio.billing.IabResult;
import com.valtevio.billing.Inventory;

public interface IBilling extends IGhost {

    public void buy(String pSKU, IabHelper.OnIabPurchaseFinishedListener pListener);

    public void consume(String pSKU, IabHelper.OnIabPurchaseFinishedListener pListener);

    public void inventory(InventoryCallback pCallback);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public enum Action {
        IDLE, SETUP, INVENTORY, BUY, ACTIVITY_RESULT, CONSUME;

        /**
         * Enum constants are single shared instances, so a SKU set on a constant is seen by every
         * user of it and is overwritten by the next setSku.
         */
        private String sku;

        public void setSku(String pSku) {
            sku = pSku;
        }

        public String getSku() {
            return sku;
        }
    }

    public interface InventoryCallback {
        public void callback(Inventory pInventory);
    }

    /**
     * Receives the failed result together with the step that produced it.
     */
    public interface FailureListener {
        public void onBillingFailure(IabResult pResult, Action pAction);
    }
}
