/*
 * Robolectric tests for the live radio, driven from the main screen. They cover the
 * RadioService-backed player fragment and its notification, calls and audio focus, likes and
 * favourites, the last songs list and the song page, and the legacy NewRadioService, which media
 * button broadcasts and start intents drive. setUp resets app statics and the database helper,
 * clears the session bridge, opens a new Host and collects the shadow of every MediaPlayer the app
 * creates. isPlaying asks that collection whether any player has started on a given address. Three
 * shadows registered in @Config route a MediaController's transport controls and extras to the
 * MediaSession they were made for. The expected song names are computed by minute from the
 * backend's songs.json.
 */
package com.dorvanix.unicornradio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.LastSongItem;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Issue 4: the live radio player (J4, J6, J7, J8, J36), like and favourites (J9), the song page (J10), the last songs
 * (J11) and the legacy radio service (J46), from the main screen on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioPlayerTest.SessionBridge.class, RadioPlayerTest.ControllerBridge.class, RadioPlayerTest.ControlsBridge.class})
public class RadioPlayerTest {

    // The time budget, in milliseconds, that every runUntil in these tests is given.
    private static final long WAIT = 20000;
    // The new player plays station 0 from this address. The legacy service's tests expect the same
    // host and path without the ";stream.mp3" suffix.
    private static final String FM_STREAM = "http://www.streamhost.example/sc1/;stream.mp3";

