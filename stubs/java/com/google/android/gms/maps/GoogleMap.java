// Stand-in for Google Maps' GoogleMap (play-services-maps, not served on Maven Central): nothing is
// drawn, so adding a marker and moving the camera are no-ops. Public constructor so a caller can
// hand one to onMapReady.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
