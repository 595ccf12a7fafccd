// Stand-in for Cast's CastSession (play-services-cast-framework, not served on Maven Central): the
// stand-in SessionManager never has one, so this type only lets the callers compile.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    CastSession() {
    }

    public boolean isConnected() {
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
