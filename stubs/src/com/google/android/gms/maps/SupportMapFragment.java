/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer is not rebuilt here.
 * The fragment shows a blank surface and hands its GoogleMap to getMapAsync's callback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * As the real fragment does, the callback runs later on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check here, unlike the real fragment, which throws when called
        // off the main thread.
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
