// Stand-in for Cast's CastStateListener (play-services-cast-framework, not served on Maven
// Central).
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
