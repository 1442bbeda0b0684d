/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "resource 0x" + Integer.toHexString(resourceId);
    }
}
