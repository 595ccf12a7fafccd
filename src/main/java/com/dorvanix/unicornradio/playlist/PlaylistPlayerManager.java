/*
 * Drives playlist playback as one shared instance: it keeps the current playlist and track index,
 * sets the isPlaying flags on PlaylistModel and SongModel, and sends play, pause and resume either
 * to the local TrackPlayer or to a connected Cast session's RemoteMediaClient. A UI registers a
 * TrackPlayerInterface through synClass, which also fetches the Cast context. The local player
 * reports back through onPlayerBuffering, onStartPlayingSong, onPlayingSongError and
 * onSongCompleted, and the Cast client reports through onStatusUpdated. lastPlayingPosition
 * indexes mCurrentPlayingPlaylist.arrayTracks and is shared by every playback method, so a
 * playlist must be set before pause, resume or next. Each new track stops the radio and podcast
 * services and registers a call-state listener, and stopAllAndReset undoes both and stops the
 * notification service.
 */
package com.dorvanix.unicornradio.playlist;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.playlist.player.TrackNotification;
import com.dorvanix.unicornradio.playlist.player.TrackPlayer;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements RemoteMediaClient.Listener so that prepareCast can register this instance and receive
 * the receiver's state changes in onStatusUpdated.
 */
public class PlaylistPlayerManager implements RemoteMediaClient.Listener {

    private static final String TAG = "PlaylistPlayerManager";
    /**
     * Actions sent to TrackNotification by displayNotification: the PLAY action goes with the play
     * icon after a pause, and the PAUSE action goes with the pause icon after a resume or a start.
     */
    public static final String DISPLAY_SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY";
    public static final String DISPLAY_SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY_PAUSE";

    public static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";

    public static final String START_PLAYLIST = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_START";
    /**
     * Index into mCurrentPlayingPlaylist.arrayTracks of the current track. A value of -1 means no
     * track is chosen, so the next non-shuffle step lands on 0 (-1 + 1).
     */
    private int lastPlayingPosition = 0;
    private TelephonyManager telephonyManager;
    /**
     * Set only when a call stopped playback, so that CALL_STATE_IDLE restarts only what a call
     * interrupted.
     */
    private boolean isPausedByCall;
    ArrayList<PlaylistModel> playlistModels;
    /**
     * stopAllAndReset clears this playlist's flags and sets it to null, together with
     * mCurrentPlayingPlaylist.
     */
    public PlaylistModel currentPlaylistModel;
    /**
     * Playlist that lastPlayingPosition indexes. It is null at first and after stopAllAndReset;
     * while it is null, pauseSong, resumeSong and displayNotification do nothing.
     */
    private PlaylistModel mCurrentPlayingPlaylist;

    private TrackPlayerInterface mTrackPlayerInterface;
    /**
     * Set by the play entry points. When it is true, getSongFromPlaylist picks a random index
     * other than the current one instead of the next one.
     */
    private boolean isShuffle = false;

    private CastContext castContext;
    private MediaControllerCompat mController;
    private MediaSessionCompat mSession;
    private TrackPlayer mTrackPlayer;

    /**
     * Created eagerly when the class loads, so the constructor runs at that point and needs
     * AppController.getInstance() to already return a usable context.
     */
    private static PlaylistPlayerManager ourInstance = new PlaylistPlayerManager();

    public static PlaylistPlayerManager getInstance() {
        return ourInstance;
    }


    private PlaylistPlayerManager() {
        mTrackPlayer = new TrackPlayer(AppController.getInstance());
        // The media session is built once here; onStatusUpdated and the call listener drive it
        // through mController.
        initMediaSession();
        telephonyManager = (TelephonyManager) AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

    }

