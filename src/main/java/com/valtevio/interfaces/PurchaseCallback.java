package com.valtevio.interfaces;

/**
 * Marker interface for receiving purchase callbacks.
 */
public interface PurchaseCallback {
}
