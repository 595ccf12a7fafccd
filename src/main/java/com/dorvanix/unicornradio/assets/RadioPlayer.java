/*
 * Plays an internet radio station described by a JSON object, using MediaPlayer below Jelly Bean
 * and ExoPlayer otherwise. setStation must be called before playRadio, which builds the stream URL
 * from the station's stream_type, server_link and related keys, then starts a 30-second timeout
 * thread and the chosen player. Player callbacks update the isPlaying, isBuffering and isPaused
 * flags, mirror isPlaying into NewRadioService.isPlaying and report through the Listeners
 * callbacks. stopRadio, pauseRadio and the volume methods use the same SDK check to pick which
 * player they act on.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.dorvanix.unicornradio.NewRadioService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both player engines; the SDK check in each method decides which
 * engine a call touches.
 */
public class RadioPlayer implements ExoPlayer.Listener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Each allocator segment is 64 KiB; with 256 segments the sample source buffer cap passed in
     * initExoPlayer is 65,536 × 256 = 16,777,216 bytes, or 16 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    public enum MessageType {
        UNKNOWN_FORMAT, UNSUPPORT_FORMAT, RADIO_DOWN
    }

    /**
     * Reasons sent to onPrepeardInterrupted: TIME_OUT when nothing plays within 30 seconds or
     * ExoPlayer fails while the timeout thread is alive, MEDIA_STOP on stopRadio or MediaPlayer
     * completion, MEDIA_PAUSE on pause.
     */
    public enum InterupType {
        TIME_OUT, MEDIA_STOP, MEDIA_PAUSE
    }

    /**
     * Format result of the probe in ContentTypeAsyncTask; on the ExoPlayer path OGG and UNKNOWN
     * are refused, on the MediaPlayer path only UNKNOWN.
     */
    public enum ContentType {
        MP3, AAC, OGG, UNKNOWN, HLS, MP3_STREAM
    }

    /**
     * onPrepeardInterrupted with TIME_OUT is called from the timeout thread, so implementations
     * cannot assume they run on the main thread.
     */
    public interface Listeners {
        public void onStartPlayed();

        public void onPlayerError(RadioPlayer.MessageType msgType);

        public void onPrepeardInterrupted(RadioPlayer.InterupType stopReason);

        public void onPrepeard();
    }

    private Listeners radioListeners;
    private JSONObject station;
    /**
     * volatile because the timeout thread polls this flag while player callbacks set it from
     * another thread.
     */
    private volatile boolean isPlaying = false;
    private boolean isPaused = false;
    private boolean isBuffering = false;
    /**
     * Replaced on each start; interrupted by stopRadio and the error callbacks to end its
     * countdown early.
     */
    private Thread timeoutThread;
    private ExoPlayer exoPlayer;
    private MediaCodecAudioTrackRenderer audioTrackRenderer;
    private MediaPlayer mediaPlayer;
    private Context context;

    public RadioPlayer(Context context) {
        this.context = context;

    }

    public void setRadioListeners(Listeners radioListeners) {
        this.radioListeners = radioListeners;
    }

    /**
     * The string is parsed only when it differs from the current station's toString(); a malformed
     * string throws JSONException and leaves the previous station in place, since the assignment
     * runs only after parsing succeeds.
     */
    public void setStation(String station) throws JSONException {
        if (this.station == null || (this.station != null && !this.station.toString().equals(station))) {
            this.station = new JSONObject(station);
        }
    }

    public JSONObject getStation() {
        return this.station;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public boolean isBuffering() {
        return this.isBuffering;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    public void playRadio() {
        // Only isPlaying is checked, so the call is ignored once audio has started but goes ahead
        // while the stream is still buffering.
        if (!this.isPlaying) {
            if (radioListeners != null) {
                radioListeners.onPrepeard();
            }
            isBuffering = true;
            // The timeout thread starts before the player so the 30-second count covers the whole
            // preparation.
            startTimeOutThred();
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
                initMediaPlayer();
            } else {
                // No format probe happens on this path; the stream URL goes straight to the
                // ExoPlayer extractor.
                initExoPlayer(ContentType.AAC);
            }
        }
    }

    public void stopRadio() {
        // Skipped when neither playing nor buffering, so a stop after an error callback, which
        // clears both flags, sends no second notification.
        if (isPlaying || isBuffering) {
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } else {
                if (exoPlayer != null) {
                    exoPlayer.stop();
                    exoPlayer.release();
                    exoPlayer = null;
                }
            }

            isPlaying = false;
            isPaused = false;
            // NewRadioService.isPlaying is a static mirror of this flag, reassigned at each place
            // isPlaying changes.
            NewRadioService.isPlaying = isPlaying;
            if (radioListeners != null) {
                radioListeners.onPrepeardInterrupted(RadioPlayer.InterupType.MEDIA_STOP);
            }

            if (timeoutThread != null) {
                // Interrupting the sleep makes the timeout loop break with fewer than 30 seconds
                // counted, so no TIME_OUT follows a stop.
                timeoutThread.interrupt();
            }
        }

    }

    /**
     * Works as a toggle: when playing and not paused it pauses, otherwise it starts or resumes,
     * and isPaused flips in both branches. Example: playing and unpaused, a call pauses and sets
     * isPaused to true; the next call resumes and sets it back to false.
     */
    public void pauseRadio() {
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
            if (mediaPlayer != null) {
                if (isPlaying && !isPaused) {
                    mediaPlayer.pause();
                    if (radioListeners != null) {
                        radioListeners.onPrepeardInterrupted(RadioPlayer.InterupType.MEDIA_PAUSE);
                    }
                    isPaused = (isPaused) ? false : true;
                } else {
                    mediaPlayer.start();
                    if (radioListeners != null) {
                        radioListeners.onStartPlayed();
                    }
                    isPaused = (isPaused) ? false : true;
                }
            }

        } else {
            if (exoPlayer != null) {
                if (isPlaying && !isPaused) {
                    // Clearing playWhenReady pauses ExoPlayer while keeping its prepared renderer,
                    // so resuming only needs playWhenReady set back to true.
                    exoPlayer.setPlayWhenReady(false);
                    if (radioListeners != null) {
                        radioListeners.onPrepeardInterrupted(RadioPlayer.InterupType.MEDIA_PAUSE);
                    }
                    isPaused = (isPaused) ? false : true;
                } else {
                    exoPlayer.setPlayWhenReady(true);
                    if (radioListeners != null) {
                        radioListeners.onStartPlayed();
                    }
                    isPaused = (isPaused) ? false : true;
                }
            }
        }
    }

    /**
     * Ducks output to 20%; on ExoPlayer the volume is sent as a message to the audio renderer, so
     * it needs the renderer created in initExoPlayer.
     */
    public void lowerVolume() {
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
            if (isPlaying) {
                mediaPlayer.setVolume(0.2f, 0.2f);
            }
        } else {
            if (isPlaying && audioTrackRenderer != null) {
                exoPlayer.sendMessage(audioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.2f);
            }
        }
    }

    /**
     * Restores 80% rather than full volume, so a lowerVolume and raiseVolume pair leaves output at
     * 0.8 of the stream's level.
     */
    public void raiseVolume() {
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
            if (isPlaying) {
                mediaPlayer.setVolume(0.8f, 0.8f);
            }
        } else {
            if (isPlaying && audioTrackRenderer != null) {
                exoPlayer.sendMessage(audioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.8f);
            }
        }

    }

    /**
     * Polls isPlaying once per second for up to 30 seconds. Example: if playback starts at second
     * 12 the loop exits with seconds at 12 and no callback fires; if nothing starts, seconds
     * reaches 30 and TIME_OUT is sent from this thread. An interrupt ends the loop below 30, which
     * also suppresses the callback.
     */
    private void startTimeOutThred() {
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int seconds = 0;
                while (!isPlaying && seconds < 30) {
                    try {
                        Log.d("playbackState", seconds + " seconds past");
                        Thread.sleep(1000);
                        seconds++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                if (!isPlaying && seconds >= 30 && radioListeners != null) {
                    radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);
                }
            }
        });
        timeoutThread.start();
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // reset() returns a reused MediaPlayer to the idle state, the only state in which
        // setDataSource is allowed.
        mediaPlayer.reset();

        try {
            String stream_type = station.getString("stream_type");
            String streamUrl;
            // Stream URLs are built per server type: shoutcast2 adds /stream/<streamid>/, icecast2
            // adds /<mountpoint>, and any other type removes the default port ":80" from the link.
            if (stream_type.equals("shoutcast1")) {
                streamUrl = station.getString("server_link");
            } else if (stream_type.equals("shoutcast2")) {
                streamUrl = station.getString("server_link") + "/stream/" + station.getString("streamid") + "/";
            } else if (stream_type.equals("icecast2")) {
                streamUrl = station.getString("server_link") + "/" + station.getString("mountpoint");
            } else {
                streamUrl = station.getString("server_link").replaceAll(":80(?=/|$)", "");
            }

            mediaPlayer.setDataSource(streamUrl);
            // prepareAsync returns at once; success arrives in onPrepared and connection failures
            // in onError, not in the catch blocks below.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            // When a station key is missing, no player callback follows and the attempt ends only
            // through the timeout thread's TIME_OUT.
            e.printStackTrace();
        }
    }

    /**
     * Initialize ExoPlayer
     *
     * @param contentType - type of the content for playing
     */
    private void initExoPlayer(ContentType contentType) {
        try {
            String stream_type = station.getString("stream_type");
            String streamUrl;
            if (stream_type.equals("shoutcast1")) {
                streamUrl = station.getString("server_link");
            } else if (stream_type.equals("shoutcast2")) {
                streamUrl = station.getString("server_link") + "/stream/" + station.getString("streamid") + "/";
            } else if (stream_type.equals("icecast2")) {
                streamUrl = station.getString("server_link") + "/" + station.getString("mountpoint");
            } else {
                streamUrl = station.getString("server_link").replaceAll(":80(?=/|$)", "");
            }

            // below SDK 21, shoutcast streams are requested with the icy
            // protocol instead of http
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                if (stream_type.equals("shoutcast1") || stream_type.equals("shoutcast2")) {
                    streamUrl = streamUrl.replace("http://", "icy://");
                }
            }

            // 1. Instantiate an ExoPlayer
            exoPlayer = ExoPlayer.Factory.newInstance(1, 1000, 5000);
            // The player above is created for one renderer, with 1000 ms buffered before starting
            // and 5000 ms after a rebuffer; registering this object routes state changes and
            // errors to onPlayerStateChanged and onPlayerError.
            exoPlayer.addListener(this);
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            // The user agent has the form "Android <release> <sdk level>"; the null listener means
            // no transfer events are reported.
            DataSource dataSource = new DefaultUriDataSource(context, null, "Android " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            // The last argument caps buffered stream data at the 16 MiB computed from the
            // constants.
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(streamUrl), dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
            // 3. Prepare the AudioTrackRenderer
            audioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
            // 4. Pass the AudioTrackRenderer to ExoPlayer.prepare
            // 5. Once the AudioTrackRenderers are prepared and ready to go you
            // need only instruct the ExoPlayer to set playWhenReady to true
            exoPlayer.prepare(audioTrackRenderer);
            exoPlayer.setPlayWhenReady(true);

        } catch (JSONException e) {
            // As in initMediaPlayer, a missing station key leaves the TIME_OUT callback as the
            // only end to the attempt.
            e.printStackTrace();
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only STATE_READY changes state here: it marks playback started, clears buffering and
        // notifies listeners, and the timeout loop then exits at its next check. READY can be
        // reported more than once, for example after a rebuffer, and each report repeats the
        // listener call.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                Log.d("playbackState", "STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("playbackState", "STATE_PREPARING");
                break;
            case ExoPlayer.STATE_BUFFERING:
                Log.d("playbackState", "STATE_BUFFERING");

                break;
            case ExoPlayer.STATE_READY:
                Log.d("playbackState", "STATE_READY");
                isPlaying = true;
                isBuffering = false;
                NewRadioService.isPlaying = isPlaying;

                if (radioListeners != null) {
                    radioListeners.onStartPlayed();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("playbackState", "STATE_ENDED");
                break;
            default:
                Log.d("playbackState", "unknown");
                break;

        }

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {

        // The failure is classed by timing: while the timeout thread is alive it counts as a
        // failed start and is reported as TIME_OUT, afterwards as RADIO_DOWN. Example: a refused
        // connection at second 3 gives TIME_OUT, while an error after playback began gives
        // RADIO_DOWN.
        if (timeoutThread.isAlive()) {
            timeoutThread.interrupt();
            if (radioListeners != null) {
                radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);
            }
        } else {
            if (radioListeners != null) {
                radioListeners.onPlayerError(MessageType.RADIO_DOWN);
            }
        }
        isBuffering = false;
        isPlaying = false;
        isPaused = false;
        NewRadioService.isPlaying = isPlaying;
        // The failed player is released here, as stopRadio skips a player that is neither playing
        // nor buffering.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports the end of the MediaPlayer stream as a stop; the player stays allocated, and
        // initMediaPlayer reuses it through reset().
        if (radioListeners != null) {
            radioListeners.onPrepeardInterrupted(InterupType.MEDIA_STOP);
        }
        isPlaying = false;
        isBuffering = false;
        NewRadioService.isPlaying = isPlaying;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every MediaPlayer error is reported as RADIO_DOWN, even inside the timeout window.
        if (timeoutThread.isAlive()) {
            timeoutThread.interrupt();
        }
        if (radioListeners != null) {
            radioListeners.onPlayerError(MessageType.RADIO_DOWN);
        }
        isPlaying = false;
        isPaused = false;
        isBuffering = false;
        NewRadioService.isPlaying = isPlaying;
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which also sends MEDIA_STOP.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isBuffering = false;
        // The isPlaying check on the MediaPlayer avoids a second start(); onStartPlayed is still
        // sent when it was already playing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlaying = true;
            NewRadioService.isPlaying = isPlaying;
        }

        if (radioListeners != null) {
            radioListeners.onStartPlayed();
        }
    }

    /**
     * Probes the stream format off the main thread before choosing a player: onPreExecute sends
     * onPrepeard, doInBackground maps the station to a ContentType, and onPostExecute on the main
     * thread either starts the timeout thread and a player or reports UNKNOWN_FORMAT.
     */
    private class ContentTypeAsyncTask extends AsyncTask<Void, Void, ContentType> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (radioListeners != null) {
                radioListeners.onPrepeard();
            }
        }

        @Override
        protected ContentType doInBackground(Void... params) {
            try {

                // HLS and plain mp3 station types are decided from the JSON alone, without any
                // network request.
                if (station.getString("stream_type").equals("http_live_stream")) {
                    return ContentType.HLS;
                } else if (station.getString("stream_type").equals("mp3")) {
                    return ContentType.MP3_STREAM;
                }
                return checkStreamContentType();
            } catch (JSONException e) {
                // A missing stream_type gives UNKNOWN, which onPostExecute turns into
                // UNKNOWN_FORMAT.
                e.printStackTrace();
                return ContentType.UNKNOWN;
            }

        }

        @Override
        protected void onPostExecute(ContentType result) {
            super.onPostExecute(result);
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
                if (result == ContentType.UNKNOWN) {
                    if (radioListeners != null) {
                        radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    }
                } else {
                    startTimeOutThred();
                    initMediaPlayer();
                }
            } else {

                // ExoPlayer refuses OGG as well as UNKNOWN here, while the MediaPlayer branch
                // accepts OGG.
                if (result == ContentType.OGG || result == ContentType.UNKNOWN) {
                    if (radioListeners != null) {
                        radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    }
                } else {
                    startTimeOutThred();
                    initExoPlayer(result);
                }
            }
        }

        /**
         * Opens the station URL and classifies it from the Content-Type header, or on KitKat from
         * the response body text. Any exception, a missing header or an unmatched type yields
         * UNKNOWN.
         */
        private ContentType checkStreamContentType() throws JSONException {

            try {
                StringBuilder text = new StringBuilder();

                String stream_type = station.getString("stream_type");
                String streamUrl;
                if (stream_type.equals("shoutcast1")) {
                    streamUrl = station.getString("server_link");
                } else if (stream_type.equals("shoutcast2")) {
                    // Unlike the player paths, shoutcast2 is probed at the bare server_link,
                    // without the /stream/<streamid>/ suffix.
                    streamUrl = station.getString("server_link");
                } else if (stream_type.equals("icecast2")) {
                    streamUrl = station.getString("server_link") + "/" + station.getString("mountpoint");
                } else {
                    streamUrl = station.getString("server_link");
                }

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && stream_type.equals("icecast2")) {

                    streamUrl += ".xspf";

                }

                URL url = new URL(streamUrl);

                URLConnection urlConnection = url.openConnection();

                String contentType = null;

                // URLs containing ".mp3" skip the request; openConnection alone does not connect,
                // so nothing is sent for them.
                if (!streamUrl.contains(".mp3")) {

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

                        // On API 19 the whole response body becomes the text searched below, in
                        // place of the header.
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");

                        InputStream inStream = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                inStream));

                        String temp = "";

                        while ((temp = reader.readLine()) != null) {
                            text.append(temp);
                        }

                        reader.close();
                        inStream.close();

                        contentType = text.toString();

                    } else {
                        contentType = urlConnection
                                .getHeaderField("content-type");
                    }
                }

                // Checks run in order, so text naming both audio/aac and audio/mpeg counts as AAC.
                // Example: "audio/mpeg" gives MP3, "application/ogg" gives OGG, and "text/html"
                // falls through to UNKNOWN.
                if (streamUrl.contains(".mp3")) {
                    return ContentType.MP3;
                } else if (contentType == null) {
                    return ContentType.UNKNOWN;
                } else if (contentType.contains("audio/aac")) {
                    return ContentType.AAC;
                } else if (contentType.contains("audio/mpeg")
                        || contentType.contains("audio/mp3")) {
                    return ContentType.MP3;
                } else if (contentType.contains("ogg")) {
                    return ContentType.OGG;
                } else if (contentType.contains("vnd.apple.mpegurl")) {
                    return ContentType.HLS;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ContentType.UNKNOWN;
        }

    }

}
