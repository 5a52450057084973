package com.mm.mediasdk.base;

/**
 * Marker interface with no members.
 */
public interface Marker {
}
