/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    @Override
    public String toString() {
        return "at " + position + " rotation " + rotation + " title " + title + " icon " + icon
                + " snippet " + (snippet == null ? null : snippet.replace('\n', ' '));
    }
}
