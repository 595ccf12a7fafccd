// Stand-in for Cast's CastButtonFactory (play-services-cast-framework, not served on Maven
// Central): there are no cast routes, so setting up the button does nothing.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
