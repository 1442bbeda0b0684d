/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer is not rebuilt here.
 * It keeps what the app draws and writes each thing drawn, cleared or moved to the Android log
 * under the tag "GoogleMap", so a test or a person can read what the map shows.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final String TAG = "GoogleMap";

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> shapes = new ArrayList<>();
    private int nextMarkerId;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        Log.i(TAG, "camera " + target + " zoom " + zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, fragment.getView());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        Log.i(TAG, "marker " + marker.getId() + " " + options);
        return marker;
    }

    /**
     * Returns nothing here, while Google Maps returns a Circle that can be changed or removed
     * later.
     */
    public void addCircle(CircleOptions options) {
        shapes.add(options);
        Log.i(TAG, "circle " + options);
    }

    /**
     * Returns nothing, unlike Google Maps, which returns a Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        shapes.add(options);
        Log.i(TAG, "polyline " + options);
    }

    public void clear() {
        markers.clear();
        shapes.clear();
        infoWindowMarker = null;
        Log.i(TAG, "clear");
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        Log.i(TAG, "my location " + enabled);
    }

    /**
     * Ignores the listener, whereas Google Maps calls it when the my-location button is tapped.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /**
     * Ignores the listener, whereas Google Maps calls it with the location when the my-location
     * dot is tapped.
     */
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    /**
     * Marker's hook: fills the info window from the adapter, the window itself first, else its
     * contents.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        infoWindowMarker = marker;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        Log.i(TAG, "info window " + marker.getId() + (view == null ? " default" : " custom"));
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker.equals(infoWindowMarker);
    }
}
