// Stand-in for ExoMedia 2.x's EMAudioPlayer (not served on Maven Central): the same calls, played by
// android.media.MediaPlayer, with its callbacks forwarded to ExoMedia's listener interfaces.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

public class EMAudioPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int audioStreamType = -1;
    private boolean sourceSet;
    private boolean prepared;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public EMAudioPlayer(Context context) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            notifyError();
            // Handled here, so MediaPlayer does not also report a completion
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferUpdateListener != null) onBufferUpdateListener.onBufferingUpdate(percent);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (onSeekCompletionListener != null) onSeekCompletionListener.onSeekComplete();
        });
    }

    private void notifyError() {
        if (onErrorListener != null) onErrorListener.onError();
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
        if (!released) mediaPlayer.setAudioStreamType(streamType);
    }

    /** Replaces any earlier source; the player goes back to idle first, as a reused player needs. */
    public void setDataSource(Context context, Uri uri) {
        if (released) return;
        mediaPlayer.reset();
        prepared = false;
        sourceSet = false;
        if (audioStreamType != -1) mediaPlayer.setAudioStreamType(audioStreamType);
        try {
            mediaPlayer.setDataSource(context, uri);
            sourceSet = true;
        } catch (Exception e) {
            // Reported when prepareAsync is called, like a stream that fails to open
        }
    }

    public void prepareAsync() {
        if (released) return;
        if (sourceSet) {
            try {
                mediaPlayer.prepareAsync();
                return;
            } catch (IllegalStateException e) {
                // falls through to the error report
            }
        }
        handler.post(this::notifyError);
    }

    public void start() {
        if (prepared && !released) mediaPlayer.start();
    }

    public void pause() {
        if (prepared && !released && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void stopPlayback() {
        if (released) return;
        mediaPlayer.reset();
        prepared = false;
        sourceSet = false;
    }

    public void release() {
        if (released) return;
        released = true;
        prepared = false;
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return prepared && !released && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared && !released ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** In milliseconds; -1 for a stream without a known length, 0 before it is prepared. */
    public int getDuration() {
        return prepared && !released ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(int milliseconds) {
        if (prepared && !released) mediaPlayer.seekTo(Math.max(0, milliseconds));
    }

    public void setVolume(float left, float right) {
        if (!released) mediaPlayer.setVolume(left, right);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }
}