    private Host host;
    private PhoneMainActivity main;
    private final Application app = RuntimeEnvironment.getApplication();
    // Filled by the create listener set in setUp. JUnit makes a new test instance for each test,
    // so the list holds only the players made during the current test.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // App statics outlive Robolectric's reset: the alarm flag, the legacy playing flag, the database helper.
        AppSetup.setIsAlarmOn(false);
        NewRadioService.isPlaying = false;
        // The static dInstance field is cleared by reflection, so this test does not start with
        // the database helper that the previous test's application created.
        Field db = DatabaseHelper.class.getDeclaredField("dInstance");
        db.setAccessible(true);
        db.set(null, null);
        // sessions is static, so tokens and callbacks from earlier tests would otherwise stay in
        // it.
        SessionBridge.sessions.clear();
        host = new Host();
        // Set after the Host exists and before any player is opened, so that every MediaPlayer the
        // app creates in this test lands in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void end() {
        host.end();
    }

    @Test
    public void playsAStationShowsWhatIsPlayingAndStops() {
        RadioPlayerFragment player = openPlayer(0);
        // The minute is taken before playing starts. songsUpTo(minute + 1, 2) then returns the
        // songs of the next minute and of this one, so a minute that turns over during the test is
        // still accepted. For example, at minute m the list is [song(m + 1), song(m)].
        long minute = minute();
        // A stream that takes two seconds to buffer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(FM_STREAM)), new ShadowMediaPlayer.MediaInfo(600000, 2000));
        click(player, R.id.playImageButton);
        assertTrue(Host.dialogTexts().contains(main.getString(R.string.connecting_to_staion)));
        assertFalse(player.getView().findViewById(R.id.pauseImageButton).isEnabled());
        // No cast session: the stream plays on the device.
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        assertTrue(host.runUntil(() -> Host.dialog() == null && player.getView().findViewById(R.id.pauseImageButton).isEnabled(), WAIT));
        assertTrue(host.runUntil(() -> !text(player, R.id.songArtistTextView).isEmpty(), WAIT));
        String nowPlaying = text(player, R.id.songArtistTextView) + " - " + text(player, R.id.songTitleTextView);
        assertTrue(nowPlaying, songsUpTo(minute + 1, 2).contains(nowPlaying));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Mute sets the music stream to 0. Max sets it to the stream's maximum, and the volume
        // seek bar must follow that value.
        click(player, R.id.muteVolumeImageView);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(player, R.id.maxVolumeImageView);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((SeekBar) player.getView().findViewById(R.id.volumeSeekBar)).getProgress());

        click(player, R.id.pauseImageButton);
        assertTrue(host.runUntil(() -> shown(player, R.id.playImageButton), WAIT));
        assertFalse(isPlaying(FM_STREAM));
    }

    @Test
    public void theStationStripSwitchesTheStream() {
        RadioPlayerFragment player = openPlayer(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        RecyclerView strip = (RecyclerView) player.getView().findViewById(R.id.stationsRecycleView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Position 1 of the strip is station 1. Tapping it must move playback to station 1's
        // address and stop station 0's stream.
        View hits = strip.getLayoutManager().findViewByPosition(1);
        assertEquals("Unicorn Hits", Host.texts(hits).get(0));
        hits.performClick();
        assertTrue(host.runUntil(() -> isPlaying("http://www.streamhost.example/sc2/stream/1/"), WAIT));
        assertFalse(isPlaying(FM_STREAM));
        assertTrue(host.runUntil(() -> shown(player, R.id.pauseImageButton), WAIT));
        assertEquals(1, Channel.getCurrentStation());
    }

    @Test
    public void noNetworkOrABrokenStreamShowsTheError() {
        RadioPlayerFragment player = openPlayer(0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so it can be restored for the broken-stream half of
        // the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> main.getString(R.string.internet_connection).equals(Host.toast()), WAIT));
        assertTrue(shown(player, R.id.playImageButton));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The IOException registered for station 0's address makes opening that stream fail. The
        // expected result is the server_down toast and the play button back.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(FM_STREAM)), new IOException("refused"));
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> main.getString(R.string.server_down).equals(Host.toast()), WAIT));
        assertTrue(shown(player, R.id.playImageButton));
        assertFalse(isPlaying(FM_STREAM));
    }

    @Test
    public void aCallOrAnotherAppTakingTheAudioStopsTheRadio() {
        RadioPlayerFragment player = openPlayer(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops the radio. Later, an AUDIOFOCUS_LOSS reported through the last
        // focus request's listener stops it too.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertTrue(host.runUntil(() -> shown(player, R.id.playImageButton), WAIT));
        assertFalse(isPlaying(FM_STREAM));

        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(host.runUntil(() -> shown(player, R.id.playImageButton), WAIT));
        assertFalse(isPlaying(FM_STREAM));
    }

    @Test
    public void aCallPausesTheRadioAndItsEndPlaysItAgain() {
        RadioPlayerFragment player = openPlayer(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertTrue(host.runUntil(() -> shown(player, R.id.playImageButton), WAIT));
        // Answered: the radio stays off during the call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        host.run(1000);
        assertFalse(isPlaying(FM_STREAM));
        // Hung up: the radio plays again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        assertTrue(host.runUntil(() -> shown(player, R.id.pauseImageButton), WAIT));
    }

    @Test
    public void closingThePlayerReleasesItsMediaSession() throws Exception {
        RadioPlayerFragment player = openPlayer(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> shown(player, R.id.pauseImageButton), WAIT));
        Service service = host.service(RadioService.class);
        // The private mSession field is read by reflection. getMediaSession gives the framework
        // MediaSession behind the compat wrapper, and its token is the key SessionBridge recorded.
        Field field = RadioService.class.getDeclaredField("mSession");
        field.setAccessible(true);
        MediaSession session = (MediaSession) ((MediaSessionCompat) field.get(service)).getMediaSession();
        assertTrue(SessionBridge.of(session.getSessionToken())[0] != null);
        assertTrue(host.runUntil(() -> shadowOf(service).getLastForegroundNotification() != null, WAIT));
        // apply inflates the notification's RemoteViews into real views, so that the collapse
        // button's click can be performed.
        View close = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        close.findViewById(R.id.status_bar_collapse).performClick();
        host.deliverServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        host.run(500);
        // Released: the session has no callback left for media buttons or controls to reach.
        assertTrue(SessionBridge.of(session.getSessionToken())[0] == null);
    }

    @Test
    public void aScheduleStationShowsTheShowOnAir() {
        // Station 4 shows the show on air from the schedule instead of a song, and it has no like
        // button.
        RadioPlayerFragment player = openPlayer(4);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> !text(player, R.id.songTitleTextView).isEmpty(), WAIT));
        // schedule.php: the station's shows cover the day.
        assertTrue(text(player, R.id.songTitleTextView), Arrays.asList("Night Mix", "Morning Show", "Evening Drive")
                .contains(text(player, R.id.songTitleTextView)));
        assertFalse(shown(player, R.id.likeImageView));
    }

    @Test
    public void theNotificationStopsAndClosesThePlayer() throws Exception {
        RadioPlayerFragment player = openPlayer(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> shown(player, R.id.pauseImageButton), WAIT));
        Service service = host.service(RadioService.class);
        assertTrue(host.runUntil(() -> shadowOf(service).getLastForegroundNotification() != null, WAIT));
        // The now-playing metadata reaches the notification too.
        assertTrue(host.runUntil(() -> !text(player, R.id.songTitleTextView).isEmpty(), WAIT));
        host.run(500);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // While the radio plays, the first action of the notification reads "Pause". Sending its
        // PendingIntent pauses the radio, after which the action reads "Play", and sending that
        // one plays again.
        assertEquals("Pause", playing.actions[0].title.toString());
        View shown = playing.contentView.apply(app, null);
        assertEquals(text(player, R.id.songTitleTextView), ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
        assertEquals(text(player, R.id.songArtistTextView), ((TextView) shown.findViewById(R.id.status_bar_artist_name)).getText().toString());

        playing.actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> shown(player, R.id.playImageButton), WAIT));
        assertFalse(isPlaying(FM_STREAM));
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());

        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));

        View close = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        close.findViewById(R.id.status_bar_collapse).performClick();
        host.deliverServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing from the notification stops the service by itself, stops the stream and leaves
        // no notification posted.
        assertFalse(isPlaying(FM_STREAM));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void autoPlayStartsTheFirstStation() {
        // app-setup serves auto_play "Hide"; the flag that "Show" (and the wake-up alarm) sets is set here instead.
        AppSetup.setIsAlarmOn(true);
        // The flag is set before openMain, because the main screen then starts station 0 on its
        // own.
        main = host.openMain();
        assertTrue(host.runUntil(() -> isPlaying(FM_STREAM), WAIT));
        assertTrue(main.getRadioPlayerFragment().isVisible());
    }

    @Test
    public void aLikedSongIsStoredAndListedInTheFavourites() {
        main = host.openMain();
        openMenuEntry("Favourite_Songs");
        // With nothing liked yet, the favourites entry shows the favorite_no_like toast.
        assertTrue(host.runUntil(() -> main.getString(R.string.favorite_no_like).equals(Host.toast()), WAIT));

        openMenuEntry("Radio_Player");
        RadioPlayerFragment player = openPlayerAgain(0);
        click(player, R.id.playImageButton);
        assertTrue(host.runUntil(() -> shown(player, R.id.likeImageView), WAIT));
        String artist = text(player, R.id.songArtistTextView);
        String song = text(player, R.id.songTitleTextView);
        click(player, R.id.likeImageView);
        // After the like, the button's tag is "like". The post carries the artist and title shown,
        // and the song is stored in the database as "artist - title".
        assertTrue(host.runUntil(() -> "like".equals(player.getView().findViewById(R.id.likeImageView).getTag()), WAIT));
        Map<String, String> posted = host.backend.posts("process_like_song.php").get(0);
        assertEquals(artist, posted.get("artist_name"));
        assertEquals(song, posted.get("song_title"));
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertTrue(db.openDB());
        assertTrue(db.isSongInSongsTable(artist + " - " + song));
        db.closeDB();

        openMenuEntry("Favourite_Songs");
        ListView favourites = (ListView) main.findViewById(R.id.menulistView);
        assertTrue(host.runUntil(() -> favourites.getChildCount() == 1, WAIT));
        assertEquals(artist, rowText(favourites, 0, R.id.songArtistTextView));
        assertEquals(song, rowText(favourites, 0, R.id.songTitleTextView));
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(() -> host.current() instanceof FullScreenImageActivity, WAIT));
        // A tap on a favourite opens the song page with the "artist - title" text in its "song"
        // extra.
        assertEquals(artist + " - " + song, host.current().getIntent().getStringExtra("song"));
    }

    @Test
    public void theLastSongsAreTheStreamServersPlayedList() {
        main = host.openMain();
        long minute = minute();
        openMenuEntry("Last_Songs");
        ListView list = (ListView) main.findViewById(R.id.refershListView);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, WAIT));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LastSongItem item = (LastSongItem) list.getAdapter().getItem(i);
            shown.add(item.getArtistName() + " - " + item.getSongTitle());
        }
        // Six songs, newest first, for the minute taken just before opening the list or the next
        // one, in case the minute turns over in between.
        assertTrue(shown.toString(), shown.equals(songsUpTo(minute, 6)) || shown.equals(songsUpTo(minute + 1, 6)));
        assertEquals(shown.get(0), rowText(list, 0, R.id.songArtistTextView) + " - " + rowText(list, 0, R.id.songTitleTextView));
        // Artists the account has no thumbnail for are looked up at iTunes once, then kept in the artist cache.
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertTrue(db.openDB());
        assertTrue(db.getArtistFromDatabase("Paper Boats").contains("artworkUrl100"));
        // The assertion expects null for "The Unicorns": no cache entry is made for that artist.
        assertEquals(null, db.getArtistFromDatabase("The Unicorns"));
        db.closeDB();
    }

    @Test
    public void lastSongsOfAnUnsupportedOrUnreachableServerShowTheAlert() {
        // Station 2's server gets the last_song_shoutcast alert for the last songs list.
        openPlayer(2);
        openMenuEntry("Last_Songs");
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(main.getString(R.string.last_song_shoutcast)), WAIT));
        Host.dialog().dismiss();

        // The mosaic button returns to the mosaic. Station 0 is then chosen with its host down and
        // must get the same alert.
        main.findViewById(R.id.actionBarMosaicImageButton).performClick();
        host.run(500);
        openPlayerAgain(0);
        host.backend.setHostDown("www.streamhost.example", true);
        openMenuEntry("Last_Songs");
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(main.getString(R.string.last_song_shoutcast)), WAIT));
    }

    @Test
    public void theSongPageSharesTheSongAndOffersToBuyIt() throws Exception {
        main = host.openMain();
        openMenuEntry("Last_Songs");
        ListView list = (ListView) main.findViewById(R.id.refershListView);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, WAIT));
        FullScreenImageActivity page = openSongPage(list, "The Unicorns - Rainbow Road");
        View amazon = page.findViewById(R.id.amazonImageView);
        assertTrue(host.runUntil(() -> amazon.getVisibility() == View.VISIBLE, WAIT));
        amazon.performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The buy button opens an ACTION_VIEW intent on the product link.
        assertEquals("https://www.amazon.com/dp/B000UNIC01", buy.getDataString());

        page.findViewById(R.id.FacebbokImageView).performClick();
        assertEquals("I recommend the song The Unicorns - Rainbow Road that played on Unicorn Radio",
                ShareDialog.lastShared.contentDescription);
        page.findViewById(R.id.TwitterImageView).performClick();
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("I recommend the song The Unicorns - Rainbow Road"));

        page.finish();
        FullScreenImageActivity unknown = openSongPage(list, "Nobody Known - Lost Signal");
        // For a song with no product, the buy view's content description becomes "unfound" and the
        // view is hidden with GONE.
        assertTrue(host.runUntil(() -> "unfound".contentEquals(unknown.findViewById(R.id.amazonImageView).getContentDescription()), WAIT));
        assertEquals(View.GONE, unknown.findViewById(R.id.amazonImageView).getVisibility());
    }

    @Test
    public void theMediaButtonAndTheNotificationDriveTheLegacyService() throws Exception {
        main = host.openMain();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(button);
        // A media button play/pause starts the legacy service on station 0's legacy address. Its
        // notification, found by tag and id, offers "Stop".
        assertTrue(host.runUntil(() -> isPlaying("http://www.streamhost.example/sc1"), WAIT));
        assertTrue(NewRadioService.isPlaying);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification playing = shadowOf(nm).getNotification(NewRadioService.NOTIFICATION_TAG, NewRadioService.NOTIFICATION_ID);
        assertEquals("Stop", playing.actions[0].title.toString());
        playing.actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> !NewRadioService.isPlaying, WAIT));
        assertFalse(isPlaying("http://www.streamhost.example/sc1"));
    }

    @Test
    public void thePauseKeyStopsTheRadio() {
        main = host.openMain();
        String stream = "http://www.streamhost.example/sc1";
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(host.runUntil(() -> isPlaying(stream), WAIT));
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(host.runUntil(() -> !NewRadioService.isPlaying, WAIT));
        assertFalse(isPlaying(stream));
    }

    @Test
    public void aStreamThatFailsWhileItBuffersIsReleasedAndPlaysAgain() {
        main = host.openMain();
        String stream = "http://www.streamhost.example/sc1";
        // A stream that takes two seconds to buffer; the first time, it fails while it buffers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(stream)), new ShadowMediaPlayer.MediaInfo(600000, 2000));
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The player made last is used, and the wait catches it in PREPARING, inside the 2000 ms
        // buffering window.
        assertTrue(host.runUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.PREPARING, WAIT));
        ShadowMediaPlayer failed = players.get(players.size() - 1);
        // A server-died error while the stream buffers must clear NewRadioService.isPlaying and
        // release that player, which shows as END. A new press then plays again with a new player.
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.run(300);
        assertFalse(NewRadioService.isPlaying);
        assertEquals(ShadowMediaPlayer.State.END, failed.getState());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(host.runUntil(() -> isPlaying(stream), WAIT));
    }

    @Test
    public void aStationServedOnAnotherPortPlaysFromThatPort() throws Exception {
        main = host.openMain();
        // The radio.co station, served on port 8000.
        String stream = "http://streaming.radio.co:8000/s1234/listen";
        JSONArray stations = Channel.getJsonObject(Channel.getPreference());
        // Station 3's address is changed and saved, and station 3 is made current. The player must
        // then be opened on exactly that address, port 8000 included.
        stations.getJSONObject(3).put("server_link", stream);
        Channel.saveInPrefrecenc(stations.toString());
        Channel.setCurrentStation(3);
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(host.runUntil(() -> isPlaying(stream), WAIT));
    }

    /** A press of that media key on a headset: its key-up reaches the app's media button receiver. */
    private void pressMediaKey(int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only the key-up is sent, with no key-down before it. The 200 ms run lets the receiver
        // and the service react.
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        app.sendBroadcast(button);
        host.run(200);
    }

    @Test
    public void theLegacyServiceKeepsOneNowPlayingTimerAndPlaysAgainAfterABrokenStream() throws Exception {
        main = host.openMain();
        JSONArray stations = Channel.getJsonObject(Channel.getPreference());
        legacyPlay(stations.getJSONObject(0));
        assertTrue(host.runUntil(() -> NewRadioService.isPlaying && legacyTimer() != null, WAIT));
        Timer first = legacyTimer();
        // Another station: the first one's timer stops polling (a cancelled timer takes no task).
        legacyPlay(stations.getJSONObject(1));
        assertTrue(host.runUntil(() -> isPlaying("http://www.streamhost.example/sc2/stream/1/") && legacyTimer() != first, WAIT));
        boolean cancelled = false;
        try {
            // Scheduling on a java.util.Timer that has been cancelled throws
            // IllegalStateException, which proves the first timer was cancelled. If it was still
            // live, the task is accepted, cancel() stops it, and cancelled stays false.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 600000);
            first.cancel();
        } catch (IllegalStateException e) {
            cancelled = true;
        }
        assertTrue(cancelled);

        // A broken stream ends in the error; the next station shows its playing notification again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("http://www.streamhost.example/sc1")), new IOException("refused"));
        legacyPlay(stations.getJSONObject(0));
        // "3" is the error state. After it, another station must play and show the "Stop"
        // notification again.
        assertTrue(host.runUntil(() -> "3".equals(legacyState()), WAIT));
        legacyPlay(stations.getJSONObject(1));
        assertTrue(host.runUntil(() -> NewRadioService.isPlaying, WAIT));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.runUntil(() -> {
            Notification n = shadowOf(nm).getNotification(NewRadioService.NOTIFICATION_TAG, NewRadioService.NOTIFICATION_ID);
            return n != null && "Stop".equals(n.actions[0].title.toString());
        }, WAIT));
    }

    private void legacyPlay(JSONObject station) {
        // The station goes to the service as JSON in the "json" extra of an ACTION_RADIO_PLAY
        // start. The 200 ms run lets the service handle it.
        app.startService(new Intent(app, NewRadioService.class).setAction(NewRadioService.ACTION_RADIO_PLAY).putExtra("json", station.toString()));
        host.run(200);
    }

    private Timer legacyTimer() {
        try {
            Field timer = NewRadioService.class.getDeclaredField("timer");
            timer.setAccessible(true);
            NewRadioService service = host.service(NewRadioService.class);
            // Returns null while no NewRadioService instance exists, so the caller can wait for
            // both the service and its timer.
            return service == null ? null : (Timer) timer.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The legacy service's last state broadcast: "1" buffering, "0" playing, "2" stopped, "3" error. */
    private String legacyState() {
        String state = "";
        // Every broadcast sent so far is scanned, and the "buffering" extra of the last
        // BROADCAST_BUFFER wins. The result is the empty string when none has been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (NewRadioService.BROADCAST_BUFFER.equals(sent.getAction())) state = sent.getStringExtra("buffering");
        }
        return state;
    }

    private FullScreenImageActivity openSongPage(ListView list, String song) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LastSongItem item = (LastSongItem) list.getAdapter().getItem(i);
            if ((item.getArtistName() + " - " + item.getSongTitle()).equals(song)) {
                // The row is found by its adapter item, but the click uses getChildAt(i). The two
                // match only while the list shows from its first row, as it does right after
                // opening.
                list.performItemClick(list.getChildAt(i), i, i);
                assertTrue(host.runUntil(() -> host.current() instanceof FullScreenImageActivity, WAIT));
                return (FullScreenImageActivity) host.current();
            }
        }
        throw new AssertionError(song + " not listed");
    }

    private void openMenuEntry(String name) {
        main.openMenuEntry(name);
        host.run(500);
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private RadioPlayerFragment openPlayer(int station) {
        main = host.openMain();
        return openPlayerAgain(station);
    }

    /** A tap on the station in the mosaic. */
    private RadioPlayerFragment openPlayerAgain(int station) {
        // Each mosaic row holds two stations: station n is in row n / 2, with even stations on the
        // left image and odd ones on the right. For example, station 4 is in row 2 on
        // channelImageView1, and station 3 is in row 1 on channelImageView2.
        ListView mosaic = (ListView) main.findViewById(R.id.mosaicListView);
        mosaic.getChildAt(station / 2).findViewById(station % 2 == 0 ? R.id.channelImageView1 : R.id.channelImageView2).performClick();
        host.run(1000);
        RadioPlayerFragment player = main.getRadioPlayerFragment();
        assertTrue(player.isVisible());
        return player;
    }

    private void click(RadioPlayerFragment player, int id) {
        // performClick returns true only when a click listener is attached, so a button with
        // nothing behind it fails here.
        assertTrue(player.getView().findViewById(id).performClick());
        host.run(200);
    }

    private static String text(RadioPlayerFragment player, int id) {
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    private static boolean shown(RadioPlayerFragment player, int id) {
        // Only the view's own visibility is checked, not that of its parents.
        return player.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean isPlaying(String url) {
        for (ShadowMediaPlayer p : players) {
            // A player counts only in STARTED state with the data source the app would set for
            // that address. The source is built with the application context, matching how the app
            // sets it, so a stopped, paused or buffering player does not count.
            if (p.getState() == ShadowMediaPlayer.State.STARTED && p.getDataSource() != null
                    && p.getDataSource().equals(DataSource.toDataSource(app, Uri.parse(url)))) {
                return true;
            }
        }
        return false;
    }

    private static long minute() {
        // Whole minutes since the epoch, the unit songsUpTo steps through.
        return System.currentTimeMillis() / 60000L;
    }

    /** The stand-in's songs from that minute back, newest first (its rule: the list moves on once a minute). */
    private static List<String> songsUpTo(long minute, int count) {
        List<String> out = new ArrayList<>();
        try {
            // The file is read from the backend.data system property, or from stubs/backend/data
            // when that property is not set.
            JSONArray songs = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data"),
                    "internal/songs.json")), StandardCharsets.UTF_8));
            // The loop walks back count minutes from the given one, and each minute picks entry m
            // % length. For example, with 10 songs, minute 1234 and count 2, it picks entries 4
            // and then 3.
            for (long m = minute; m > minute - count; m--) {
                JSONObject song = songs.getJSONObject((int) (m % songs.length()));
                out.add(song.getString("artist") + " - " + song.getString("title"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /**
     * The device's media session service, which Robolectric leaves out: a controller's transport controls reach the
     * callback of the session it was made for (on the session's handler), and its extras are the session's.
     */
    @Implements(MediaSession.class)
    public static class SessionBridge extends ShadowMediaSession {
        /**
         * An IdentityHashMap, so a controller finds the entry only through the very token object
         * its session returned. Each value holds the callback, the handler and the extras in slots
         * 0, 1 and 2.
         */
        static final Map<MediaSession.Token, Object[]> sessions = new IdentityHashMap<>(); // token -> {callback, handler, extras}

        @RealObject
        private MediaSession session;

        private Object[] entry() {
            // The slot array is created the first time the session sets a callback or extras.
            return sessions.computeIfAbsent(session.getSessionToken(), t -> new Object[3]);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The real MediaSession method still runs through the direct reflector, and then the
            // call is recorded. With no handler given, the callback gets the current thread's
            // looper, or the main looper when that thread has none.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            entry()[0] = callback;
            entry()[1] = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            // The extras are recorded for ControllerBridge.getExtras after the real setExtras
            // runs.
            reflector(SessionReflector.class, session).setExtras(extras);
            entry()[2] = extras;
        }

        static Object[] of(MediaSession.Token token) {
            Object[] e = sessions.get(token);
            // An unknown token gets a new empty array, so callers can read its slots without a
            // null check. Anything written to that array is not kept.
            return e == null ? new Object[3] : e;
        }
    }

    // @Direct calls reach MediaSession's real code past the shadow, so SessionBridge's own
    // setCallback and setExtras are not entered again.
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setExtras(Bundle extras);
    }

    @Implements(MediaController.class)
    public static class ControllerBridge extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        @Override
        protected Bundle getExtras() {
            // Gives the extras the session last set, or null when it set none or its token is
            // unknown.
            return (Bundle) SessionBridge.of(controller.getSessionToken())[2];
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class ControlsBridge {
        @RealObject
        private MediaController.TransportControls controls;

        private void dispatch(Consumer<MediaSession.Callback> call) {
            try {
                // this$0 holds the MediaController that the inner TransportControls belongs to.
                // That controller's token leads to the session's entry.
                Field outer = MediaController.TransportControls.class.getDeclaredField("this$0");
                outer.setAccessible(true);
                Object[] e = SessionBridge.of(((MediaController) outer.get(controls)).getSessionToken());
                // A session released meanwhile has no callback left, and its pending calls are dropped.
                if (e[0] != null) ((Handler) e[1]).post(() -> {
                    if (e[0] != null) call.accept((MediaSession.Callback) e[0]);
                });
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Implementation
        protected void play() {
            dispatch(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void stop() {
            dispatch(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // The action name and its arguments reach onCustomAction unchanged.
            dispatch(c -> c.onCustomAction(action, args));
        }
    }
}
