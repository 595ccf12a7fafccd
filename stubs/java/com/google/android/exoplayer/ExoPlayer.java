// Stand-in for ExoPlayer v1's ExoPlayer (r1.5.x is not served on Maven Central): the same interface,
// played by android.media.MediaPlayer (see ExoPlayerImpl). The STATE_* values are ExoPlayer v1's.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {
        private Factory() {
        }

        /** The buffer sizes are not used by the MediaPlayer behind the stand-in. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void stop();

    void release();
}
