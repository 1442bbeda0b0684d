/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
