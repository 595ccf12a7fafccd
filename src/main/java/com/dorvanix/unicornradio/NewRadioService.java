/*
 * Runs a radio stream in the background and keeps the system media controls and a playback
 * notification in step with it. Start intents carrying the ACTION_* strings reach onStartCommand,
 * which routes them to play, resume or stop. RadioPlayer reports its progress through the
 * Listeners callbacks, and these broadcast status codes on one shared intent: "1" buffering, "0"
 * playing, "2" reset buttons, "3" error and "4" new metadata. Once audio plays, a Timer polls the
 * station's now-playing source, builds a metadata JSON object, broadcasts it and passes it to the
 * main-thread handler. That handler updates either the RemoteControlClient path, used when
 * DeviceUtils.isOSUnderSDK(LOLLIPOP) holds, or the MediaSession path, along with its notification.
 * Audio-focus and call-state listeners lower, stop or restart playback.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.assets.IcyURLStreamHandler;
import com.dorvanix.unicornradio.assets.MediaControlReciever;
import com.dorvanix.unicornradio.assets.NotificationPlayerReciever;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.assets.RadioPlayer;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements RadioPlayer.Listeners so that the player's buffering, start, error and interruption
 * events come back into this service and become broadcasts and polling changes.
 */
public class NewRadioService extends Service implements RadioPlayer.Listeners {
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    /**
     * NotificationManager identifies a notification by its tag and id together. The legacy
     * notification is posted with this id and no tag, while the MediaStyle notification and the
     * artwork updates use NOTIFICATION_TAG with it, so the two count as separate entries.
     */
    public static final int NOTIFICATION_ID = 2;

    /**
     * Action of the status broadcast. Its "buffering" extra holds "0", "1", "2", "3" or "4", and
     * code "4" also carries an "ArtistJson" extra with the metadata object.
     */
    public static final String BROADCAST_BUFFER="com.unicornradio.almasaaradio.NewRadioService.broadcastbuffer";
    public static final String BROADCAST_SONG="com.unicornradio.almasaaradio.NewRadioService.broadcastsong";
    public static final String ACTION_RADIO_PLAY="com.unicornradio.almasaaradio.NewRadioService.action.PLAY_RADIO";
    public static final String ACTION_RADIO_STOP="com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO";
    public static final String ACTION_RADIO_RESUME="com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO";
    public static final String ACTION_CAST_PLAY="com.unicornradio.almasaaradio.NewRadioService.action.CAST_PLAY";
    public static final String ACTION_CAST_STOP="com.unicornradio.almasaaradio.NewRadioService.action.CAST_STOP";

    /**
     * Static, so other classes can read it. It becomes true when buffering completes or on resume,
     * and false on teardown or when a call interrupts playback. The focus and call listeners
     * branch on it.
     */
    public static       boolean isPlaying = false;
    private static final String TAG = "TELSERVICE";
    /**
     * The last polled title that was published; it is compared with nowPLay to detect a song
     * change.
     */
    private             String prevPLay;
    private             String nowPLay;
    /**
     * JSON text of the station being played, taken from the "json" extra or from the stored
     * channel list on resume.
     */
    private             String stationJson;
    /**
     * Created in onCreate and released in onDestroy only if it is currently held.
     */
    private  WifiManager.WifiLock mWifiLock;

    private TelephonyManager telephonyManager;
    private AudioManager      audioManager;
    RemoteControlClient remoteControlClient;
    Notification.Builder builder;
    private Notification notification;

    MediaSessionManager mediaSessionManager;
    MediaController mediaController;
    MediaSession mediaSession;

    ComponentName mediaControlReciever;
    Intent        mediaButtonIntent;

    /**
     * A single intent reused for every status broadcast. Extras stay on it between sends, so an
     * "ArtistJson" attached by a metadata broadcast is still present on later status broadcasts.
     */
    Intent        bufferIntent;
    private RadioPlayer   radioPlayer;

    /**
     * False while the notification shows the Stop action. picassTarget reads it to decide whether
     * a rebuilt notification must again be made ongoing and impossible to clear.
     */
    boolean clearNotification;
    /**
     * Stays null until the first initPlayerNotification call. The play, resume and stop methods
     * rebuild the legacy notification only after it exists.
     */
    private RemoteViews remoteViews;

    /**
     * Records whether a title has been published since the last stop. While it is false, the next
     * polled title is published even if it matches the previous one.
     */
    private boolean isSongPrevIn = false;
    private boolean isStopInCall = false;

    /**
     * timer and myTimerTask are created together in sendBufferCompleteBroadcast. Teardown checks
     * only timer before cancelling both.
     */
    private Timer       timer;
    private MyTimerTask myTimerTask;

