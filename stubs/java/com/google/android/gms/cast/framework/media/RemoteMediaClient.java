// Stand-in for Cast's RemoteMediaClient (play-services-cast-framework, not served on Maven
// Central): the stand-in CastSession never hands one out, so the methods the app calls are no-ops
// reporting an idle player.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

public class RemoteMediaClient {

    RemoteMediaClient() {
    }

    public interface Listener {

        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();
    }

    /**
     * These calls return nothing here, while Cast's RemoteMediaClient returns a PendingResult for
     * each request.
     */
    public void load(MediaInfo mediaInfo) {
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seek(long position) {
    }

    public void setStreamVolume(double volume) {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    public long getStreamDuration() {
        return 0;
    }

    public int getPlayerState() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public MediaInfo getMediaInfo() {
        return null;
    }

    public void addListener(Listener listener) {
    }

    public void removeListener(Listener listener) {
    }
}
