// Stand-in for ExoPlayer v1's MediaCodecAudioTrackRenderer (not served on Maven Central): it carries
// the sample source to play, and MSG_SET_VOLUME (ExoPlayer v1's value 1) sets the MediaPlayer volume.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME && mediaPlayer != null) {
            float volume = (Float) message;
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                throw new ExoPlaybackException(e);
            }
        }
    }
}
