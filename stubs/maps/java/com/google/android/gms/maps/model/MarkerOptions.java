// Stand-in for the Google Maps Android client (no map rendering): only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker to add to a map: its position, title and snippet.
 */
public final class MarkerOptions {

    private LatLng position = null;
    private String title = null;
    private String snippet = null;

    public MarkerOptions position(LatLng position) {
        this.position = position;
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

    /**
     * Accepted for the callers; the stand-in has no dragging.
     */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