    public NewRadioService() {}

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Java allows a URL stream handler factory to be set only once per process. If the
            // service is created again, the call throws an Error, and the Throwable catch below
            // turns that into a warning.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("TabletMainActivity", "Asking for stream handler for protocol: '"
                            + protocol + "'");
                    // Only the "icy" protocol gets a custom handler. Returning null for any other
                    // protocol leaves the default handlers in use.
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w("TabletMainActivity", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
        // A full-mode Wi-Fi lock is prepared here for streaming; releasing it is handled in
        // onDestroy.
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        bufferIntent=new Intent(BROADCAST_BUFFER);

        // The player is created eagerly. createMediaPlayerIfNeeded still covers a null player
        // before every new station.
        radioPlayer = new RadioPlayer(this);
        radioPlayer.setRadioListeners(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Chooses the media-control mechanism once per service life: the legacy
        // RemoteControlClient with a media-button receiver, or a MediaSession.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP))
            initRemoteControlClient();
        else
            initMediaSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            if (intent.getAction().equals(ACTION_RADIO_PLAY)) {
                // Any playlist playback is stopped and reset first, so the radio stream does not
                // play over it.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                playRadio(intent);
            } else if (intent.getAction().equals(ACTION_RADIO_STOP)) {
                stopRadio(intent);
            } else if(intent.getAction().equals(ACTION_RADIO_RESUME)){
                resumeRadio(intent);
            } else if(intent.getAction().equals(ACTION_CAST_PLAY)){
                playCast();
            }else if(intent.getAction().equals(ACTION_CAST_STOP)){
                stopCast();
            }
        }
        // After the system kills the service, it is not recreated until another start intent
        // arrives.
        return START_NOT_STICKY;
    }


    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stopping may fail if the player is in an unusable state. The exception is ignored so
            // that the rest of the teardown still runs.
            radioPlayer.stopRadio();
        }catch (Exception e){}
        // Removes any foreground notification along with the foreground state.
        stopForeground(true);
        removePlayerUtils();
        // Broadcasts code "2" so that listeners reset their play/stop buttons after the service is
        // gone.
        resetButtonPlayStopBroadcast();

        if (mWifiLock.isHeld())
            mWifiLock.release();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes both the tagged and the untagged notification posted under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed. It takes down the media controls and notifications
        // but does not call stopRadio, so the player itself is left as it is.
        super.onTaskRemoved(rootIntent);
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            //Handle media controller
            if (mediaControlReciever != null)
                audioManager.unregisterMediaButtonEventReceiver(mediaControlReciever);
            if (mediaControlReciever != null) ;
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        } else {
            if (mediaSession != null) {
                mediaSession.setActive(false);
                mediaSession.release();
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void playRadio(Intent intent) {
        // On the legacy path the custom notification is rebuilt with a pause icon and the STOP
        // action, but only once remoteViews exists. On the MediaSession path, a session made
        // inactive by teardown is recreated, and play() triggers onPlay, which builds the
        // notification from the session extras.
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""), intent.getExtras().getString("radioSubdomain", ""),
                    "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP",
                    android.R.drawable.ic_media_pause, intent.getExtras().getString("imageUrl",""));
        } else if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)){
            if (!mediaSession.isActive())
                initMediaSession();
            mediaController.getTransportControls().play();
        }
        // Focus is requested for music playback, and call-state events start arriving so that a
        // ringing or answered call can stop the stream.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            // A missing "json" extra gives null here, and the string comparison below would then
            // throw.
            stationJson = intent.getExtras().getString("json");
            // This always stops an existing player. The station comparison that follows only
            // matters when the player still reports buffering.
            createMediaPlayerIfNeeded();
            if (radioPlayer.isBuffering()) {
                // The new station's JSON text is compared with the player's station object
                // rendered as a string. The player is stopped only when a different station is
                // still buffering.
                if (!stationJson.equals(radioPlayer.getStation().toString()))
                    radioPlayer.stopRadio();
            }
            // If the station text cannot be handled, a JSONException ends the call: nothing plays
            // and no status broadcast is sent.
            radioPlayer.setStation(stationJson);
            radioPlayer.playRadio();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void resumeRadio(Intent intent) {
        // Refreshes the notification in the same way as playRadio, using the extras carried by the
        // resume intent.
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""), intent.getExtras().getString("radioSubdomain", ""),
                    "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP",
                    android.R.drawable.ic_media_pause, intent.getExtras().getString("imageUrl",""));
        } else if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            if (!mediaSession.isActive())
                initMediaSession();
            mediaController.getTransportControls().play();
        }

        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Marked as playing before the player has started, so the focus listener's GAIN case
        // raises the volume instead of starting playback again.
        isPlaying = true;

        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            // The legacy remote control shows the playing state, with play, pause and stop buttons
            // enabled.
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } else {
            mediaController.getTransportControls().play();
        }

        // Restarts the station the player already holds. Without one, it reads the stored channel
        // list and picks the entry at Channel.getCurrentStation().
        if (radioPlayer != null && radioPlayer.getStation() != null) {
            radioPlayer.playRadio();
        } else {
            int current = Channel.getCurrentStation();
            JSONArray jsonArray = Channel.getJsonObject(Channel.getPreference());
            try {
                // An index outside the stored array throws JSONException; the exception is caught
                // and nothing plays.
                JSONObject jsonObject = jsonArray.getJSONObject(current);
                stationJson = jsonObject.toString();
                createMediaPlayerIfNeeded();
                radioPlayer.setStation(stationJson);
                radioPlayer.playRadio();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    public void stopRadio(Intent intent) {
        // Rebuilds the legacy notification with a play icon and the PLAY action. On the
        // MediaSession path, stop() triggers onStop, which posts a clearable notification with a
        // Play button.
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""), intent.getExtras().getString("radioSubdomain", ""),
                    "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.PLAY",
                    android.R.drawable.ic_media_play, intent.getExtras().getString("imageUrl",""));
        } else if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            mediaController.getTransportControls().stop();
        }
        // Focus is given up and call events stop arriving, so a later call does not act on a
        // stream that is already stopped.
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (radioPlayer != null)
            radioPlayer.stopRadio();

        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            // The legacy remote control shows the paused state while its buttons stay enabled, so
            // the user can start playback again from it.
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } else {
            mediaController.getTransportControls().stop();
        }

        // Polling stops, but the references stay set. sendBufferCompleteBroadcast cancels the old
        // timer again and replaces both objects on the next start.
        if (timer != null && myTimerTask != null) {
            myTimerTask.cancel();
            timer.cancel();
        }

        // Clearing this makes the first title polled after the next start get published even if it
        // matches the last one.
        isSongPrevIn = false;

        resetButtonPlayStopBroadcast();
    }

    private void stopCast(){

    }

    private void playCast(){

    }

    private void sendBufferingBroadcast(){
        // Code "1": the player is preparing the stream.
        bufferIntent.putExtra("buffering","1");
        sendBroadcast(bufferIntent);
    }

    private void sendBufferCompleteBroadcast(){
        bufferIntent.putExtra("buffering","0");
        sendBroadcast(bufferIntent);
        // Code "0" marks the moment audio is actually playing, so isPlaying is set here rather
        // than when play is requested.
        isPlaying=true;
        // Metadata polling starts once audio is actually playing: first run after 1 s, then every
        // 60 s. Each start creates a new Timer; one left over from an earlier start is cancelled
        // first, so only one polls.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 60*1000);
    }

    private void resetButtonPlayStopBroadcast(){
        // Code "2" tells listeners to reset their play/stop button.
        bufferIntent.putExtra("buffering","2");
        sendBroadcast(bufferIntent);
    }

    private void sendErrorBroadcast(){
        // Code "3" reports an error, and the player, listeners, polling and media controls are
        // then torn down.
        bufferIntent.putExtra("buffering","3");
        sendBroadcast(bufferIntent);
        removePlayerUtils();
    }

    /**
     * Shared teardown used by onDestroy and the error path. Unlike stopRadio, it drops the timer
     * references and releases the media controls and notifications.
     */
    private void removePlayerUtils() {
        // The player is stopped only if it reports that it is playing.
        if (radioPlayer != null && radioPlayer.isPlaying())
            radioPlayer.stopRadio();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (audioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        if (timer != null) {
            // Safe only because myTimerTask is always assigned together with timer; both are
            // nulled so the next start creates fresh ones.
            myTimerTask.cancel();
            timer.cancel();
            myTimerTask = null;
            timer = null;
        }
        isPlaying = false;

        // Legacy path: the media-button receiver and the remote control client are unregistered
        // from the AudioManager.
        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)){
            if (mediaControlReciever != null)
                audioManager.unregisterMediaButtonEventReceiver(mediaControlReciever);
            if (mediaControlReciever != null) ;
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        } else {
            // A released MediaSession cannot be reused; it is made inactive first, so the next
            // play or resume sees that and creates a new one through initMediaSession.
            if (mediaSession != null) {
                mediaSession.setActive(false);
                mediaSession.release();
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this service posted, tagged or not.
        notificationManager.cancelAll();
    }

    public void initRemoteControlClient(){
        // Focus is requested here as well, when the legacy controls are set up in onCreate, before
        // any station is played.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Media-button events are sent as broadcasts to MediaControlReciever in this package.
        mediaControlReciever = new ComponentName(getPackageName(), MediaControlReciever.class.getName());

        audioManager.registerMediaButtonEventReceiver(mediaControlReciever);

        mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaControlReciever);

        // Request code 0 with no flags. The resulting PendingIntent is what the
        // RemoteControlClient fires for transport buttons.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

        remoteControlClient = new RemoteControlClient(mediaPendingIntent);

        audioManager.registerRemoteControlClient(remoteControlClient);

        // The client starts out reporting the playing state, with play, pause and stop enabled.
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initMediaSession(){
        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

        mediaSession = new MediaSession(NewRadioService.this, "SimplePlayer");

        mediaController = new MediaController(NewRadioService.this, mediaSession.getSessionToken());

        mediaSession.setActive(true);

        // Flags the session to receive media-button and transport-control events.
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                // The playing state: a Stop button with the STOP action, high priority and an
                // ongoing notification. The song, channel and image come from the session extras
                // set by updateNewMetaData.
                super.onPlay();
                buildNotification(android.R.drawable.ic_media_pause, "Stop",
                        "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP",
                        mediaController.getExtras().getString("imageUrl",""),
                        mediaController.getExtras().getString("currentSong", ""),
                        mediaController.getExtras().getString("radioSubdomain", ""));
            }

            @Override
            public void onStop() {
                // The stopped state: a Play button with the PLAY action, low priority, and a
                // notification the user can clear.
                super.onStop();
                buildNotification(android.R.drawable.ic_media_play, "Play",
                        "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.PLAY",
                        mediaController.getExtras().getString("imageUrl",""),
                        mediaController.getExtras().getString("currentSong", ""),
                        mediaController.getExtras().getString("radioSubdomain", ""));
            }
        });
        // An empty extras bundle lets the callbacks' getString calls fall back to "" before any
        // metadata arrives.
        mediaSession.setExtras(new Bundle());
        // The first stop() posts the Play-state notification as soon as the session is created.
        mediaController.getTransportControls().stop();
    }

    /**
     * Either creates and wires a new player or stops the current one. Any caller that is about to
     * set a new station therefore interrupts the current playback.
     */
    private void createMediaPlayerIfNeeded() {
        if (radioPlayer == null) {
            radioPlayer = new RadioPlayer(this);
            radioPlayer.setRadioListeners(this);
        } else {
            radioPlayer.stopRadio();
        }
    }

    @SuppressLint("NewApi")
    private void updateNewMetaData(JSONObject metaDataJsonObject) throws JSONException {
        String imageUrl = "";
        String title = "";

        Bundle extraBundle = new Bundle(); //for mediasession
        // The station must have a channel_name, which is used as the notification title and as the
        // album field.
        extraBundle.putString("radioSubdomain", radioPlayer.getStation().getString("channel_name"));

        //All Artist or schedule metadata load in metaDataJsonObject
        //Exemple: {"is_song":true, "artist_json": "contain some data", "artist_name": "", "song_name":"", "is_schedule":false, "title":"", "sch_image":"", "sch_thumb_150":""}
        if(metaDataJsonObject.getBoolean("is_song")) {
            // The first image source present wins, checked in order: data, thumb_image_360,
            // artist, results. If none is present, imageUrl stays "" and no artwork is loaded.
            if (metaDataJsonObject.getJSONObject("artist_json").has("data")) {
                imageUrl = metaDataJsonObject.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            } else if (metaDataJsonObject.getJSONObject("artist_json").has("thumb_image_360")) {
                imageUrl = metaDataJsonObject.getJSONObject("artist_json").getString("thumb_image_360");
            } else if (metaDataJsonObject.getJSONObject("artist_json").has("artist")) {
                // Takes the "#text" value of the entry at index 3 of the artist's image array; a
                // shorter array throws JSONException.
                imageUrl = metaDataJsonObject.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text");
            }else if (metaDataJsonObject.getJSONObject("artist_json").has("results")) {
                imageUrl = metaDataJsonObject.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
            title = String.format("%s - %s", metaDataJsonObject.getString("artist_name"), metaDataJsonObject.getString("song_name"));

            //Store current now playing song title
            extraBundle.putString("imageUrl", imageUrl);
            extraBundle.putString("currentSong", title);
        }else if(metaDataJsonObject.getBoolean("is_schedule")) {

            imageUrl = metaDataJsonObject.getString("sch_thumb_150");
            // A schedule entry falls back to sch_image when its sch_thumb_150 value is empty.
            if (imageUrl.isEmpty())
                imageUrl = metaDataJsonObject.getString("sch_image");

            title = metaDataJsonObject.getString("title");

            extraBundle.putString("imageUrl", imageUrl);
            extraBundle.putString("currentSong", title);
        }else{
            //no metadata, so lets clear given info
            extraBundle.putString("imageUrl", "");
            extraBundle.putString("currentSong", "");
        }



        // Legacy path: the extras go onto the shared media-button intent. editMetadata(true)
        // clears the earlier metadata, including artwork, before the album and title are set, and
        // picassTarget then puts the artwork back.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            mediaButtonIntent.putExtras(extraBundle);
            remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, radioPlayer.getStation().getString("channel_name"))
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                    .apply();

            // The legacy notification keeps the STOP action, because metadata arrives only while
            // the stream is playing.
            initPlayerNotification(title, radioPlayer.getStation().getString("channel_name"),
                    "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP",
                    android.R.drawable.ic_media_pause, imageUrl);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("currentSong", title);
            bundle.putString("radioSubdomain", radioPlayer.getStation().getString("channel_name"));

            // The session extras are replaced, and play() makes onPlay rebuild the notification
            // from them.
            mediaSession.setExtras(bundle);
            mediaController.getTransportControls().play();
        }
    }

    public void initPlayerNotification(String currentSong, String radioSubdomain, String action, int icon, String imageUrl) {
        // Each call creates new RemoteViews from notification_layout, and the legacy notification
        // is built on the builder shared with buildNotification.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);   // Create remote view

        Intent btnIntent = new Intent(this, NotificationPlayerReciever.class); //For notification button to play or stop
        // The action string decides whether NotificationPlayerReciever receives STOP or PLAY. The
        // three extras let it rebuild this notification in the opposite state.
        btnIntent.setAction(action);
        btnIntent.putExtra("imageUrl", imageUrl);
        btnIntent.putExtra("currentSong", currentSong);
        btnIntent.putExtra("radioSubdomain", radioSubdomain);

        Intent ntfIntent = null;//For notification onPressed action
        if(Desing.isTabletDevice())
            ntfIntent = new Intent(this, TabletMainActivity.class);
        else
            ntfIntent = new Intent(this, PhoneMainActivity.class);

        // Brings an existing activity instance to the front instead of stacking a new one.
        ntfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (builder == null)
            builder = new Notification.Builder(this); // build notification for older Android version.

        builder.setContentTitle(radioSubdomain) // set title or subdomain
            .setContentText(currentSong) // set now playing song
            .setSmallIcon(R.mipmap.ic_launcher) // set icon
            .setContentIntent(PendingIntent.getActivity(this, 0, ntfIntent, PendingIntent.FLAG_CANCEL_CURRENT)) //setContentIntent
            .setContent(remoteViews);  // Set Remote View Into Notification

        // This local variable shadows the notification field, which stays unchanged on this path.
        Notification notification;

        // build() is not available below Jelly Bean, so getNotification() is used there
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            notification = builder.getNotification();
        else
            notification = builder.build();

        //Set remoteView onButton click intent
        remoteViews.setTextViewText(R.id.subdomainTextView, radioSubdomain); //set subdomain
        remoteViews.setTextViewText(R.id.currentSongTextView, currentSong); // set now playing song
        remoteViews.setImageViewResource(R.id.playImageButton, icon); // set icon
        remoteViews.setOnClickPendingIntent(R.id.playImageButton, PendingIntent.getBroadcast(this, 0, btnIntent, PendingIntent.FLAG_CANCEL_CURRENT)); // btnIntent set to onClick

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The previous untagged notification is cancelled first, so that flags from the earlier
        // state do not carry over.
        notificationManager.cancel(NOTIFICATION_ID);
        // Only the playing (STOP) state is protected from Clear All; the PLAY state can be
        // dismissed.
        if (action.equals("com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP"))
            notification.flags |= Notification.FLAG_NO_CLEAR; // cannot be cleared by the Clear All button
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFICATION_ID, notification);

        // With an empty URL the icon view keeps the layout's default image and the artwork
        // callbacks are not triggered.
        if(!imageUrl.isEmpty()) {
            // Picasso loads the image into the icon view and reposts the notification under the
            // same id. The second load feeds picassTarget for the remote-control artwork, using
            // R.mipmap.icon as placeholder and on error.
            Picasso.with(this).load(imageUrl).into(remoteViews, R.id.iconImageView, NOTIFICATION_ID, notification);
            Picasso.with(this).load(imageUrl).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(picassTarget);
        }
    }

    /**
     * params must hold three values, in order: image URL, current song and channel name. Fewer
     * than three throws ArrayIndexOutOfBoundsException.
     */
    private Notification.Action generateAction(int icon, String title, String intentAction, String...params) {
        Intent intent = new Intent(getApplicationContext(), NotificationPlayerReciever.class);
        intent.setAction(intentAction);
        intent.putExtra("imageUrl", params[0]);
        intent.putExtra("currentSong", params[1]);
        intent.putExtra("radioSubdomain", params[2]);
        // Request code 0 with FLAG_CANCEL_CURRENT means only the most recently generated button
        // intent is still valid.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildNotification(int icon, String title, String intentAction, String...imageUrl) {
        Intent openIntent;
        if(Desing.isTabletDevice())
            openIntent = new Intent(this, TabletMainActivity.class);
        else
            openIntent = new Intent(this, PhoneMainActivity.class);

        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Notification.MediaStyle style = new Notification.MediaStyle();

        // Linking the style to the session token lets the system treat this notification as the
        // session's media controls.
        style.setMediaSession(mediaSession.getSessionToken());

        if (builder == null)
            builder = new Notification.Builder(this);

        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(imageUrl[2])
            .setContentText(imageUrl[1])
            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setStyle(style)
            .setColor(getResources().getColor(android.R.color.transparent));

        if (title.equals("Stop")) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        /** Notification builder private filed mActions cleared for remove default action **/
        try {
            Field f = builder.getClass().getDeclaredField("mActions");
            f.setAccessible(true);
            f.set(builder, new ArrayList<Notification.Action>());

        } catch (NoSuchFieldException | IllegalAccessException e) {}

        builder.addAction(generateAction(icon, title, intentAction, imageUrl[0], imageUrl[1], imageUrl[2]));

        // Index 0 is the single action added above, shown in the compact view.
        style.setShowActionsInCompactView(0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Stored in the field so that picassTarget can rebuild the notification from the same
        // builder state.
        notification = builder.build();

        if (title.equals("Stop")) {
            clearNotification = false;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;  // can't be swiped off
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            // Records the clearable state so that artwork updates do not make a stopped
            // notification ongoing again.
            clearNotification = true;
        }

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);


        // The placeholder makes onPrepareLoad set launcher-icon artwork first; onBitmapLoaded
        // later replaces it with the fetched image.
        if (!imageUrl[0].isEmpty())
            Picasso.with(this).load(imageUrl[0]).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(picassTarget);
    }

    /**
     * Runs on the Timer's background thread, so the network lookups below do not block the main
     * thread. It publishes results by broadcast and through uiHandler.
     */
    private class MyTimerTask extends TimerTask {
        Artist artist = new Artist();

        /**
         * Fetches the station's json_url in its channel_encoding and parses it as XML with
         * entity-reference expansion turned off. It reads artist and title from the first <audio>
         * element; for example, artist X and title Y give "X - Y". Any failure returns "".
         */
        private String tahuFmXml(){
            String songTitle ="";
            try {
                String xml = Artist.getArtistJsonFromUrl(radioPlayer.getStation().getString("json_url"), radioPlayer.getStation().getString("channel_encoding"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                Document doc = db.parse(is);
                NodeList nodeAudio = doc.getElementsByTagName("audio");
                Element eAudio = (Element) nodeAudio.item(0);
                RSSParser rssParser = new RSSParser();
                String artist = rssParser.getValue(eAudio, "artist");
                String songName = rssParser.getValue(eAudio, "title");
                return artist + " - " + songName;
            }catch (Exception e){}
            return songTitle;
        }


        /**
         * Chooses the now-playing source by stream_type. For shoutcast1 it uses server_link plus
         * "/7.html". For shoutcast2 it uses "/currentsong?sid=" plus streamid. For icecast2 it
         * uses server_link + "/" + mountpoint + ".xspf", or the XML lookup when the username
         * string is "99". For radio.co it rewrites the URL through RecentSongsFragment. Any other
         * type gives "".
         */
        public String getSongTitle(){
            try {
                String data = "";
                if(radioPlayer.getStation().getString("stream_type").equals("shoutcast1")){
                    // channel_encoding is optional; when it is absent, "" is passed as the
                    // encoding.
                    data = Artist.getCurrentSongShoutcast1(radioPlayer.getStation().getString("server_link") + "/7.html", radioPlayer.getStation().has("channel_encoding") ?
                            radioPlayer.getStation().getString("channel_encoding") : "");
                }else if(radioPlayer.getStation().getString("stream_type").equals("shoutcast2")){
                    data = Artist.getCurrentSongShoutcast2(radioPlayer.getStation().getString("server_link") + "/currentsong?sid=" + radioPlayer.getStation().getString("streamid"),
                            radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "");
                }else if(radioPlayer.getStation().getString("stream_type").equals("icecast2")){
                    if(getString(R.string.username).equals("99"))
                        data = tahuFmXml();
                    else
                        data = Artist.getCurrentSongIcecast(radioPlayer.getStation().getString("server_link") + "/" + radioPlayer.getStation().getString("mountpoint")+".xspf", radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "");
                } else if (radioPlayer.getStation().getString("stream_type").equals("radio.co")){
                    String url = radioPlayer.getStation().getString("server_link");
                    url = RecentSongsFragment.updateRadioCOURL(url);
                    data = Artist.getCurrentRadioCo(url, radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "");
                }
                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void run() {
            try {
                Log.w("Timer", "newTask");
                // Polls only while the player reports that it is playing; between songs or after a
                // stop, the tick does nothing.
                if(radioPlayer != null && radioPlayer.isPlaying()){
                    String currentSong = getSongTitle();
                    Log.w("Timer", "currentSong: " + currentSong);
                    // Stations whose now_playing is "channel_schedule" take their metadata from
                    // the schedule lookup rather than from the stream title.
                    if(radioPlayer.getStation().getString("now_playing").equals("channel_schedule")){
                        Log.w("Timer", "scheduleAsyncTask onPreExecute");
                        new ScheduleAsyncTask(){
                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);
                                // A null result means the lookup found nothing; it is logged, and
                                // the previous metadata stays.
                                if(jsonObject != null) {
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute");
                                    // The object is stored, broadcast with code "4" and applied
                                    // straight away to the notification and media controls.
                                    Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                                    bufferIntent.putExtra("buffering", "4");
                                    bufferIntent.putExtra("ArtistJson", jsonObject.toString());
                                    sendBroadcast(bufferIntent);
                                    try {
                                        updateNewMetaData(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                                }
                            }
                        }.execute(radioPlayer.getStation().getInt("server_id") - 1);
                    }else {
                        // With no title, a placeholder song object is published. Its empty
                        // artist_json matches none of the image keys, so updateNewMetaData gets
                        // imageUrl "" and title " - " from formatting two empty strings.
                        if(currentSong.isEmpty()){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("is_song", true);
                            jsonObject.put("artist_json", new JSONObject("{}"));
                            jsonObject.put("artist_name", "");
                            jsonObject.put("song_name", "");
                            Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                            bufferIntent.putExtra("buffering", "4");
                            bufferIntent.putExtra("ArtistJson", jsonObject.toString());
                            sendBroadcast(bufferIntent);

                            //Send Handler to update UI
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("json", jsonObject.toString());
                            message.setData(bundle);
                            // updateNewMetaData touches notifications and the media session, so it
                            // is handed to the main-looper handler instead of running on the timer
                            // thread.
                            uiHandler.sendMessage(message);
                        } else {
                            // If the split returns an empty artist part, the two parts are
                            // swapped. For example, ["", "Song"] gives artistName "Song" and
                            // songName "".
                            String[] artistAndTitle = Artist.splitFullSongTitle(currentSong);
                            // The first poll after a start publishes unconditionally and records
                            // the raw title. Later polls publish only when the raw title text
                            // changes.
                            if (!isSongPrevIn) {
                                nowPLay = currentSong;
                                prevPLay = currentSong;
                                isSongPrevIn = true;
                                String artistName;
                                if (!artistAndTitle[0].isEmpty()) {
                                    artistName = artistAndTitle[0];
                                } else {
                                    artistName = artistAndTitle[1];
                                }

                                String songName;
                                if (!artistAndTitle[0].isEmpty()) {
                                    songName = artistAndTitle[1];
                                } else {
                                    songName = artistAndTitle[0];
                                }

                                // When the username string is "112", the lookup gets "artist -
                                // song" and the station's json_url; otherwise it gets only the
                                // artist name and "". Lookup text that is not valid JSON throws
                                // and is caught in run. Because the title was already recorded,
                                // that title is not looked up again until it changes.
                                String artistJson = artist.getArtistJson(getResources().getString(R.string.username).equals("112") ? artistName + " - " + songName : artistName, getString(R.string.username).equals("112") ? radioPlayer.getStation().getString("json_url") : "");
                                Log.w("ArtistJson", artistJson);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("is_song", true);
                                jsonObject.put("artist_json", new JSONObject(artistJson));
                                jsonObject.put("artist_name", artistName);
                                jsonObject.put("song_name", songName);
                                Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                                bufferIntent.putExtra("buffering", "4");
                                bufferIntent.putExtra("ArtistJson", jsonObject.toString());
                                sendBroadcast(bufferIntent);

                                //Send Handler to update UI
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", jsonObject.toString());
                                message.setData(bundle);
                                uiHandler.sendMessage(message);
                            } else {
                                nowPLay = currentSong;
                                // An unchanged title ends the tick without a broadcast or a
                                // notification update.
                                if (!nowPLay.equals(prevPLay)) {
                                    prevPLay = currentSong;
                                    String artistName;
                                    if (!artistAndTitle[0].isEmpty()) {
                                        artistName = artistAndTitle[0];
                                    } else {
                                        artistName = artistAndTitle[1];
                                    }

                                    String songName;
                                    if (!artistAndTitle[0].isEmpty()) {
                                        songName = artistAndTitle[1];
                                    } else {
                                        songName = artistAndTitle[0];
                                    }
                                    String artistJson = artist.getArtistJson(getResources().getString(R.string.username).equals("112") ? artistName + " - " + songName : artistName, getString(R.string.username).equals("112") ? radioPlayer.getStation().getString("json_url") : "");
                                    Log.w("ArtistJson", artistJson);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("is_song", true);
                                    jsonObject.put("artist_json", new JSONObject(artistJson));
                                    jsonObject.put("artist_name", artistName);
                                    jsonObject.put("song_name", songName);
                                    Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                                    bufferIntent.putExtra("buffering", "4");
                                    bufferIntent.putExtra("ArtistJson", jsonObject.toString());
                                    sendBroadcast(bufferIntent);

                                    //Send Handler to update UI
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", jsonObject.toString());
                                    message.setData(bundle);
                                    uiHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the main looper, so updateNewMetaData runs on the main thread. A missing "json"
     * value defaults to "", which fails to parse and is only logged.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            String json = msg.getData().getString("json", "");
            try {
                JSONObject jsonObject = new JSONObject(json);
                updateNewMetaData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Picasso holds targets weakly, so keeping this one in a field keeps it alive until the load
     * finishes. It receives artwork for both notification paths.
     */
    private Target picassTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                // editMetadata(false) keeps the album and title already set and adds only the
                // artwork.
                remoteControlClient.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
            } else {
                MediaMetadata.Builder meBuilder = new MediaMetadata.Builder();
                meBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                // The MediaSession notification is rebuilt from the shared builder with the image
                // as its large icon. build() returns fresh flags, so the ongoing and no-clear
                // flags are added again when playing.
                builder.setLargeIcon(bitmap);

                notification = builder.build();
                if(!clearNotification)
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);

                // The session metadata is replaced by an object that holds only the album art.
                mediaSession.setMetadata(meBuilder.build());
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Before the image arrives, placeholder artwork is shown: R.mipmap.icon on the legacy
            // path, and the launcher icon, reposted on the notification, on the MediaSession path.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                remoteControlClient.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon)).apply();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                MediaMetadata.Builder meBuilder = new MediaMetadata.Builder();
                meBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                builder.setLargeIcon(bitmap);

                notification = builder.build();
                if(!clearNotification)
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);


                mediaSession.setMetadata(meBuilder.build());
            }
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @SuppressLint("NewApi")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying) {
                        radioPlayer.stopRadio();
                        // Clearing isPlaying makes a later focus GAIN call playRadio instead of
                        // only raising the volume.
                        isPlaying = false;

                        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            remoteControlClient.setTransportControlFlags(
                                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                                    RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                        } else {
                            mediaController.getTransportControls().stop();
                        }

                        // Cancelling both stops the polling; the next buffer-complete callback
                        // creates a new Timer.
                        if (timer != null && myTimerTask != null) {
                            myTimerTask.cancel();
                            timer.cancel();
                        }
                    }
                    break;
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // On GAIN, a stream that is playing gets its volume raised back after ducking;
                    // a player that is not playing is started again.
                    if (radioPlayer != null && isPlaying) {
                        radioPlayer.raiseVolume();
                    } else if (radioPlayer != null && !isPlaying) {
                        radioPlayer.playRadio();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss gives up focus and stops the service, and onDestroy then
                    // performs the full teardown.
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                    stopSelf();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss stops the player and leaves the listeners and polling
                    // registered.
                    radioPlayer.stopRadio();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // When ducking is allowed, the volume is lowered instead of stopping.
                    radioPlayer.lowerVolume();
                    break;
            }
        }
    };

    @Override
    public void onPrepeard() {
        // Called while the stream is preparing; broadcasts code "1".
        sendBufferingBroadcast();
    }

    @Override
    public void onStartPlayed() {
        // Called once audio starts; broadcasts code "0" and starts metadata polling.
        sendBufferCompleteBroadcast();
    }

    @Override
    public void onPlayerError(RadioPlayer.MessageType messageType) {
        // Resets the buttons with code "2", then reports code "3" and runs the full teardown.
        resetButtonPlayStopBroadcast();
        sendErrorBroadcast();
    }

    @Override
    public void onPrepeardInterrupted(RadioPlayer.InterupType interupType) {
        // Pause and stop only reset the buttons. A time-out also reports an error and tears the
        // player down, like onPlayerError.
        switch (interupType){
            case MEDIA_PAUSE:
                resetButtonPlayStopBroadcast();
                break;
            case MEDIA_STOP:
                resetButtonPlayStopBroadcast();
                break;
            case TIME_OUT:
                resetButtonPlayStopBroadcast();
                sendErrorBroadcast();
                break;
        }
    }
}
