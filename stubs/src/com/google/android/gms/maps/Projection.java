/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer is not rebuilt here.
 * Web Mercator pixels (256 px tiles) around the camera target, which stands at the view's centre.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final float zoom;
    private final View view;

    Projection(LatLng target, float zoom, View view) {
        this.target = target;
        this.zoom = zoom;
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        // Unlike Google Maps, which sizes its 256 tiles in dp, this ignores screen density.
        double scale = 256 * Math.pow(2, zoom);
        double x = (worldX(location) - worldX(target)) * scale;
        double y = (worldY(location) - worldY(target)) * scale;
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
