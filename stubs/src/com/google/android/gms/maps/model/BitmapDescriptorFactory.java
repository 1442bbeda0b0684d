/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map exists, unlike Google Maps, which throws until Maps is initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
