/*
 * Stand-in for the Play Store's purchase screen (part of the billing service no registry serves).
 * It takes no payment: it ends at once with the user-cancelled result, unless a test marked the
 * sku paid through StandInBillingService.markPaid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String data = StandInBillingService.pay(getPackageName(),
                request.getStringExtra(StandInBillingService.EXTRA_SKU),
                request.getStringExtra(StandInBillingService.EXTRA_TYPE),
                request.getStringExtra(StandInBillingService.EXTRA_PAYLOAD));
        if (data == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", data));
        }
        finish();
    }
}
