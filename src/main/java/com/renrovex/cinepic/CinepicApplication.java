package com.renrovex.cinepic;

import android.app.Application;

import com.renrovex.cinepic.model.Pattern;
import com.valtevio.billing.BillingResources;

/**
 * Holds the current pattern and sets up the billing resources before any screen can reach
 * BillingHelper.
 */
public class CinepicApplication extends Application {
    /**
     * The pattern being edited; never null.
     */
    public static Pattern sPattern = Pattern.FULL;

    @Override
    public void onCreate() {
        super.onCreate();
        BillingResources.getInstance(com.valtevio.R.string.api_key_64)
                .addProducts(BillingResources.SkuType.MANAGED, com.valtevio.R.array.managed_skus)
                .addProducts(BillingResources.SkuType.UNMANAGED, com.valtevio.R.array.unmanaged_skus);
    }
}
