/*
 * Plays live radio streams, podcast episodes and playlist tracks through one EMAudioPlayer, with
 * the kind of source chosen by which id key the current JSON object holds. Each play method stops
 * whatever else is active, checks that Wi-Fi or mobile data is up, sets the data source and calls
 * prepareAsync. The player's callbacks (onPrepared, onCompletion, onError) then update the
 * isPlaying, isBuffering and isPause flags and notify the RadioPlayerInterface listener. While
 * radio plays, a Timer runs MyTimerTask every minute to fetch now-playing metadata and report
 * artist and song JSON. stationJsonObject is shared by all of these and must be set before any
 * play, URL or metadata call.
 */
package com.dorvanix.unicornradio;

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
import com.google.android.gms.cast.MediaInfo;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class RadioPlayer implements OnBufferUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener, OnSeekCompletionListener {

    public static final String TAG="RadioPlayer";
    /**
     * ConnectivityManager network type from the last connectivity check, or -1 when there was no
     * active network.
     */
    private int currentConnectionType;
    /**
     * Set when a prepare starts and cleared by onPrepared, onError, a failed connectivity check or
     * a full stop.
     */
    private boolean isBuffering;
    private boolean isPlaying;
    /**
     * Set by the pause methods; while true, playPodcast and playTracks resume the existing player
     * instead of preparing a new source.
     */
    private boolean isPause;
    /**
     * Null after any stop, release or completion; initMediaPlayer builds a fresh one on the next
     * play.
     */
    private EMAudioPlayer exoMediaPlayer;
    private MyTimerTask timerTask;
    /**
     * Both timer fields are non-null only between startTimer and stopTimer; a null timer is what
     * lets startTimer schedule again.
     */
    private Timer timer;
    private Context context;
    /**
     * Current radio station, podcast or track; its keys decide the playback type, the stream URL
     * and the metadata source.
     */
    private JSONObject stationJsonObject;
    private RadioPlayerInterface radioPlayerInterface;
    /**
     * Position given to seekTo once in onPrepared and then reset to 0; a value of 0 means play
     * from the start.
     */
    private long castPosition=0;
    public enum  Playback{
        PLAYBACK_RADIO,PLAYBACK_PODCAST,PLAYBACK_TRACK,PLAYBACK_UNKNOEN
    }

    private static final String userAgent = "ANDROID " + android.os.Build.VERSION.RELEASE + " " +
            android.os.Build.VERSION.SDK_INT;
    /**
     * The player is built right away, so isMediaPlayer is true straight after construction.
     */
    public RadioPlayer(Context context){
        this.context=context;
        initMediaPlayer();

    }

    /**
     * Keys are tested in order server_id, song_id, track_id, and the first match wins, so an
     * object holding both server_id and song_id counts as radio. A null stationJsonObject throws
     * inside the try, and that exception is swallowed, so the result is PLAYBACK_UNKNOEN.
     */
    public Playback getPlaybackType(){
        try {
            if (stationJsonObject.has("server_id")) {
                return Playback.PLAYBACK_RADIO;
            } else if (stationJsonObject.has("song_id")) {
                return Playback.PLAYBACK_PODCAST;
            } else if (stationJsonObject.has("track_id")) {
                return Playback.PLAYBACK_TRACK;
            }
        }catch (Exception e){} return Playback.PLAYBACK_UNKNOEN;
    }

    public JSONObject getStationJsonObject() {
        return stationJsonObject;
    }

    public void setStationJsonObject(JSONObject stationJsonObject) {
        this.stationJsonObject = stationJsonObject;

    }

    /**
     * Builds only when the field is null, so calling this before every setDataSource reuses a live
     * instance; this object is registered for all five listener callbacks.
     */
    private void initMediaPlayer(){
        if (exoMediaPlayer==null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(this);
            exoMediaPlayer.setOnCompletionListener(this);
            exoMediaPlayer.setOnPreparedListener(this);
            exoMediaPlayer.setOnErrorListener(this);
            exoMediaPlayer.setOnSeekCompletionListener(this);
        }
    }


    public boolean isMediaPlayer(){
        return exoMediaPlayer != null;
    }


    public boolean isStation(){
        return  stationJsonObject != null;
    }

    public String getStreamUrl()throws JSONException{
        String url;
        String protocol;
        // API levels 16 to 20 use the icy:// scheme for stream URLs
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) || (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
            protocol = "http://";
        } else {
            protocol = "icy://";
        }
        if (stationJsonObject.getString("stream_type").equals("shoutcast1")) {
            url = stationJsonObject.getString("server_link") + "/;stream.mp3";
            url = url.replace("http://", protocol);
        } else if (stationJsonObject.getString("stream_type").equals("shoutcast2")) {
            url = stationJsonObject.getString("server_link") + "/stream/" + stationJsonObject.getString("streamid") + "/";
            url = url.replace("http://", protocol);
        }else if (stationJsonObject.getString("stream_type").equals("icecast2")) {
            url = stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint");
            url = url.replace("http://", protocol);
        }
        else {
            url = stationJsonObject.getString("server_link");
        }
        return url;
    }

    public MediaInfo prepareMediaInfo(){
        return new MediaInfo.Builder("")
                .build();
    }

    /**
     * Replays the current stationJsonObject. When a podcast is playing it is torn down first, and
     * onCompletion is called directly; because the type is still podcast at that point,
     * onCompletion takes its reset branch, clearing the flags, stopping the timer and firing
     * onStopPlayed. Nothing starts while a stream is playing or buffering.
     */
    public void playRadio()throws JSONException{
        if (isPlaying && getPlaybackType() == Playback.PLAYBACK_PODCAST){
            stopPocast();
            isPlaying=false;
            onCompletion();
        }
        if (!isPlaying && !isBuffering) {
            isBuffering=true;
            if (radioPlayerInterface != null){
                radioPlayerInterface.onPrepeard();
            }
            // Only Wi-Fi and mobile pass. Any other type, including -1 for no network, reports
            // internet_connection and clears isBuffering so a later call can try again.
            currentConnectionType=checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                    currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                String url=getStreamUrl();
                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(url));
                // prepareAsync returns at once; onPrepared later starts playback, sets the flags
                // and starts the metadata timer.
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                Log.d(TAG,"not playing radio");
            }

        }
    }

    /**
     * Same flow as playRadio(), but a playing track is also stopped. The new station is stored
     * only after the guard passes, so a call made while something is still playing or buffering
     * leaves the current station and stream in place.
     */
    public void playRadio(JSONObject stationJson)throws JSONException{
        if (isPlaying && getPlaybackType() == Playback.PLAYBACK_PODCAST){
            stopPocast();
            isPlaying=false;
            onCompletion();
        }else if (isPlaying && getPlaybackType() == Playback.PLAYBACK_TRACK){
            stopTrackPlay();
            isPlaying=false;
        }
        if (!isPlaying && !isBuffering) {
            isBuffering=true;
            stationJsonObject=stationJson;
            if (radioPlayerInterface != null){
                radioPlayerInterface.onPrepeard();
            }
            currentConnectionType=checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                    currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                String url=getStreamUrl();
                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(url));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                Log.d(TAG,"not playing radio");
            }

        }
    }

    /**
     * Returns the active network's type, or -1 when getActiveNetworkInfo gives null.
     */
    private int checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        int type = -1;
        if (activeNet != null) {
            type = activeNet.getType();
        }
        return type;
    }

    public void stopRadio(){
        // Only a stream that is actually playing, or paused by pauseRadio, and not buffering is
        // stopped. In any other state the call does nothing, and the timer keeps running.
        if (isPlaying && !isBuffering && exoMediaPlayer !=null && (exoMediaPlayer.isPlaying() || isPause)) {
            // The player is released and nulled so that the next play builds a new one through
            // initMediaPlayer.
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
            exoMediaPlayer=null;
            if (radioPlayerInterface != null)
                radioPlayerInterface.onStopPlayed();

           stopTimer();
            isPlaying=false;
            isBuffering=false;
            isPause=false;
        }
    }

    /**
     * Stops a radio stream or track first, then stops the current podcast if it is playing or if
     * the new song_id differs. For example, if song 5 is paused and is requested again with id 5,
     * nothing is stopped and the paused branch resumes it at the same spot. A request with id 6
     * goes through stopPocast, which clears isPause, so a fresh source is prepared. Comparing ids
     * throws JSONException if either object lacks song_id.
     */
    public void playPodcast(JSONObject podcastJsonObject) throws JSONException {
        if (getPlaybackType() == Playback.PLAYBACK_RADIO){
            stopRadio();
        }
        if (getPlaybackType() == Playback.PLAYBACK_TRACK){
            stopTrackPlay();
        }
        if (getPlaybackType() == Playback.PLAYBACK_PODCAST){
            if (isPlaying) {
                stopPocast();
            }else if (podcastJsonObject != null && !stationJsonObject.getString("song_id").equals(podcastJsonObject.getString("song_id"))){
                stopPocast();
            }

        }

        // Resumes the paused player in place; if it already reports playing, nothing happens and
        // no callback fires.
        if (isPause){

            if (!exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.start();
                isPause = false;
                isPlaying = true;
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onStartPlayed();
            }
        }else {

            // Both the URL and the playback type now come from the new podcast JSON, or from the
            // current one when null is passed. Spaces in the mp3 link become %20 so Uri.parse keeps
            // the path whole.
            if (podcastJsonObject != null)
                stationJsonObject = podcastJsonObject;
            isBuffering = true;
            if (radioPlayerInterface != null) {
                radioPlayerInterface.onPrepeard();
            }
            currentConnectionType=checkInternetConnection();
           if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                   currentConnectionType == ConnectivityManager.TYPE_MOBILE) {

                initMediaPlayer();
               exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.getString("mp3").replace(" ","%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                Log.d(TAG,"not playing radio");
            }

        }
    }

    /**
     * Same stop-then-resume-or-prepare pattern as playPodcast, keyed on track_id. Unlike
     * playPodcast, the argument always replaces stationJsonObject when a new source is prepared.
     */
    public void playTracks(JSONObject tracksJsonObject) throws JSONException {
        if (getPlaybackType() == Playback.PLAYBACK_RADIO){
            stopRadio();
        }
        if (getPlaybackType() == Playback.PLAYBACK_PODCAST){
            stopPocast();
        }
        if (getPlaybackType() == Playback.PLAYBACK_TRACK){
            if (isPlaying){
                stopTrackPlay();
            }else if (tracksJsonObject != null && !stationJsonObject.getString("track_id").equals(tracksJsonObject.getString("track_id"))){
                stopTrackPlay();
            }
        }

        if (isPause){
            if (!exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.start();
                isPause = false;
                isPlaying = true;

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onStartPlayed();
            }
        }else {
            stationJsonObject = tracksJsonObject;
            isBuffering = true;

            if (radioPlayerInterface != null) {
                radioPlayerInterface.onPrepeard();
            }
            currentConnectionType= checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                    currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                initMediaPlayer();

                // Spaces become %20, as for podcast links, so Uri.parse keeps the path whole.
                String songURL=stationJsonObject.getString("song_file_url").replace(" ","%20");

                exoMediaPlayer.setDataSource(context,Uri.parse(songURL));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                Log.d(TAG,"not playing radio");
            }

        }
    }



    /**
     * Acts only on a player that is really playing. It sets isPause so that playTracks resumes
     * instead of preparing, and the listener gets onStopPlayed, the same callback used for a stop.
     */
    public void pauseTraackPlay(){
        if (isPlaying && exoMediaPlayer !=null && exoMediaPlayer.isPlaying() ) {
            exoMediaPlayer.pause();
            isPlaying=false;
            isPause=true;
            if (radioPlayerInterface != null)
                radioPlayerInterface.onStopPlayed();
        }
    }

    /**
     * Releases the player, when there is one, and clears isPause so the next play prepares a
     * fresh source. isPlaying is left for the caller to reset.
     */
    public void stopTrackPlay(){
        if (exoMediaPlayer != null) {
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
        }
        exoMediaPlayer=null;
        isPause=false;

    }

    /**
     * Same as pauseTraackPlay; the paused player stays allocated so that playPodcast or
     * startPlayback can resume it.
     */
    public void pausePocast(){
        if (isPlaying && exoMediaPlayer !=null && exoMediaPlayer.isPlaying() ) {
            exoMediaPlayer.pause();
            isPlaying=false;
            isPause=true;
            if (radioPlayerInterface != null)
                radioPlayerInterface.onStopPlayed();
        }
    }

    /**
     * Same as stopTrackPlay: the player is released and isPause is cleared, but isPlaying is left
     * for the caller.
     */
    public void stopPocast(){
        if (exoMediaPlayer != null) {
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
        }
        exoMediaPlayer=null;
        isPause=false;

    }

    /**
     * Radio is fully stopped, which releases the player and the timer, while a podcast is only
     * paused so that startPlayback can resume it. Tracks and unknown types are left as they are.
     */
    public void stopPlayback(){
        if (getPlaybackType() == Playback.PLAYBACK_RADIO){
            stopRadio();
        }else if (getPlaybackType() == Playback.PLAYBACK_PODCAST){
          pausePocast();
        }
    }

    /**
     * A podcast restarts through playPodcast(null), which keeps the current object and resumes it
     * if paused. JSON errors are printed, not thrown.
     */
    public void startPlayback(){
        if (getPlaybackType() == Playback.PLAYBACK_RADIO){
            try {
                playRadio();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (getPlaybackType() == Playback.PLAYBACK_PODCAST){
            try {
                playPodcast(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both position getters need a live player; the field is null after any stop or completion.
     */
    public int getPoscastPosition(){
       return exoMediaPlayer.getCurrentPosition();
    }

    public int getPodcastDuration(){
        return exoMediaPlayer.getDuration();
    }

    /**
     * Seeks only during podcast playback, and only when both the flag and the player report
     * playing; otherwise the call is ignored. The result arrives through onSeekComplete.
     */
    public void seekToPosition(int position){
        if (getPlaybackType() == Playback.PLAYBACK_PODCAST && isPlaying && exoMediaPlayer.isPlaying()) {
            exoMediaPlayer.seekTo(position);
        }
    }

    /**
     * Releases the local player but leaves isPlaying true and the timer running.
     * playRadioAfterCast relies on this, since it rebuilds the stream only while isPlaying is
     * still set.
     */
    public void stopRadioForCast(){
        if (isPlaying && !isBuffering && exoMediaPlayer !=null && exoMediaPlayer.isPlaying() ) {
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
            exoMediaPlayer=null;
        }
    }

    /**
     * Unlike playRadio, this neither sets isBuffering nor calls onPrepeard; onPrepared still
     * starts playback, and startTimer does nothing if the timer is still running.
     */
    public void playRadioAfterCast()throws JSONException{
        if (isPlaying){
            currentConnectionType=checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                    currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                String url=getStreamUrl();
                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(url));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                Log.d(TAG,"not playing radio");
            }
        }
    }

    /**
     * Stores the position so that onPrepared seeks there before starting. For example, 90000 is
     * sought once and then castPosition returns to 0, so later prepares start from the beginning.
     * Without a network, isPlaying is cleared as well.
     */
    public void playPodcastAfterCast(long position)throws JSONException{
        if (isPlaying){
            castPosition=position;
            isBuffering=true;
            if (radioPlayerInterface != null){
                radioPlayerInterface.onPrepeard();
            }
            currentConnectionType=checkInternetConnection();
            if (currentConnectionType == ConnectivityManager.TYPE_WIFI ||
                    currentConnectionType == ConnectivityManager.TYPE_MOBILE) {
                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.getString("mp3").replace(" ","%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG,"play high quality radio");
            }else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering=false;
                isPlaying=false;
                Log.d(TAG,"not playing radio");
            }



        }
    }

    /**
     * Toggles isPause instead of setting it, and it needs a non-null player. isPlaying is left
     * unchanged, which lets stopRadio still release a paused stream.
     */
    public void pauseRadio(){
        exoMediaPlayer.pause();
        setIsPause(!isPause());
    }
    /**
     * Only radio gets metadata polling, and only one timer at a time. The first run comes after 1
     * s, then every 60 s, on the Timer's own background thread, so the network calls in
     * MyTimerTask stay off the caller's thread.
     */
    public void startTimer() {
        //set a new Timer
        if (timer == null && getPlaybackType() == Playback.PLAYBACK_RADIO) {
            timer = new Timer();
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 1000, 60000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both fields are nulled and
     * startTimer creates new ones.
     */
    public void stopTimer() {

        //stop the timer, if it's not already null
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    /**
     * Drops the volume to 0.1 on both channels; any exception, such as a null player, makes it
     * return false.
     */
    public boolean lowVolume(){
        boolean success=false;
        try {
            exoMediaPlayer.setVolume(0.1f, 0.1f);
            success=true;
        }catch (Exception e){}
        return success;
    }

    /**
     * Restores the volume to 0.8, not full scale; it returns false if the call throws.
     */
    public boolean highVolume(){
        boolean success=false;
        try {
            exoMediaPlayer.setVolume(0.8f, 0.8f);
            success=true;
        }catch (Exception e){}
        return success;
    }

    public void setRadioPlayerInterface(RadioPlayerInterface radioPlayerInterface) {
        this.radioPlayerInterface = radioPlayerInterface;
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

    public int getCurrentConnectionType() {
        return currentConnectionType;
    }

    public void setCurrentConnectionType(int currentConnectionType) {
        this.currentConnectionType = currentConnectionType;
    }

    /**
     * These setters change only the flags and never touch the player, so callers must keep them in
     * step with its real state.
     */
    public void setIsPause(boolean pause) {
        isPause = pause;
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setIsBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    @Override
    public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {

        // Below API 16 the flags follow the player's state on each buffering update; on newer
        // versions updates are ignored and the flags come from the prepare, pause and stop paths.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (exoMediaPlayer.isPlaying()){
                isPlaying=true;
                isBuffering=false;
            }else {
                isBuffering=true;
                isPlaying=false;
            }
        }

    }

    @Override
    public void onCompletion() {
       // A finished track asks PlaylistPlayerManager for the next song and leaves the player and
       // flags as they are. Any other type releases the player, resets all three flags, stops the
       // timer and fires onStopPlayed.
       if (getPlaybackType() == Playback.PLAYBACK_TRACK){
           Toasty.showToast("on tracks");
           PlaylistPlayerManager.getInstance().playNextSong();
       }else {
           if (exoMediaPlayer != null) {
               exoMediaPlayer.release();
           }
           exoMediaPlayer = null;
           isPlaying = false;
           isBuffering = false;
           isPause = false;
           stopTimer();
           if (radioPlayerInterface != null)
               radioPlayerInterface.onStopPlayed();
       }
    }

    @Override
    public void onPrepared() {

        // The seek comes before start so that playback begins at the position saved by
        // playPodcastAfterCast; the long is cast to int for seekTo.
        if (castPosition > 0){
            exoMediaPlayer.seekTo((int)castPosition);
        }
        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        isPause=false;
        // startTimer itself checks for radio, so podcasts and tracks start without polling.
        startTimer();
        if (radioPlayerInterface != null)
            radioPlayerInterface.onStartPlayed();
        castPosition=0;

    }

    /**
     * Clears playing and buffering but leaves the player allocated and isPause unchanged;
     * returning true tells the library that the error was handled.
     */
    @Override
    public boolean onError() {

        isPlaying = false;
        isBuffering = false;
        if (radioPlayerInterface != null)
            radioPlayerInterface.onPlayerError(R.string.server_down);
        Log.i(TAG,"onError");
        return true;
    }

    @Override
    public void onSeekComplete() {
        // Reports the position read just after the seek, through getPoscastPosition.
        if (radioPlayerInterface != null)
          radioPlayerInterface.onSeekComplete(getPoscastPosition());
    }


    /**
     * Runs on the Timer thread. prevPlay, nowPlay and isSongPrevIn remember the last title so that
     * artist lookups and listener updates happen only when the title changes. startTimer builds a
     * new task each time, so that memory starts empty after every restart.
     */
    public class MyTimerTask extends TimerTask {

        private String prevPlay;
        private String nowPlay;
        private boolean isSongPrevIn;
        Artist artist = new Artist();

        /**
         * Fetches json_url with channel_encoding, parses it as XML and reads the artist and title
         * children of the first audio element. For example, an audio element holding artist A and
         * title B gives "A - B".
         */
        private String tahuFmXml(){
            // If any step in the fetch or parse throws, ret stays empty, which run treats as no
            // title.
            String ret="";
            try {
                String content = Artist.getArtistJsonFromUrl(stationJsonObject.getString("json_url"),stationJsonObject.getString("channel_encoding"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations where the parser supports it
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(content));

                org.w3c.dom.Document doc = db.parse(is);

                Element song = (Element)doc.getElementsByTagName("audio").item(0);

                RSSParser rssParser=new RSSParser();
                String artistName=rssParser.getValue(song, "artist");
                String songName=rssParser.getValue(song, "title");
                ret = artistName+" - "+songName;

            } catch(Exception e) {

            }
            return ret;
        }
        /**
         * Picks the now-playing source by stream_type: shoutcast1 uses /7.html, shoutcast2 uses
         * /currentsong with streamid, icecast2 uses the mountpoint plus ".xspf", radio.co goes
         * through updateRadioCOURL, and samcloud uses the history query with streamid and token.
         * channel_encoding is optional and passed as "" when absent. Unknown types and JSON errors
         * give "".
         */
        public String getSongTitle()  {
            String currentSong = "";
            try {
                if (stationJsonObject.getString("stream_type").equals("shoutcast1")) {
                    currentSong = Artist.getCurrentSongShoutcast1(stationJsonObject.getString("server_link") + "/7.html",
                            stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("shoutcast2")) {
                    currentSong = Artist.getCurrentSongShoutcast2(stationJsonObject.getString("server_link") + "/currentsong?sid=" + stationJsonObject.getString("streamid"),
                            stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("icecast2")) {
                    // When the username string resource equals "99", icecast2 titles come from
                    // tahuFmXml instead of the .xspf playlist.
                    if(context.getString(R.string.username).equals("99")){
                        currentSong = tahuFmXml();
                    }else {
                        currentSong = Artist.getCurrentSongIcecast(stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint") + ".xspf",
                                stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
                    }
                } else if (stationJsonObject.getString("stream_type").equals("radio.co")) {
                    String radioCoUrl = stationJsonObject.getString("server_link");
                    radioCoUrl = RecentSongsFragment.updateRadioCOURL(radioCoUrl);
                    currentSong = Artist.getCurrentRadioCo(radioCoUrl,
                            stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
                }else if (stationJsonObject.getString("stream_type").equals("samcloud")) {
                    String samCloudUrl = String.format("http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=100&format=json&callback=cb",
                            stationJsonObject.getString("streamid"),stationJsonObject.getString("token"));
                    currentSong = Artist.getCurrentSamCloud(samCloudUrl,
                            stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
            return currentSong;
        }

        /**
         * The outer catch swallows every exception, so none escapes run; an exception thrown from
         * a TimerTask would end the Timer's thread and all later runs.
         */
        @Override
        public void run() {
            try {

            if (isPlaying()) {
                // Decoding "&amp;" turns "A &amp; B - Song" into "A & B - Song" before splitting
                // and comparing.
                String songTitle = getSongTitle().replace("&amp;","&");
                // With now_playing set to channel_schedule, each tick asks for the schedule and
                // ignores the title. A missing now_playing key throws and is caught below, so that
                // tick reports nothing.
                if (stationJsonObject.getString("now_playing").equals("channel_schedule")) {


                    new ScheduleAsyncTask() {
                        @Override
                        protected void onPostExecute(JSONObject jsonObject) {
                            super.onPostExecute(jsonObject);
                            if (jsonObject != null){
                                Log.w("Timer","scheduleAsyncTask onPostExecute");
                                if (radioPlayerInterface != null)
                                    radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                            }else {
                                Log.w("Timer","scheduleAsyncTask onPostExecute null");
                            }
                        }
                    }.execute(stationJsonObject.getInt("server_id") - 1);

                } else if (songTitle.isEmpty()) {
                    // An empty title sends placeholder metadata on every tick without touching
                    // prevPlay. For example, "A - B", then an empty title, then "A - B" again
                    // gives no third update, because nowPlay matches prevPlay.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_schedule",false);
                    jsonObject.put("is_song",true);
                    jsonObject.put("artist_json",new JSONObject("{}"));
                    jsonObject.put("artist_name","");
                    jsonObject.put("song_name","");
                    if (radioPlayerInterface != null)
                        radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                }
                else {
                    // Index 0 is treated as the artist and index 1 as the song. When the artist
                    // part is empty they swap; for example, "" and "Title" give artist "Title" and
                    // song "".
                    String artistAndSong[] = Artist.splitFullSongTitle(songTitle);
                    // The first title seen by this task is always reported; after that, only a
                    // title that differs from prevPlay is reported.
                    if (!isSongPrevIn) {
                        nowPlay = songTitle;
                        prevPlay = songTitle;
                        isSongPrevIn = true;
                        String artistName = !artistAndSong[0].isEmpty() ? artistAndSong[0] : artistAndSong[1];
                        String songName = !artistAndSong[0].isEmpty() ? artistAndSong[1] : artistAndSong[0];
                        // When the username resource equals "112", the lookup uses "artist - song"
                        // and passes json_url; otherwise it uses only the artist name and passes
                        // "".
                        String artistQuery =context.getResources().getString(R.string.username).equals("112") ? artistName + " - " + songName : artistName;

                        String artistJson = artist.getArtistJson(artistQuery,context.getString(R.string.username).equals("112") ? stationJsonObject.getString("json_url"):"");
                        Log.w("ArtistJson", artistJson);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("is_schedule",false);
                        jsonObject.put("is_song",true);
                        // If artistJson is not valid JSON this throws, and the outer catch drops
                        // the tick. prevPlay is already updated by then, so the same title is not
                        // looked up again.
                        jsonObject.put("artist_json",new JSONObject(artistJson));
                        jsonObject.put("artist_name",artistName);
                        jsonObject.put("song_name",songName);
                        if (radioPlayerInterface != null)
                            radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                    }else {
                        nowPlay=songTitle;
                        if (!nowPlay.equals(prevPlay)){
                            prevPlay=songTitle;
                            String artistName = !artistAndSong[0].isEmpty() ? artistAndSong[0] : artistAndSong[1];
                            String songName = !artistAndSong[0].isEmpty() ? artistAndSong[1] : artistAndSong[0];
                            String artistQuery =context.getResources().getString(R.string.username).equals("112") ? artistName + " - " + songName : artistName;
                            String artistJson = artist.getArtistJson(artistQuery,context.getString(R.string.username).equals("112") ? stationJsonObject.getString("json_url"):"");
                            Log.w("ArtistJson", artistJson);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("is_schedule",false);
                            jsonObject.put("is_song",true);
                            jsonObject.put("artist_json",new JSONObject(artistJson));
                            jsonObject.put("artist_name",artistName);
                            jsonObject.put("song_name",songName);
                            if (radioPlayerInterface != null)
                                radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                        }
                    }

                  }
            }
            }catch (Exception e){}
        }
    }

    /**
     * Callbacks for player state. onPrepeard fires when a prepare starts, onStartPlayed on start
     * or resume, onStopPlayed on stop, pause or completion, and onSeekComplete with the new
     * position. Song metadata from MyTimerTask arrives on the Timer thread.
     */
    public interface RadioPlayerInterface{
        void onPrepeard();
        void onStartPlayed();
        void onStopPlayed();
        /**
         * In this class errorCode is always a string resource id: internet_connection or
         * server_down.
         */
        void onPlayerError(int errorCode);
        void onMetaDataAvaliable(JSONObject jsonObject);
        void onSeekComplete(int currentPosition);

    }


}
