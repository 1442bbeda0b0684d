/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String id;
    private final LatLng position;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * As a tap on the marker would, asks the map's InfoWindowAdapter for the window.
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    /**
     * A marker is known by its id on its map.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && ((Marker) other).map == map && ((Marker) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
