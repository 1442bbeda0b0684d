/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    /**
     * Unset, width and colour stay 0 here; Google Maps defaults to 10 px black.
     */
    private float width;
    private int color;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    @Override
    public String toString() {
        return String.format("width %s px color #%08X points %d %s", width, color, points.size(), points);
    }
}
