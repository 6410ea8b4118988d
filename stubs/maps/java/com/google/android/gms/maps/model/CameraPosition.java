// Stand-in for the Google Maps Android client (no map rendering): only what the app calls.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks at and how close.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
