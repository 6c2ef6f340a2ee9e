package com.valtevio.interfaces;

/**
 * Marker interface.
 */
public interface IGhost {
}
