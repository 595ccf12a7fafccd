// Part of the ExoPlayer v1 stand-in (not served on Maven Central): the player behind
// ExoPlayer.Factory, built on android.media.MediaPlayer. prepare() opens the renderer's Uri with
// prepareAsync; MediaPlayer's callbacks become the STATE_* changes and onPlayerError.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        for (TrackRenderer renderer : renderers) {
            renderer.mediaPlayer = mediaPlayer;
        }
        final MediaPlayer player = mediaPlayer;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            applyPlayWhenReady();
            // Goes straight from PREPARING to READY; ExoPlayer v1 passes through BUFFERING first.
            setState(STATE_READY);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        setState(STATE_PREPARING);
        ExtractorSampleSource source = null;
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioTrackRenderer
                    && ((MediaCodecAudioTrackRenderer) renderer).source instanceof ExtractorSampleSource) {
                source = (ExtractorSampleSource) ((MediaCodecAudioTrackRenderer) renderer).source;
            }
        }
        try {
            if (source == null) {
                throw new IllegalArgumentException("no audio source");
            }
            Map<String, String> headers = new HashMap<>();
            if (source.getUserAgent() != null) {
                headers.put("User-Agent", source.getUserAgent());
            }
            if (source.getContext() != null) {
                player.setDataSource(source.getContext(), source.getUri(), headers);
            } else {
                player.setDataSource(source.getUri().toString());
            }
            player.prepareAsync();
        } catch (Exception e) {
            final ExoPlaybackException error = new ExoPlaybackException(e);
            handler.post(() -> {
                if (mediaPlayer == player) fail(error);
            });
        }
    }

    private void fail(ExoPlaybackException error) {
        prepared = false;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        if (state == playbackState) return;
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void applyPlayWhenReady() {
        if (mediaPlayer == null || !prepared) return;
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        applyPlayWhenReady();
        // Unlike ExoPlayer v1, no onPlayerStateChanged reports the new playWhenReady.
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // Runs on the caller's thread at once; ExoPlayer v1 queues it for its playback thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
