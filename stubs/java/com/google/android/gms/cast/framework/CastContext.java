// Stand-in for Cast's CastContext (play-services-cast-framework, not served on Maven Central): one
// shared context whose SessionManager never has a session; cast-state listeners are never called
// because no device is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static final CastContext INSTANCE = new CastContext();

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static CastContext getSharedInstance(Context context) {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
    }

    public void removeCastStateListener(CastStateListener listener) {
    }
}