    /**
     * Pause coming from the notification: it updates flags and playback first, then asks the UI to
     * refresh.
     */
    public void pauseFromNotification() {
        pauseSong();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }
    /**
     * Calls resetAll on the registered UI, not onRefreshUI; stopAllAndReset uses it once all state
     * is cleared.
     */
    private void onRefreshUI() {
        if (mTrackPlayerInterface != null) {
           mTrackPlayerInterface.resetAll();
        }
    }
    public void resumeFromNotification() {
        resumeSong();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }
    /**
     * Copies the playing flag by index from the current playlist to its replacement, then switches
     * to the replacement. The replacement must have at least as many tracks as the playing index,
     * or get(index) throws. If no track is playing, nothing is copied.
     */
    void replaceThisInstanceWithThis(PlaylistModel playlistModel) {
        int index = 0;
        // Requires mCurrentPlayingPlaylist to be non-null. Example: if track 2 of the old list is
        // playing, track 2 of the new list is flagged, and flags already set on the new list stay
        // as they are.
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (songModel.isPlaying) {
                playlistModel.arrayTracks.get(index).isPlaying = true;
                break;
            }
            index++;
        }
        mCurrentPlayingPlaylist = playlistModel;
    }

    /**
     * Sets the Cast context that play, pause and resume read. If the Cast context cannot be
     * obtained, the exception is only printed and castContext stays unchanged; while it is null,
     * tracks play on the local player.
     */
    public void synClass(TrackPlayerInterface trackPlayerInterface) {

        this.mTrackPlayerInterface = trackPlayerInterface;
        try {
            castContext = CastContext.getSharedInstance(AppController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    public void playPausePlaylist(PlaylistModel playlistModelNow, boolean isShuffle) {

        // Unlike playPlaylistWith, this keeps lastPlayingPosition, so the same track is paused or
        // resumed instead of a new one starting.
        this.isShuffle = isShuffle;
        mCurrentPlayingPlaylist = playlistModelNow;
        stopOrResumeThePlaylist();
    }

    private void stopOrResumeThePlaylist() {
        //resume or pause the last played song if its position is valid
        if (lastPlayingPosition < mCurrentPlayingPlaylist.arrayTracks.size() && lastPlayingPosition >= 0) {
            SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            // The playlist's own isPlaying flag decides the action: true resumes the track and
            // false pauses it.
            songModel.isPlaying = mCurrentPlayingPlaylist.isPlaying;
            if (songModel.isPlaying) {
                resumeSong();
            } else {
                pauseSong();
            }
        }
        else{
            // An out-of-range index only logs and changes nothing, for example -1 when
            // playPlaylistWith or stopAllAndReset set it and no track was started since.
            Logy.debugLog("Please check this developer(G) last POS"+lastPlayingPosition);
        }
    }

    public void playPlaylistWith(PlaylistModel playlistModelNow, boolean isShuffle) {
        this.isShuffle = isShuffle;
        mCurrentPlayingPlaylist = playlistModelNow;
        // With -1, the non-shuffle step picks index 0. With shuffle, every random index differs
        // from -1, so the first draw is kept; a one-track list wraps -1 to 0.
        lastPlayingPosition = -1;
        playSongNext();
    }

    private void playSongNext() {
        SongModel model = getSongFromPlaylist();
        // Clears the flag on every other track. Tracks are compared by name ignoring case, so a
        // track that shares the chosen track's name keeps its flag.
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (!songModel.songName.equalsIgnoreCase(model.songName)) {
                songModel.isPlaying = false;
            }
        }
        playNewSong();

    }

    private SongModel getSongFromPlaylist() {
        int position = lastPlayingPosition;
        SongModel songModel;
        // An empty arrayTracks makes get(0) below throw IndexOutOfBoundsException.
        int lengthOfSongs = mCurrentPlayingPlaylist.arrayTracks.size();
        if (isShuffle) {
            //get any other song rather than this song
            while (position == lastPlayingPosition && lengthOfSongs > 1) {
                Random random = new Random();
                position = random.nextInt(lengthOfSongs);
            }
        } else {
            //get next song
            position = lastPlayingPosition;
            // Example: current 4 of 5 tracks gives 5, which the check below wraps to 0, so the
            // playlist loops.
            position++;
        }
        if (position >= lengthOfSongs || position < 0) {
            position = 0;
        }
        songModel = mCurrentPlayingPlaylist.arrayTracks.get(position);
        songModel.isPlaying = true;
        // Saving the choice here is what later pause, resume and notification calls read.
        lastPlayingPosition = position;
        return songModel;
    }

    public boolean isItPlaylistPlaying(PlaylistModel playlistModel){
        // Playlists are matched by name ignoring case, not by reference.
        return mCurrentPlayingPlaylist != null && playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName);
    }
    boolean isCurrentPlaylistPlaying(){
        // Throws NullPointerException if no playlist is current.
        return mCurrentPlayingPlaylist.isPlaying;
    }

    /**
     * Clears flags only; playback, lastPlayingPosition and the playlist reference stay unchanged.
     */
    public void offLastPlaylist(){
        if(mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
                if (songModel.isPlaying) {
                    songModel.isPlaying = false;
                }
            }
        }
    }

    public boolean isShuffleOnInCurrent(PlaylistModel playlistModel){
        // True only when shuffle is on and the given playlist matches the current one by name.
        return  mCurrentPlayingPlaylist != null && isShuffle && playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName);
    }

    public void stopAllAndReset() {
        // Resetting to -1 makes the next playPlaylistWith-style step start at index 0.
        lastPlayingPosition = -1;
        isShuffle = false;
        if (currentPlaylistModel != null) {
            currentPlaylistModel.isPlaying = false;
            for (SongModel songModel : currentPlaylistModel.arrayTracks) {
                if (songModel.isPlaying) {
                    songModel.isPlaying = false;
                }
            }
        }
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
                if (songModel.isPlaying) {
                    songModel.isPlaying = false;
                }
            }
        }
        currentPlaylistModel = null;
        mCurrentPlayingPlaylist = null;
        // Only the local TrackPlayer is closed here; no call is made to a Cast session.
        mTrackPlayer.closeAll();
        onRefreshUI();
        // Unregistering the call listener keeps a later call from restarting playback.
        cancelPhoneListener();
        // Stops the TrackNotification service that displayNotification starts.
        Intent stopIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        AppController.getInstance().stopService(stopIntent);
    }

    public void playPausePlaylistSong(PlaylistModel playlistModel, int position) {
        // position indexes mCurrentPlayingPlaylist, which must already be set. The playlistModel
        // argument only receives the final isPlaying flag.
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(position);

        // The same index toggles: a playing track pauses and a paused one resumes. Any other index
        // starts that track fresh.
        if (position == lastPlayingPosition) {
            songModel.isPlaying = !songModel.isPlaying;
            if (songModel.isPlaying) {
                resumeSong();
            } else {
                pauseSong();
            }
        } else {
            lastPlayingPosition = position;
            songModel.isPlaying = true;
            playNewSong();
        }
        for (SongModel otherSong : mCurrentPlayingPlaylist.arrayTracks) {
            if (!otherSong.songName.equalsIgnoreCase(songModel.songName)) {
                otherSong.isPlaying = false;
            }
        }
        // Both playlist objects end with the track's state, so the UI and the manager agree even
        // when they are different instances.
        mCurrentPlayingPlaylist.isPlaying = songModel.isPlaying;
        playlistModel.isPlaying = songModel.isPlaying;
    }

    /**
     * Clears all flags on the previously playing playlist first, so that only one playlist is ever
     * marked as playing. Then it switches to the given playlist and starts the track at
     * position.
     */
    public void playThisSongWithPlaylist(PlaylistModel playlistModel, int position) {
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel otherSong : mCurrentPlayingPlaylist.arrayTracks) {
                otherSong.isPlaying = false;
            }

        }
        mCurrentPlayingPlaylist = playlistModel;
        mCurrentPlayingPlaylist.isPlaying = true;
        lastPlayingPosition = position;
        // position must lie within the new playlist; otherwise get throws after the old flags are
        // cleared and lastPlayingPosition is already overwritten.
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(position);
        songModel.isPlaying = true;
        for (SongModel otherSong : mCurrentPlayingPlaylist.arrayTracks) {
            if (!otherSong.songName.equalsIgnoreCase(songModel.songName)) {
                otherSong.isPlaying = false;
            }
        }
        playNewSong();
    }

    private void stopRadioAndPodCastService() {
        // NewRadioService and PodcastService are stopped only when their static isPlaying flags
        // are set; RadioService is always sent a stop.
        if (NewRadioService.isPlaying) {
            Intent stopIntent = new Intent(AppController.getInstance(), NewRadioService.class);
            AppController.getInstance().stopService(stopIntent);
        }
        if (PodcastService.isPlaying) {
            Intent stopIntent = new Intent(AppController.getInstance(), PodcastService.class);
            AppController.getInstance().stopService(stopIntent);
        }
        Intent stopIntent = new Intent(AppController.getInstance(), RadioService.class);
        AppController.getInstance().stopService(stopIntent);

    }

    /**
     * The call-state listener is registered and the radio and podcast services are stopped before
     * each new track, so only one audio source runs. The track goes to the Cast receiver when a
     * connected session exists, and to the local player otherwise, also while synClass has set no
     * castContext.
     */
    private void playNewSong() {
        requestPhoneListener();
        stopRadioAndPodCastService();
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        songModel.songViewPost(songModel.songID);
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            playOnCast(songModel);
        } else {
            mTrackPlayer.playTracks(songModel);
        }

    }

    /**
     * Advances according to the current shuffle mode. onStatusUpdated also calls it when a Cast
     * item finishes.
     */
    public void playNextSong() {
        playSongNext();
    }

    private void pauseSong() {
        if (mCurrentPlayingPlaylist != null) {
            // lastPlayingPosition must index the playlist here, or get throws.
            SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            songModel.isPlaying = false;
            mCurrentPlayingPlaylist.isPlaying = false;
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                pauseCast();
            } else {
                mTrackPlayer.pauseTrack();
            }
            // After a pause the notification offers Play.
            displayNotification(android.R.drawable.ic_media_play, "Play", DISPLAY_SERVICE_TRACK_PLAY);
        }

    }
    private void displayNotification(int icon, String title, String service) {
        if (mCurrentPlayingPlaylist != null) {
            // The notification shows the current track's name and artist with the playlist's
            // image; a null image is sent as an empty string. The icon, title and action come from
            // the caller.
            SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            String songImageLink = mCurrentPlayingPlaylist.playlistImage;
            Intent sendIntent = new Intent(AppController.getInstance(), TrackNotification.class);
            sendIntent.putExtra("song_name", songModel.songName);
            sendIntent.putExtra("artist_name", songModel.artistName);
            if (songImageLink == null) {
                songImageLink = "";
            }
            sendIntent.putExtra("song_file_url", songImageLink);
            sendIntent.putExtra("icon", icon);
            sendIntent.putExtra("title", title);
            sendIntent.setAction(service);
            AppController.getInstance().startService(sendIntent);
        }
    }

    private void resumeSong() {
        if (mCurrentPlayingPlaylist != null) {
            // Mirrors pauseSong: it sets both flags, routes to Cast or the local player by the
            // same session check, then switches the notification to Pause.
            SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            songModel.isPlaying = true;
            mCurrentPlayingPlaylist.isPlaying = true;
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                resumeCast();
            } else {
                mTrackPlayer.resumeTrack();
            }
            displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
        }
    }

    public void onPlayerBuffering() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onPreparing();
        }
    }

    /**
     * Tells the UI that playback started and switches the notification to the Pause icon and
     * action.
     */
    public void onStartPlayingSong() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onStartPlaying();
        }
        displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
    }

    public void onPlayingSongError(String errorMSG) {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onPlayerError(errorMSG);
        }
    }

    /**
     * Auto-advance: the next track follows the shuffle mode, then the UI refreshes.
     */
    public void onSongCompleted() {
        playSongNext();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }






    ///////////////////
    //          CAST
    /////////////////////
    private void playOnCast(SongModel songModel) {
        // An interrupt during prepareCast's wait is only printed, and the track is then not loaded
        // on the receiver.
        try {
            prepareCast(songModel);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void pauseCast() {
        // Pauses only when the receiver is playing, so a repeated pause sends nothing.
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
            }
        }
    }

    private void resumeCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            // Sends play only when the receiver is not already playing.
            if (!castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }
        }
    }
    public void dummySeek() {
        mTrackPlayer.dummySeek();
    }
   public void serviceCastPlayStoped(long seekTo) {
        if (mTrackPlayer != null) {
            // Passes seekTo to the local player once Cast playback has ended.
            mTrackPlayer.playPodcastAfterCast(seekTo);
        }
    }
    public void serviceCastPlayStart(){
        // Moves a locally playing track onto the Cast session; nothing happens if the local player
        // is not playing.
        if(mTrackPlayer.isPlaying()){
            try {
                prepareCast(mTrackPlayer.currentSong);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    private void prepareCast(SongModel songModel) throws InterruptedException {
        // Requires a current Cast session, because castContext and the session are not
        // null-checked here. If the receiver is playing, it is stopped and the calling thread
        // blocks for one second before the new load.
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }
        mTrackPlayer.currentSong = songModel;
        // The local position is read before the local stream is stopped, and load passes it to the
        // receiver as the start position.
        int position = mTrackPlayer.getPoscastPosition();
        mTrackPlayer.stopPocast();
        MediaMetadata trackMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        trackMetadata.putString(MediaMetadata.KEY_TITLE, songModel.songName);
        trackMetadata.putString(MediaMetadata.KEY_SUBTITLE, songModel.artistName);
        if (mCurrentPlayingPlaylist != null && mCurrentPlayingPlaylist.playlistImage != null && !mCurrentPlayingPlaylist.playlistImage.isEmpty()) {
            trackMetadata.addImage(new WebImage(Uri.parse(mCurrentPlayingPlaylist.playlistImage)));
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(songModel.songURL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(trackMetadata)
                .setContentType("audio/mpeg").build();
        // Removing before adding keeps this listener registered once, even though prepareCast runs
        // for every track.
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, position);
    }
    private void initMediaSession() {
        if (mSession == null) {
            // Media buttons reach the support MediaButtonReceiver through a broadcast
            // PendingIntent. The session handles both media buttons and transport controls.
            ComponentName mRemoteControlResponder = new ComponentName(AppController.getInstance().getPackageName(), MediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mRemoteControlResponder);

            PendingIntent mPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0,
                    mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mSession = new MediaSessionCompat(AppController.getInstance(), "PlaylistPlayerManager", mRemoteControlResponder, mPendingIntent);
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mController = new MediaControllerCompat(AppController.getInstance(), mSession);
            mSession.setActive(true);
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                }


                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    mSession.setExtras(extras);
                }
            });
        }
    }
    @Override
    public void onStatusUpdated() {
        try {
            // Copies the receiver's state into the media session: playing calls play, while paused
            // and canceled call stop. A finished item advances to the next track, and the other
            // idle reasons do nothing. Any exception, such as a session that is gone, is printed
            // and ignored.
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();
            switch (playerState) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mController.getTransportControls().play();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mController.getTransportControls().stop();
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            playNextSong();
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            mController.getTransportControls().stop();
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.d("", "");
                            break;
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMetadataUpdated() {

    }
    @Override
    public void onQueueStatusUpdated() {

    }
    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }



    ///////////////////////////
    ///          CALL STATE
    //////////////////////
    private void requestPhoneListener() {
        // Listens for call-state changes only; cancelPhoneListener passes LISTEN_NONE to stop
        // them.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void cancelPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * Ringing or off-hook stops active or buffering playback and marks it paused. When the call
     * ends (idle), playback the call paused is restarted; a track the user paused stays paused.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Only active or buffering local playback is stopped. The session's stop and
                    // the pause flag are set together with isPausedByCall, so idle can tell this
                    // pause apart from one the user made.
                    if (mTrackPlayer.isPlaying() || mTrackPlayer.isBuffering()) {
                        mTrackPlayer.stopPlayback();
                        mController.getTransportControls().stop();
                        mTrackPlayer.setIsPause(true);
                        isPausedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isPausedByCall && mTrackPlayer.isPause()) {
                        mTrackPlayer.startPlayback();
                        mTrackPlayer.setIsPause(false);
                    }
                    // Cleared on every idle, so a later idle without a call-caused pause does
                    // nothing.
                    isPausedByCall = false;
                    break;
            }
        }
    };
    /**
     * Callbacks to the UI registered through synClass; the manager checks for null before each
     * call.
     */
    public interface TrackPlayerInterface {
        void onStartPlaying();

        void onPreparing();

        void onRefreshUI();

        void resetAll();

        void onPlayerError(String errorMSG);
    }
}
