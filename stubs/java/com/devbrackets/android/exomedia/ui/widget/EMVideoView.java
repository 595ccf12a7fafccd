// Stand-in for ExoMedia 2.x's EMVideoView (not served on Maven Central): a FrameLayout holding an
// android.widget.VideoView, with the VideoView's and its MediaPlayer's callbacks forwarded to
// ExoMedia's listener interfaces.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

public class EMVideoView extends FrameLayout {

    private final VideoView videoView;
    private Uri videoUri;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        // Unhandled errors fall back to VideoView's own message
        videoView.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError());
    }

    private void onVideoPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (onBufferUpdateListener != null) onBufferUpdateListener.onBufferingUpdate(percent);
            });
            mp.setOnSeekCompleteListener(player -> {
                if (onSeekCompletionListener != null) onSeekCompletionListener.onSeekComplete();
            });
        }
        if (onPreparedListener != null) onPreparedListener.onPrepared();
    }

    /** Sets the video and starts preparing it. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    /** The video last set, or null when none is set (or after stopPlayback/release). */
    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        videoUri = null;
    }

    public void release() {
        stopPlayback();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** In milliseconds; -1 when the length is unknown, as for a live stream. */
    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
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
