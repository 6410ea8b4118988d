// Stand-in for the Google Maps Android client (no map rendering): only what the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a GoogleMap. Its view is a plain text placeholder listing the markers'
 * titles and positions.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMarkers();
        }
    });
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private TextView placeholder = null;

    public SupportMapFragment() {
    }

    /**
     * The options only shape the rendering, which the stand-in does not do.
     */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    /**
     * Hands the map to the callback at once if the view exists, or else once it is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (placeholder != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        showMarkers();
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        placeholder = null;
    }

    private void showMarkers() {
        if (placeholder == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : map.getMarkers()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.getTitle()).append(' ').append(marker.getPosition());
        }
        placeholder.setText(text);
    }
}
