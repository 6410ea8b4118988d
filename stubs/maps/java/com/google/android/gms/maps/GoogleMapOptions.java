// Stand-in for the Google Maps Android client (no map rendering): only what the app calls.
package com.google.android.gms.maps;

/**
 * Options for a new map. They only shape the rendering, which the stand-in does not do.
 */
public final class GoogleMapOptions {

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
