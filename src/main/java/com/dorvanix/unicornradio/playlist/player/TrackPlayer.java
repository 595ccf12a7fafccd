/*
 * Plays one playlist track at a time through an ExoMedia EMAudioPlayer and reports each state
 * change to the PlaylistPlayerManager singleton. playTracks checks the network, sets the source
 * and prepares it asynchronously. The player's listener callbacks, all handled here, then set the
 * isPlaying, isPause and isBuffering flags and tell the manager about start, completion or error.
 * Releasing the player leaves the field null, and the next play request builds a fresh one with
 * the same listeners. The cast method reloads the current song and uses castPosition to resume at
 * a given offset.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;

public class TrackPlayer implements OnBufferUpdateListener, OnCompletionListener,
        OnPreparedListener, OnErrorListener, OnSeekCompletionListener {

    public static final String TAG = "TrackPlayer";
    public SongModel currentSong;
    /**
     * isPlaying tells that a track is currently playing.
     */
    private boolean isPlaying;
    /**
     * Holds the result of the last network check: the active network type, or -1 when no network
     * is active.
     */
    private int currentConnectionType;
    /**
     * Offset in milliseconds where the next prepared source starts. A value of 0 means from the
     * beginning, and onPrepared sets it back to 0 after use.
     */
    private long castPosition = 0L;
    /**
     * isPause tells that the running track has been paused.
     */
    private boolean isPause;
    private boolean isBuffering;
    private EMAudioPlayer exoMediaPlayer;
    private Context context;

    public TrackPlayer(Context context) {
        this.context = context;
        initMediaPlayer();
    }

    /**
     * Releases the player without touching any of the flags, unlike stopPocast.
     */
    public void closeAll() {
        if (exoMediaPlayer != null) {
            exoMediaPlayer.release();
        }
        exoMediaPlayer = null;
    }

    /**
     * Here we are trying to init player inly if there is no instance or it released.
     */
    private void initMediaPlayer() {

        // A player is only built when the field is null. An existing player keeps its listeners
        // and simply gets the new source.
        if (exoMediaPlayer == null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(this);
            exoMediaPlayer.setOnCompletionListener(this);
            exoMediaPlayer.setOnPreparedListener(this);
            exoMediaPlayer.setOnErrorListener(this);
            exoMediaPlayer.setOnSeekCompletionListener(this);
        }
    }

    private int checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The value -1 matches neither TYPE_WIFI nor TYPE_MOBILE, so the callers treat having no
        // network as an error.
        return activeNetwork != null ? activeNetwork.getType() : -1;
    }

    /**
     * Here we are trying to play Requested Playlist track
     */
    public void playTracks(SongModel songModel) {
        currentSong = songModel;
        isBuffering = true;
        // Buffering is reported before the network check. When there is no network, the manager
        // hears onPlayerBuffering and then onPlayingSongError.
        PlaylistPlayerManager.getInstance().onPlayerBuffering();
        // Streaming only starts on a Wi-Fi or mobile data connection.
        currentConnectionType = checkInternetConnection();
        if (currentConnectionType == ConnectivityManager.TYPE_WIFI
                || currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
            initMediaPlayer();
            String songURL = currentSong.songURL.replace(" ", "%20");
            exoMediaPlayer.setDataSource(context, Uri.parse(songURL));
            // Playback does not start here; it starts in onPrepared.
            exoMediaPlayer.prepareAsync();
            Log.d(TAG, "play high quality radio");
        } else {
            PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.internet_connection));
            isBuffering = false;
            Log.d(TAG, "not playing radio");
        }
    }

    public void resumeTrack() {
        // Both the isPlaying flag and the player itself must show that nothing is playing. After
        // stopPocast or closeAll the player is null, so this does nothing until playTracks runs
        // again.
        if (!isPlaying && exoMediaPlayer != null && !exoMediaPlayer.isPlaying()) {
            exoMediaPlayer.start();
            isPlaying = true;
            isPause = false;
        }
    }

    public void pauseTrack() {
        if (isPlaying && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
            exoMediaPlayer.pause();
            isPlaying = false;
            isPause = true;
        }
    }


    public void dummySeek() {
        // Jumps to 15000 ms before the end, so a 200000 ms track moves to position 185000.
        exoMediaPlayer.seekTo(exoMediaPlayer.getDuration() - 15000);
    }


    /**
     * Stops playback and releases the player.
     */
    public void stopPocast() {
        // Leaves isPlaying and isPause false and the player released; isBuffering keeps its value.
        if (exoMediaPlayer != null) {
            isPlaying = false;
            isPause = true;
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
            exoMediaPlayer = null;
            isPause = false;
        }
    }

    //For Chrome Cast
    public int getPoscastPosition() {
        // Returns the position in milliseconds from the player, or 0 once it has been released.
        if (exoMediaPlayer != null) {
            return exoMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void playPodcastAfterCast(long castPosition) {
        // Does nothing unless isPlaying is already true. For example, a castPosition of 90000 is
        // stored here, and onPrepared seeks to 90000 before starting.
        if (isPlaying) {
            this.castPosition = castPosition;
            isBuffering = true;
            PlaylistPlayerManager.getInstance().onPlayerBuffering();
            currentConnectionType = checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI
                    || currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                initMediaPlayer();
                // Spaces are escaped as in playTracks.
                exoMediaPlayer.setDataSource(context, Uri.parse(currentSong.songURL.replace(" ", "%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality song");
            } else {
                PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.internet_connection));
                isBuffering = false;
                isPlaying = false;
                Log.d(TAG, "not playing song");
            }
        }
    }

    public void stopPlayback() {
        // Only pauses; the player stays allocated, unlike in stopPocast.
        pauseTrack();
    }

    public void startPlayback() {
        resumeTrack();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * Sets only the flag. pauseTrack and resumeTrack check it, so setting it to true while the
     * player is paused makes resumeTrack do nothing.
     */
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * MediaPlayer callbacks Listener
     */
    @Override
    public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
        // Below Jelly Bean the flags are derived from the player here. On later versions this
        // callback changes nothing, and percent is never read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (exoMediaPlayer.isPlaying()) {
                isPlaying = true;
                isBuffering = false;
            } else {
                isBuffering = true;
                isPlaying = false;
            }
        }
    }

    @Override
    public void onCompletion() {
        isPlaying = false;
        isBuffering = false;
        isPause = false;
        PlaylistPlayerManager.getInstance().onSongCompleted();
    }

    @Override
    public void onPrepared() {
        // The cast offset is applied before start and cleared at the end, so a later playTracks
        // starts from 0.
        if (castPosition > 0) {
            exoMediaPlayer.seekTo((int) castPosition);
        }

        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        isPause = false;

        PlaylistPlayerManager.getInstance().onStartPlayingSong();
        castPosition = 0;
    }

    @Override
    public boolean onError() {
        isPlaying = false;
        isBuffering = false;
        PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.server_down));
        Log.i(TAG, "onError");
        return true;
    }

    @Override
    public void onSeekComplete() {
    }

}
