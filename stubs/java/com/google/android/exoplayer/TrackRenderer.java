// Stand-in for ExoPlayer v1's TrackRenderer (not served on Maven Central): here it only carries the
// MediaPlayer the stand-in player gives it in prepare().
package com.google.android.exoplayer;

import android.media.MediaPlayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    MediaPlayer mediaPlayer;

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
