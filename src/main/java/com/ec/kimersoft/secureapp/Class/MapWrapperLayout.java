package com.ec.kimersoft.secureapp.Class;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map. The map draws an info window as a picture, so touches on it are handed here to
 * the live view that was given for the marker, placed above the marker by the bottom offset.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Touches go to the info window only while it is shown. Otherwise the map gets them
        // unchanged.
        if (map != null && marker != null && marker.isInfoWindowShown() && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // Works on a copy, so the original event still reaches the map unchanged if the window
            // does not take the touch.
            MotionEvent copy = MotionEvent.obtain(ev);
            // The window's bottom centre stands bottomOffsetPixels above the marker's point.
            copy.offsetLocation(-point.x + infoWindow.getWidth() / 2f,
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            // Example: marker at (300, 500), window 200x100, offset 40. A touch at (250, 400)
            // reaches the window at (50, 40).
            handled = infoWindow.dispatchTouchEvent(copy);
            // An obtained event goes back to the pool. The original stays with the caller.
            copy.recycle();
        }
        // The map sees the touch only when the window did not handle it.
        return handled || super.dispatchTouchEvent(ev);
    }
}
