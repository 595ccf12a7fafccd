// Stand-in for ExoPlayer v1's ExtractorSampleSource (not served on Maven Central): it records the Uri
// and the data source's context and user agent for the MediaPlayer behind the stand-in player.
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;

    /**
     * The allocator and buffer size are ignored; MediaPlayer buffers itself.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public Uri getUri() {
        return uri;
    }

    public Context getContext() {
        return dataSource instanceof DefaultUriDataSource ? ((DefaultUriDataSource) dataSource).getContext() : null;
    }

    public String getUserAgent() {
        return dataSource instanceof DefaultUriDataSource ? ((DefaultUriDataSource) dataSource).getUserAgent() : null;
    }
}
