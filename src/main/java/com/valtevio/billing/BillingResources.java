/*
 * Process-wide holder for the resource ids of the billing key and of the managed and unmanaged SKU
 * string arrays. getInstance creates the singleton on its first call and ignores the key passed on
 * later calls; addProducts returns this so the arrays can be set in a chain. The static getters
 * read sInstance, so getInstance must have been called first or they throw NullPointerException.
 */
package com.valtevio.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the resource ids of the api key and of the managed and unmanaged sku arrays.
 */

public final class BillingResources {

    private int mManagedSkusArray;
    private int mUnmanagedSkusArray;
    private int mApiKeyBase64;

    private static BillingResources sInstance;

    /**
     * Instances built directly with this public constructor are not the ones the static getters
     * read.
     */
    public BillingResources(int pApiKeyBase64) {
        mApiKeyBase64 = pApiKeyBase64;
    }

    public static BillingResources getInstance(int pApiKeyRes) {
        if (sInstance == null) {
            sInstance = new BillingResources(pApiKeyRes);
        }
        return sInstance;
    }

    /**
     * A second call for the same type replaces the earlier array id.
     */
    public BillingResources addProducts(SkuType pSkuType, int pProductsResource) {
        switch (pSkuType) {
            case MANAGED:
                mManagedSkusArray = pProductsResource;
                break;
            case UNMANAGED:
                mUnmanagedSkusArray = pProductsResource;
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * Returns 0 when no array has been set for that type.
     */
    public static int get(SkuType pSkuType) {
        int arrayId = 0;
        switch (pSkuType) {
            case MANAGED:
                arrayId = sInstance.mManagedSkusArray;
                break;
            case UNMANAGED:
                arrayId = sInstance.mUnmanagedSkusArray;
                break;
            default:
                break;
        }
        return arrayId;
    }
    
    public static int getApiKeyRes () {
    	return sInstance.mApiKeyBase64;
    }

    /**
     * Lists managed SKUs first, then unmanaged. Both arrays must have been set, since id 0 makes
     * getStringArray throw Resources.NotFoundException.
     */
    public static List<String> getAllSkus(Context pContext) {
        final ArrayList<String> skuList = new ArrayList<String>();
        skuList.addAll(Arrays.asList(pContext.getResources()
                .getStringArray(get(SkuType.MANAGED))));
        skuList.addAll(Arrays.asList(pContext.getResources()
                .getStringArray(get(SkuType.UNMANAGED))));
        return skuList;
    }

    public enum SkuType {
        MANAGED, UNMANAGED
    }

}
