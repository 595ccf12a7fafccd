// Stand-in for ExoPlayer v1's MediaCodecSelector (not served on Maven Central): MediaPlayer picks the
// codec itself, so DEFAULT is only a token.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
