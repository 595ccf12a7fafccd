// Stand-in for Google Maps' CameraUpdate (play-services-maps, not served on Maven Central): the
// result type of CameraUpdateFactory.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
