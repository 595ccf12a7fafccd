// Stand-in for Google Maps' MapsInitializer (play-services-maps, not served on Maven Central):
// nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
