// Stand-in for Cast's CastState (play-services-cast-framework, not served on Maven Central): only
// the constant the app compares against, with its real value.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
