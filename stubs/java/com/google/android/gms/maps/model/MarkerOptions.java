// Stand-in for Google Maps' MarkerOptions (play-services-maps, not served on Maven Central): the
// position and title setters the app chains.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
