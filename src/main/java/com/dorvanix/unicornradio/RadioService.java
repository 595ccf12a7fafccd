/*
 * Runs radio streams and podcast episodes in a background service, driven by action strings that
 * arrive as start intents, and reports back to the UI through broadcasts. onStartCommand sends
 * each action to the local RadioPlayer or, when a Cast session is connected, to that session's
 * RemoteMediaClient. Player callbacks and Cast status updates then send state codes on the buffer
 * broadcasts and drive a private MediaSession. The session's controller serves as an internal
 * relay: play, stop and the "metadata" custom action reach the session callback, which rebuilds
 * the foreground notification with a matching play or pause button. Audio focus, call-state and
 * connectivity listeners are taken while playing and dropped on stop or error. A one-second
 * handler loop publishes podcast seek positions.
 */
package com.dorvanix.unicornradio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.IcyURLStreamHandler;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener roles: RadioPlayer callbacks for local playback, audio focus changes
 * for this service, and status updates from the Cast remote media client.
 */
public class RadioService extends Service implements
        RadioPlayer.RadioPlayerInterface,
        AudioManager.OnAudioFocusChangeListener, RemoteMediaClient.Listener {

    private static final String TAG = "RadioService";

    /**
     * Action strings for the intents that start this service; the notification's play, pause and
     * stop buttons reuse the same strings to call back into onStartCommand.
     */
    public static final String SERVICE_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAY";
    public static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public static final String SERVICE_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP";
    public static final String SERVICE_STOP_AND_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY";
    public static final String SERVICE_IS_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY";

    public static final String SERVICE_IS_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PODCAST_PLAY";
    public static final String SERVICE_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PLAY";
    public static final String SERVICE_PODCAST_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PAUSE";

    public static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";

    public static final String SERVICE_CAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_PLAY";
    public static final String SERVICE_CAST_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_STOP";

    /**
     * Sent by the notification's collapse button; onStartCommand answers it by calling onDestroy
     * directly.
     */
    public static final String STOP_SELF = "com.dorvanix.dorvanix.RadioService.STOP_SELF";

    /**
     * Extra keys that hold a station, podcast or track as JSON text; onStartCommand parses them
     * with new JSONObject inside try blocks, so malformed text or a missing extra ends that branch
     * with a printed stack trace.
     */
    public static final String STATION_JSON = "STATION_JSON";
    public static final String PODCAST_JSON = "PODCAST_JSON";
    public static final String TRACK_JSON = "TRACK_JSON";

    /**
     * The foreground notification is started under NOTIFICATION_ID with no tag, while the
     * cover-loading Target re-posts it under NOTIFICATION_TAG with the same id; cancelAll in
     * buildNotification and onDestroy removes both.
     */
    public static final int NOTIFICATION_ID = 2;
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    /**
     * BROADCAST_BUFFER carries radio state in "buffering", PODCAST_BUFFER carries podcast state in
     * "podcastBuffer", PODCAST_SEEKBAR carries position, duration and song_id once a second, and
     * PODCAST_RECIEVER is received from the UI with a "seek" target.
     */
    public static final String BROADCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.broadcastbuffer";
    public static final String PODCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.PODCAST_BUFFER";
    public static final String PODCAST_RECIEVER = "com.dorvanix.dorvanix.RadioService.PODCAST_RECIEVER";
    public static final String PODCAST_SEEKBAR = "com.dorvanix.dorvanix.RadioService.PODCAST_SEEKBAR";

    /**
     * Broadcast intents are created once and reused, so their extras persist between sends: an
     * earlier "errorType" or "metadata" value stays attached to later broadcasts, and receivers
     * must read the state code first. Codes sent: 1 when prepared or Cast is buffering, 2 when
     * playback starts, 3 when stopped or not playing, 4 on error, 5 with new metadata, and 0 on
     * the podcast intent when the asked-for episode is the one playing.
     */
    private Intent bufferIntent;
    private Intent podcastSeekbarIntent;
    private Intent podcastBufferIntent;
    private Intent notificationIntent;

    /**
     * Latest metadata seen by onMetaDataAvaliable; SERVICE_IS_PLAY replays it to a UI, and
     * onStopPlayed and onPlayerError set it to null.
     */
    private JSONObject lastMetadata;

    private RadioPlayer radioPlayer;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;

    /**
     * Guard flags so the connectivity and seek receivers are registered and unregistered at most
     * once each; unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean isBroadcastRegister;
    /**
     * True only after a ducking focus loss made lowVolume report success, so a later focus gain
     * restores the volume only in that case.
     */
    private boolean isVolumeDown;
    /**
     * Created while the service object is built on the main thread, so it posts to the main
     * looper; it runs updateSeekBarRunnable.
     */
    private final Handler seekPositionHandler = new Handler();
    private boolean isSeekRegister;

    /**
     * Built lazily by the first buildNotification call together with customView and bigViews, then
     * reused and changed by every later call and by the cover Target.
     */
    private NotificationCompat.Builder builder;
    private Picasso picasso;

    /**
     * Created once in initMediaSession; the service sends play, stop and custom actions through
     * mController, and these come back through the session callback to rebuild the notification.
     */
    private android.support.v4.media.session.MediaSessionCompat mSession;
    private android.support.v4.media.session.MediaControllerCompat mController;

    RemoteViews customView, bigViews;
    /**
     * Stays null if the shared Cast context cannot be obtained in onCreate.
     */
    private CastContext castContext;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, which is why Throwable and not Exception is caught; a service recreated in
        // the same process reaches the catch.
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    // Only the icy scheme gets the custom handler; returning null for other
                    // protocols makes URL fall back to its built-in handlers, so http and https
                    // behave as before.
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            // already set, ignoring
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        WifiManager wm = (WifiManager) getSystemService(RadioService.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "myLock");
        bufferIntent = new Intent(BROADCAST_BUFFER);
        podcastBufferIntent = new Intent(PODCAST_BUFFER);
        podcastSeekbarIntent = new Intent(PODCAST_SEEKBAR);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The service registers itself for player callbacks before any play request can arrive.
        radioPlayer = new RadioPlayer(this);
        radioPlayer.setRadioPlayerInterface(this);
        picasso = Picasso.with(this);
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, but initMediaSession builds the session only when mSession is null,
        // so the session and controller exist before any branch below uses mController.
        initMediaSession();

        // A START_STICKY restart can deliver a null intent, which skips every branch and only
        // returns.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(STOP_SELF)) {
                onDestroy();
            } else if (intent.getAction().equals(SERVICE_PLAY)) {
                // Starting a station first stops and resets the playlist manager; with a connected
                // Cast session the station is loaded on the receiver, otherwise connectivity
                // changes are watched and the local player starts.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                try {
                    if (castContext.getSessionManager().getCurrentCastSession() != null
                            &&
                            castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                        prepareCast(new JSONObject(intent.getStringExtra(STATION_JSON)));
                    } else {
                        registerBroadcastReciever();
                        radioPlayer.playRadio(new JSONObject(intent.getStringExtra(STATION_JSON)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(SERVICE_STOP)) {
                // With a connected session the stop goes only to the remote client and the local
                // player and receivers are left untouched; otherwise the connectivity receiver is
                // dropped and the local radio stops.
                if (castContext.getSessionManager().getCurrentCastSession() != null
                        &&
                        castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                } else {
                    unregisterBroadcastReciever();
                    radioPlayer.stopRadio();
                }

            } else if (intent.getAction().equals(SERVICE_IS_PLAY)) {
                // Answers a UI asking for the radio state: while radio plays it re-sends code 2
                // and the cached metadata, otherwise code 3.
                if (radioPlayer.isPlaying() && radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                    resetPlayButtonToPause();
                    onMetaDataAvaliable(lastMetadata);
                } else {
                    bufferIntent.putExtra("buffering", 3);
                    sendBroadcast(bufferIntent);
                }

            } else if (intent.getAction().equals(SERVICE_STOP_AND_PLAY)) {
                // Switching stations acts only when something is playing and not buffering. After
                // stopping, the thread sleeps one second before the new station starts;
                // onStartCommand runs on the main thread, so the sleep blocks it. Without
                // STATION_JSON, playRadio runs with the station object already set on the player.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                if (radioPlayer.isPlaying() && !radioPlayer.isBuffering()) {
                    if (castContext.getSessionManager().getCurrentCastSession() != null
                            &&
                            castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                    } else {
                        radioPlayer.stopRadio();
                    }
                    try {
                        Thread.sleep(1000);
                        if (castContext.getSessionManager().getCurrentCastSession() != null
                                &&
                                castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                            prepareCast(new JSONObject(intent.getStringExtra(STATION_JSON)));
                        } else {
                            if (intent.hasExtra(STATION_JSON)) {
                                radioPlayer.setStationJsonObject(new JSONObject(intent.getStringExtra(STATION_JSON)));
                            }
                            radioPlayer.playRadio();
                        }
                    } catch (Exception e) {
                    }
                }

            } else if (intent.getAction().equals(SERVICE_CAST_PLAY)) {
                // Hands current local playback over to a Cast session; any exception, including a
                // missing session, is printed and ignored.
                try {
                    playCast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(SERVICE_CAST_STOP)) {
                // cast_position defaults to 0, so a podcast resumes locally from the start when
                // the extra is absent.
                stopCast(intent.getLongExtra("cast_position", 0));

            } else if (intent.getAction().equals(SERVICE_IS_PODCAST_PLAY)) {
                // Answers a UI asking whether the podcast with this song_id is the one now
                // playing.
                isPodcastPlaying(intent.getStringExtra("song_id"));

            } else if (intent.getAction().equals(SERVICE_PODCAST_PLAY)) {
                // A podcast request stops the playlist manager, then plays on the Cast receiver
                // when connected or locally otherwise; a missing PODCAST_JSON passes null to
                // either path.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                try {
                    if (castContext.getSessionManager().getCurrentCastSession() != null
                            &&
                            castContext.getSessionManager().getCurrentCastSession().isConnected()
                            ) {
                        playPodcastOnCast(intent.hasExtra(PODCAST_JSON) ? new JSONObject(intent.getStringExtra(PODCAST_JSON)) : null);
                    } else {
                        radioPlayer.playPodcast(intent.hasExtra(PODCAST_JSON) ? new JSONObject(intent.getStringExtra(PODCAST_JSON)) : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(SERVICE_PODCAST_PAUSE)) {

                // Pause goes to the receiver only while it is actually playing; otherwise the
                // local player is paused, even when a session is connected but idle.
                if (castContext.getSessionManager().getCurrentCastSession() != null
                        &&
                        castContext.getSessionManager().getCurrentCastSession().isConnected()
                        &&
                        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()
                        ) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
                } else {
                    radioPlayer.pausePocast();
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown runs receivers first, then the player and the session stop, then session
        // release, Wi-Fi lock, audio focus and call listener, and notifications last; the player,
        // focus and phone-listener steps each have their own try block so one failure does not
        // skip the rest.
        super.onDestroy();
        unregisterBroadcastReciever();
        stopSelf();
        try {
            radioPlayer.stopRadio();
            mController.getTransportControls().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting mSession to null lets initMediaSession build a fresh session if onStartCommand
        // runs again on this instance.
        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
        // The Wi-Fi lock is released only when held, since releasing a lock that is not held
        // throws.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        try {
            cancelAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cancelPhoneListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * Puts the UI into its stopped state for the current playback type: code 3 on the matching
     * broadcast, and for podcasts the seek loop and the seek receiver stop as well. Track playback
     * sends nothing.
     */
    private void resetPlayButtonToPlay() {
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 3);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 3);
            sendBroadcast(podcastBufferIntent);
            stopSeekHandler();
            unregisterSeekBroadcastReceiver();
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }
    }

    /**
     * Counterpart of resetPlayButtonToPlay for the playing state: code 2, and for podcasts it
     * starts the seek loop and listens for seek requests from the UI.
     */
    private void resetPlayButtonToPause() {
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 2);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 2);
            sendBroadcast(podcastBufferIntent);
            startSeekHandler();
            registerSeekBroadcastReciever();
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }
    }

    /**
     * Moves local playback to Cast only while the local player is playing; with nothing playing it
     * does nothing. Radio drops its call listener and connectivity receiver, podcasts stop the
     * local seek loop, and audio focus is given up before prepareCast loads the same JSON on the
     * receiver.
     */
    private void playCast() throws Exception {
        if (radioPlayer.isPlaying()) {
            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                radioPlayer.stopRadioForCast();
                cancelPhoneListener();
                unregisterBroadcastReciever();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                unregisterSeekBroadcastReceiver();
                stopSeekHandler();
            }
            cancelAudioFocus();
            prepareCast(radioPlayer.getStationJsonObject());
        }
    }

    /**
     * Throws if there is no current session, and callers catch it. A receiver that is playing is
     * stopped, and the thread sleeps one second before the new media is loaded.
     */
    private void prepareCast(JSONObject stationJsonObject) throws Exception {
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }
        // The JSON is stored on the player before any of its getters are read below; radio is sent
        // as a live stream titled by channel_name, with bg_image as artwork and the station's own
        // content_type.
        radioPlayer.setStationJsonObject(stationJsonObject);
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Live Stream");
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("channel_name"));
            mediaMetadata.addImage(new WebImage(Uri.parse(radioPlayer.getStationJsonObject().getString("bg_image"))));
            MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStreamUrl().replace("icy://", "http://"))
                    .setMetadata(mediaMetadata)
                    .setContentType(radioPlayer.getStationJsonObject().getString("content_type"))
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .build();
            try {
                // Removing before adding keeps this service from being registered twice on the
                // client when prepareCast runs again.
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            // The local position is read before stopPocast, and load with autoplay true starts the
            // receiver at that point; a podcast stopped locally at 90000 continues on the receiver
            // from 90000.
            int position = radioPlayer.getPoscastPosition();
            radioPlayer.stopPocast();
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("name"));
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
            mediaMetadata.addImage(new WebImage(Uri.parse(radioPlayer.getStationJsonObject().getString("podcast_thumbnail"))));
            MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStationJsonObject().getString("mp3"))
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata)
                    .setContentType("audio/mpeg").build();
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, position);
        }
    }

    /**
     * Brings playback back from Cast to the local player only if the player still reports playing.
     * Radio resumes its stream and takes back the call listener and connectivity receiver, a
     * podcast resumes at castPosition, and both request audio focus.
     */
    private void stopCast(long castPosition) {
        try {
            if (radioPlayer.isPlaying()) {
                if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                    radioPlayer.playRadioAfterCast();
                    requestPhoneListener();
                    registerBroadcastReciever();
                } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                    radioPlayer.playPodcastAfterCast(castPosition);
                }

                requestAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends code 0 when song_id matches the song_id of the podcast now playing, and code 3
     * otherwise; while "42" plays, asking for "42" gives 0 and asking for "43" gives 3.
     */
    private void isPodcastPlaying(String song_id) {
        try {
            if (radioPlayer.isPlaying() &&
                    radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST
                    &&
                    song_id.equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                podcastBufferIntent.putExtra("podcastBuffer", 0);
                sendBroadcast(podcastBufferIntent);
            } else {
                podcastBufferIntent.putExtra("podcastBuffer", 3);
                sendBroadcast(podcastBufferIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* *
    *  CAST
    * */

    private void playPodcastOnCast(JSONObject podcastJsonObject) throws Exception {
        // While the receiver plays, a radio stream is stopped and its UI reset; a podcast with the
        // same song_id is resumed with play and the method returns, and a different one is
        // stopped.
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                resetPlayButtonToPlay();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                if (podcastJsonObject != null && !podcastJsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                } else if (podcastJsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                    return;
                }
            }
        }
        // A paused receiver resumes when the requested song_id matches the stored podcast and is
        // stopped otherwise; paused on "a", a request for "a" resumes it, and a request for "b"
        // stops it so "b" is loaded below.
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPaused()) {
            if (podcastJsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                return;
            } else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            }

        }
        // Each path that reaches here sleeps one second and loads the new episode from its start;
        // its JSON is stored on the player first, so later status updates and seek broadcasts read
        // its song_id.
        Thread.sleep(1000);
        radioPlayer.setStationJsonObject(podcastJsonObject);
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, podcastJsonObject.getString("name"));
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
        mediaMetadata.addImage(new WebImage(Uri.parse(podcastJsonObject.getString("podcast_thumbnail"))));
        MediaInfo mediaInfo = new MediaInfo.Builder(podcastJsonObject.getString("mp3")).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata).setContentType("audio/mpeg").build();
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo);
    }

    private void pausePodcastOnCast() {

    }

    /* ********************************************* */
    /*  HANDLER DO POBIERANIA ZAWARTOŚCI SEEK BARA   */
    /* ********************************************* */
    private Runnable updateSeekBarRunnable = new Runnable() {
        // Reposts itself every 1000 ms only while a podcast plays and a position source exists;
        // when playback has stopped, or the Cast client is not playing and the local player is not
        // a media player, it returns without reposting and the loop ends.
        public void run() {
            if (radioPlayer.isPlaying() && radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                try {
                    if (castContext.getSessionManager().getCurrentCastSession() != null
                            &&
                            castContext.getSessionManager().getCurrentCastSession().isConnected()
                            &&
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                        // Cast position and duration are long milliseconds narrowed to int for the
                        // broadcast; an int holds about 24.8 days of milliseconds.
                        long position = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                        long duration = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();
                        podcastSeekbarIntent.putExtra("position", (int) position);
                        podcastSeekbarIntent.putExtra("duration", (int) duration);
                    } else if (radioPlayer.isMediaPlayer()) {
                        podcastSeekbarIntent.putExtra("position", radioPlayer.getPoscastPosition());
                        podcastSeekbarIntent.putExtra("duration", radioPlayer.getPodcastDuration());
                    } else {
                        return;
                    }
                    // song_id lets the UI match the update to the episode it shows; a JSON error
                    // here also ends the loop, because the repost is skipped.
                    podcastSeekbarIntent.putExtra("song_id", radioPlayer.getStationJsonObject().getString("song_id"));
                    sendBroadcast(podcastSeekbarIntent);
                    seekPositionHandler.postDelayed(this, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startSeekHandler() {
        // post queues a new run whether or not one is already queued; stopSeekHandler removes
        // every queued run of this Runnable.
        seekPositionHandler.post(updateSeekBarRunnable);
    }

    private void stopSeekHandler() {
        seekPositionHandler.removeCallbacks(updateSeekBarRunnable);
    }


    /* ********************************************* */
    /*             TARGET odbierajacy PICASSO        */
    /* ********************************************* */
    private Target target = new Target() {
        // Picasso callback that sets a loaded bitmap as the large icon and re-posts the
        // notification under NOTIFICATION_TAG; failures and load preparation are only logged.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            switch (from) {
                case MEMORY:
                    Log.e(TAG, "onBitmapLoaded from MEMORY");
                    break;
                case NETWORK:
                    Log.e(TAG, "onBitmapLoaded from NETWORK");
                    break;
                case DISK:
                    Log.e(TAG, "onBitmapLoaded from DISK");
                    break;
            }
            builder.setLargeIcon(bitmap);
            Notification notification = builder.build();
            // buildNotification stores the button title in the builder extras, so a Pause
            // notification, shown during playback, gets the ongoing and no-clear flags, and a Play
            // one can be swiped away.
            if (builder.getExtras().getString("title", "").equals("Pause")) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            }
            NotificationManagerCompat.from(RadioService.this).notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e(TAG, "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e(TAG, "onPrepareLoad");
        }
    };

    /* ********************************************* */
    /*              CALLBACKI PLAYERA                */
    /* ********************************************* */
    @Override
    public void onPrepeard() {
        // Sends code 1 once the stream is ready, for radio or podcast, then takes the call
        // listener and audio focus so calls and other apps can interrupt playback from here on.
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 1);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 1);
            sendBroadcast(podcastBufferIntent);
        }
        requestPhoneListener();
        requestAudioFocus();
    }

    @Override
    public void onStartPlayed() {
        // resetPlayButtonToPause sends code 2; the session play then reaches onPlay, which
        // rebuilds the notification with a pause button.
        resetPlayButtonToPause();
        mController.getTransportControls().play();
    }

    @Override
    public void onStopPlayed() {
        // Releases everything taken for playback by onPrepeard and resetPlayButtonToPause; the
        // session stop reaches onStop, which shows a play button. Cached metadata is cleared, so
        // SERVICE_IS_PLAY cannot replay an old song.
        resetPlayButtonToPlay();
        cancelAudioFocus();
        cancelPhoneListener();
        unregisterBroadcastReciever();
        stopSeekHandler();
        unregisterSeekBroadcastReceiver();
        mController.getTransportControls().stop();
        lastMetadata = null;
    }

    @Override
    public void onPlayerError(int errorType) {
        // Errors go out as code 4 with errorType, on the radio intent for radio and on the podcast
        // intent for every other type; focus, the call listener and the connectivity receiver are
        // then released.
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 4);
            bufferIntent.putExtra("errorType", errorType);
            sendBroadcast(bufferIntent);
        } else {
            podcastBufferIntent.putExtra("podcastBuffer", 4);
            podcastBufferIntent.putExtra("errorType", errorType);
            sendBroadcast(podcastBufferIntent);
        }
        cancelAudioFocus();
        cancelPhoneListener();
        unregisterBroadcastReciever();
        lastMetadata = null;
    }

    @Override
    public void onMetaDataAvaliable(JSONObject metadata) {
        try {
            if (metadata != null) {
                // Code 5 carries the whole metadata JSON as text, so the UI can parse it itself.
                bufferIntent.putExtra("buffering", 5);
                bufferIntent.putExtra("metadata", metadata.toString());
                sendBroadcast(bufferIntent);
            }
            lastMetadata = metadata;
            Bundle bundle = new Bundle();
            // The cover URL comes from the first matching artist_json layout, checked in order:
            // data[0].track.imageurl, thumb_image_360, artist.image[3]["#text"], then
            // results[0].artworkUrl100; if none matches the bundle has no cover. For example
            // {"thumb_image_360":"u"} gives the cover "u".
            if (lastMetadata.getBoolean("is_song")) {
                if (lastMetadata.getJSONObject("artist_json").has("data")) {
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl"));
                } else if (lastMetadata.getJSONObject("artist_json").has("thumb_image_360")) {
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getString("thumb_image_360"));
                } else if (lastMetadata.getJSONObject("artist_json").has("artist")) {
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));
                } else if (lastMetadata.getJSONObject("artist_json").has("results")) {
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100"));
                }
                bundle.putString("artist", metadata.getString("artist_name"));
                bundle.putString("title", metadata.getString("song_name"));
            } else if (lastMetadata.getBoolean("is_schedule")) {
                if (lastMetadata.getString("sch_thumb_150").isEmpty()) {
                    bundle.putString("cover", lastMetadata.getString("sch_image"));
                } else {
                    bundle.putString("cover", lastMetadata.getString("sch_thumb_150"));
                }
                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", lastMetadata.getString("title"));
            } else {
                bundle.putString("cover", "");
                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", "");
            }
            // The bundle travels through the session controller to onCustomAction, which stores it
            // as session extras and rebuilds the notification with it.
            mController.getTransportControls().sendCustomAction("metadata", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete(int position) {
        // The seek receiver stops the loop before a local seek, so it starts again here once the
        // seek completes.
        startSeekHandler();
    }

    /* ********************************************* */
    /*         METODY PRZEJMOWANIA I ZWALNIANIA      */
    /*          OBSLUGI TELEFONU I AUDIO FOCUS       */
    /* ********************************************* */
    private void requestAudioFocus() {
        // Asks for permanent focus on the music stream; later changes arrive in onAudioFocusChange
        // until abandonAudioFocus.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void cancelAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    private void requestPhoneListener() {
        // LISTEN_CALL_STATE starts call-state callbacks on phoneStateListener, and LISTEN_NONE
        // with the same instance stops them.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void cancelPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }


    /* ********************************************* */
    /*          OBSLUGA TELEFONICZNYCH WYDARZEN      */
    /* ********************************************* */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // A ringing or active call stops anything playing or buffering and marks it
                    // paused; stopping gives up this listener, so it is taken again to hear the
                    // call end, and CALL_STATE_IDLE with the pause flag set starts playback again.
                    if (radioPlayer.isPlaying() || radioPlayer.isBuffering()) {
                        radioPlayer.stopPlayback();
                        mController.getTransportControls().stop();
                        radioPlayer.setIsPause(true);
                        if (!radioPlayer.isBuffering())
                            requestPhoneListener();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // After restarting, the flag is cleared so that a later idle event does not
                    // restart playback a second time.
                    if (radioPlayer.isPause()) {
                        radioPlayer.startPlayback();
                        radioPlayer.setIsPause(false);
                    }
                    break;
            }
        }
    };


    /* ********************************************* */
    /*          REJESTROWANIE BROADCASTA             */
    /*     ODPOWIEDZIALNEGO ZA ROZNE POLACZENIA      */
    /* ********************************************* */
    private void unregisterBroadcastReciever() {
        // The isBroadcastRegister guard lets onStopPlayed, onPlayerError, playCast, SERVICE_STOP
        // and onDestroy all call this without a second unregister.
        if (isBroadcastRegister) {
            unregisterReceiver(connectionBroadcastReceiver);
            isBroadcastRegister = false;
        }
    }

    private void registerBroadcastReciever() {
        if (!isBroadcastRegister) {
            registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isBroadcastRegister = true;
        }
    }


    /* ********************************************* */
    /*  BROADCAST ODPOWIEDZIALNY ZA ROZNE POLACZENIA */
    /* ********************************************* */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes matter only for radio streams; podcasts and tracks ignore them.
            if (intent != null && intent.getExtras() != null) {

                if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                        Log.d(TAG, "connected to " + (ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "3G"));
                        // The player keeps the network type it started on; a different active type
                        // restarts the stream, for example when it started on Wi-Fi and mobile
                        // data is now active.
                        if (radioPlayer.getCurrentConnectionType() == ni.getType()) {
                            Log.d(TAG, "no need to change quality");
                        } else {
                            Log.d(TAG, "need to change quality");
                            radioPlayer.stopRadio();
                            try {
                                radioPlayer.playRadio();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        Log.d(TAG, "disconnected");
                        radioPlayer.setCurrentConnectionType(-1);
                        radioPlayer.stopRadio();
                    }
                }
            }
        }
    };

    private void registerSeekBroadcastReciever() {
        if (!isSeekRegister) {
            registerReceiver(seekBroadcastReceiver, new IntentFilter(PODCAST_RECIEVER));
            isSeekRegister = true;
        }
    }

    private void unregisterSeekBroadcastReceiver() {
        if (isSeekRegister) {
            unregisterReceiver(seekBroadcastReceiver);
            isSeekRegister = false;
        }
    }

    private BroadcastReceiver seekBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The poll is stopped before seeking so it cannot broadcast an old position; for the
            // local player onSeekComplete starts it again, and on Cast a later PLAYING status
            // update does. The "seek" extra defaults to 0.
            stopSeekHandler();
            if (castContext.getSessionManager().getCurrentCastSession() != null
                    &&
                    castContext.getSessionManager().getCurrentCastSession().isConnected()
                    ) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(intent.getIntExtra("seek", 0));
            } else {
                radioPlayer.seekToPosition(intent.getIntExtra("seek", 0));
            }
        }
    };

    /* ********************************************* */
    /*   OBSLUGA CALLBCOKOW MEDIA SESSION CALLBACK   */
    /* ********************************************* */
    private void initMediaController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    private void initMediaSession() {
        if (mSession == null) {
            // Media button events are routed to the support library's MediaButtonReceiver through
            // this pending intent.
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver, mbrIntent);
            mSession.setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // The controller is tied to this session, so transport calls made by the service come
            // back to the callback set below.
            mController = new android.support.v4.media.session.MediaControllerCompat(this, mSession);

            mSession.setActive(true);
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");
                    try {
                        String action = null;
                        switch (radioPlayer.getPlaybackType()) {
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PAUSE;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_STOP;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PAUSE;
                                break;
                        }
                        buildNotification(android.R.drawable.ic_media_pause,
                                "Pause", action);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                    try {
                        String action = null;
                        switch (radioPlayer.getPlaybackType()) {
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PLAY;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_PLAY;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PLAY;
                                break;
                        }

                        buildNotification(android.R.drawable.ic_media_play,
                                "Play", action);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    mSession.setExtras(extras);
                    try {
                        buildNotification(android.R.drawable.ic_media_pause,
                                "Pause", SERVICE_STOP, extras);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Builds the one notification action with the same start intent as the play button; request
     * code 1 with FLAG_UPDATE_CURRENT reuses a pending intent with the same action and replaces
     * its extras.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intentStartPlay = new Intent(getApplicationContext(), RadioService.class);
        intentStartPlay.setAction(intentAction);
        if (intentAction.equals(SERVICE_PLAY)) {
            intentStartPlay.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (intentAction.equals(SERVICE_PODCAST_PLAY)) {
            intentStartPlay.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (intentAction.equals(SERVICE_TRACK_PLAY)) {
            intentStartPlay.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intentStartPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    private void buildNotification(int icon, String title, String intentAction, Bundle... extras) throws JSONException {
        // Opens the tablet or phone main activity; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance forward. The content intent is attached only when the builder is first created.
        Intent notificationIntent = new Intent(this, Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (builder == null) {
            customView = new RemoteViews(getPackageName(), R.layout.notification_layout_normal);
            bigViews = new RemoteViews(getPackageName(), R.layout.notification_layout_expanded);
            builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
            builder.setCustomContentView(customView);
            builder.setCustomBigContentView(bigViews);
        }

        // Notification text by type: podcasts show the app name and the episode name, radio shows
        // song title and artist from the passed bundle or else from the session extras stored by
        // onCustomAction, and tracks show artist_name and song_name.
        switch (radioPlayer.getPlaybackType()) {
            case PLAYBACK_PODCAST:
                setTitleAndTextInNotification(getString(R.string.app_name), radioPlayer.getStationJsonObject().getString("name"));
                break;
            case PLAYBACK_RADIO:
                // With no bundle passed, the varargs array is empty rather than null, so the
                // length check picks the fallback.
                if (extras != null && extras.length >= 1) {
                    setTitleAndTextInNotification(extras[0].getString("title", ""), extras[0].getString("artist", ""));
                } else {
                    try {
                        setTitleAndTextInNotification(mController.getExtras().getString("title", ""), mController.getExtras().getString("artist", ""));
                    } catch (Exception e) {
                    }
                }
                break;
            case PLAYBACK_TRACK:
                setTitleAndTextInNotification(radioPlayer.getStationJsonObject().getString("artist_name"), radioPlayer.getStationJsonObject().getString("song_name"));
                break;
        }

        // Pause means playback is active, so it gets high priority; the Play state gets low
        // priority.
        if (title.equals("Pause")) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        customView.setImageViewResource(R.id.status_bar_play, icon);
        bigViews.setImageViewResource(R.id.status_bar_play, icon);

        Intent intentStartPlay = new Intent(getApplicationContext(), RadioService.class);
        intentStartPlay.setAction(intentAction);
        // Play actions carry the current JSON under the key their onStartCommand branch reads;
        // pause and stop actions carry no payload.
        if (intentAction.equals(SERVICE_PLAY)) {
            intentStartPlay.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (intentAction.equals(SERVICE_PODCAST_PLAY)) {
            intentStartPlay.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (intentAction.equals(SERVICE_TRACK_PLAY)) {
            intentStartPlay.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intentStartPlay, PendingIntent.FLAG_UPDATE_CURRENT);

        customView.setOnClickPendingIntent(R.id.status_bar_play, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingIntent);


        // Clearing mActions first leaves only the new action, so repeated rebuilds do not add more
        // buttons.
        if (builder.mActions != null && !builder.mActions.isEmpty()) {
            builder.mActions.clear();
            builder.addAction(generateAction(icon, title, intentAction));
        } else {
            builder.addAction(generateAction(icon, title, intentAction));
        }

        // The title is kept in the builder extras for the cover Target, which pins the
        // notification only for Pause.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        builder.setExtras(bundle);

        Intent closeIntent = new Intent(this, RadioService.class);
        closeIntent.setAction(STOP_SELF);
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        customView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        Notification notification = builder.build();

        // Any earlier notification, including one re-posted under NOTIFICATION_TAG, is removed
        // before startForeground posts this one.
        notificationManagerCompat.cancelAll();

        // Covers are loaded only when a bundle was passed. A non-empty cover URL is loaded by
        // Glide into the album art of both layouts, with the launcher icon as placeholder and
        // error image, and an empty one sets the launcher icon directly; without a bundle the
        // album art is left as it was.
        if (extras != null && extras.length >= 1) {

            if (!extras[0].getString("cover", "").equals("")) {
                NotificationTarget notificationTargetSmall = new NotificationTarget(this, customView, R.id.status_bar_album_art, notification, NOTIFICATION_ID);
                Glide.with(this).load(extras[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(notificationTargetSmall);

                NotificationTarget notificationTargetBig = new NotificationTarget(this, bigViews, R.id.status_bar_album_art, notification, NOTIFICATION_ID);
                Glide.with(this).load(extras[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(notificationTargetBig);
            } else {
                customView.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
                bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            }
        }
        // Posts the notification and keeps the service in the foreground on every rebuild.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void setTitleAndTextInNotification(String name, String text) {
        // Does nothing before the first buildNotification has created the views.
        if (customView == null || bigViews == null) return;
        customView.setTextViewText(R.id.status_bar_track_name, name);
        bigViews.setTextViewText(R.id.status_bar_track_name, name);
        customView.setTextViewText(R.id.status_bar_artist_name, text);
        bigViews.setTextViewText(R.id.status_bar_artist_name, text);
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss stops playback and only ducking lowers the volume; transient loss
        // and the gain variants are only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG, "AUDIOFOCUS_GAIN");
                if (isVolumeDown) {
                    radioPlayer.highVolume();
                }
                isVolumeDown = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss stops the player and sends a session stop, so the notification
                // switches to its play button.
                radioPlayer.stopPlayback();
                mController.getTransportControls().stop();
                Log.i(TAG, "AUDIOFOCUS_LOSS");

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                isVolumeDown = radioPlayer.lowVolume();
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.i(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                break;
        }
    }

    /**
     * Copies the Cast receiver state into the local player flags, broadcasts and session. PLAYING
     * sets playing, starts the radio timer or the podcast seek loop and sends code 2; PAUSED
     * clears playing, sends code 3 and marks podcasts paused; BUFFERING sends code 1. Any
     * exception, such as a missing session, is swallowed.
     */
    @Override
    public void onStatusUpdated() {
        try {
            int mediaPlayState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (mediaPlayState) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            // A finished podcast resets the player flags and the seek loop so the
                            // UI shows it as stopped; a finished radio stream changes nothing
                            // here.
                            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                                mController.getTransportControls().stop();
                                resetPlayButtonToPlay();
                                radioPlayer.setIsPlaying(false);
                                radioPlayer.setIsPause(false);
                                radioPlayer.setIsBuffering(false);
                                stopSeekHandler();

                            }
                            Log.d("", "");
                            break;
                        // A cancelled load, as after stop on the client, clears the playing and
                        // paused flags for any type and also stops the radio timer.
                        case MediaStatus.IDLE_REASON_CANCELED:
                            mController.getTransportControls().stop();
                            radioPlayer.setIsPlaying(false);
                            radioPlayer.setIsPause(false);
                            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                                radioPlayer.stopTimer();
                            }
                            resetPlayButtonToPlay();
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.d("", "");
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mController.getTransportControls().play();
                    radioPlayer.setIsBuffering(false);
                    radioPlayer.setIsPlaying(true);
                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                        radioPlayer.startTimer();
                    } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        registerSeekBroadcastReciever();
                        startSeekHandler();
                    }
                    resetPlayButtonToPause();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mController.getTransportControls().stop();
                    radioPlayer.setIsPlaying(false);
                    resetPlayButtonToPlay();
                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        radioPlayer.setIsPause(true);
                        stopSeekHandler();
                    }
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    radioPlayer.setIsBuffering(true);
                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                        bufferIntent.putExtra("buffering", 1);
                        sendBroadcast(bufferIntent);
                    } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        podcastBufferIntent.putExtra("podcastBuffer", 1);
                        sendBroadcast(podcastBufferIntent);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The remaining RemoteMediaClient.Listener callbacks have no effect; all Cast state handling
     * happens in onStatusUpdated.
     */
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
}
