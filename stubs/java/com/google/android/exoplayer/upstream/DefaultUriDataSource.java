// Stand-in for ExoPlayer v1's DefaultUriDataSource (not served on Maven Central): it keeps the context
// and user agent that the MediaPlayer behind the stand-in player opens the stream with.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    /**
     * The TransferListener is never called here.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
