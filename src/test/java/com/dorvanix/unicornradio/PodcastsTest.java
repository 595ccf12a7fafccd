/*
 * Robolectric tests that drive the podcast screens and the MediaFire browser through the main
 * activity, and check the player controls, the time label, toasts, dialogs and the view posts the
 * backend records. setUp clears PodcastService's static flags and opens the main activity through
 * a fresh Host, and end() ends that host after each test. RadioPlayer is also tested on its own:
 * its methods are called directly and plays() reads its playback type and current JSON. The
 * helpers find views by id in the main activity, tap list rows by their text, fire the
 * swipe-refresh listener by reflection and imitate a seek made by the user.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: J24 Podcasts (RadioService's podcast mode and the legacy PodcastService) and J33 MediaFire (with J31's download). */
@RunWith(RobolectricTestRunner.class)
public class PodcastsTest {

    /**
     * A new Host is made in setUp for every test. The tests read the backend's recorded posts, the
     * screen texts, toasts and dialogs through it, and they let time pass with run and runUntil,
     * each given a budget in milliseconds.
     */
    private Host host;
    private PhoneMainActivity main;

    @Before
    public void setUp() {
        // These are static fields, so a new Host does not reset them. They are cleared before the
        // activity opens because the legacy player tests assert on isPlaying, isPause and mp3Url.
        PodcastService.isPlaying = false;
        PodcastService.isPause = false;
        PodcastService.mp3Url = "";
        host = new Host();
        main = host.openMain();
    }

    @After
    public void end() {
        host.end();
    }

    /** RadioPlayer moves between podcast episodes, playlist tracks and the radio whatever state the last one is in. */
    @Test
    public void radioPlayerSwitchesBetweenEpisodesTracksAndTheRadio() throws Exception {
        // The player is built straight on the main activity, without a fragment. Episodes carry
        // song_id and mp3, tracks carry track_id and song_file_url, and the station is entry 0 of
        // the saved channel list.
        RadioPlayer player = new RadioPlayer(main);
        JSONObject first = new JSONObject().put("song_id", "p1").put("mp3", "http://www.appassets.example/podcasts/first.mp3");
        JSONObject second = new JSONObject().put("song_id", "p2").put("mp3", "http://www.appassets.example/podcasts/second.mp3");
        JSONObject track = new JSONObject().put("track_id", "t1").put("song_file_url", "http://www.appassets.example/tracks/one.mp3");
        JSONObject station = Channel.getJsonObject(Channel.getPreference()).getJSONObject(0);
        // plays() compares this value with the server_id of the player's current JSON once the
        // radio is running.
        String serverId = station.getString("server_id");

        // An episode ends (its player is released), then another one starts.
        player.playPodcast(first);
        // The first episode must actually reach playing before its end is simulated, otherwise the
        // episode-to-episode switch would start from a buffering player.
        assertTrue(host.runUntil(player::isPlaying, 5000));
        // Called directly, as the media player would call it when the stream ends. It comes before
        // each later playPodcast or playTracks that follows an episode.
        player.onCompletion();
        player.playPodcast(second);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_PODCAST, "song_id", "p2"), 5000));

        // Stopped while it still buffers, then started again: the same episode plays.
        player.onCompletion();
        player.playPodcast(first);
        // stopPlayback comes right after playPodcast, so the stop lands while the episode is still
        // buffering. startPlayback must then bring back p1 rather than nothing or the earlier p2.
        player.stopPlayback();
        player.startPlayback();
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_PODCAST, "song_id", "p1"), 5000));

        // The episode ends, then playlist tracks start.
        player.onCompletion();
        player.playTracks(track);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_TRACK, "track_id", "t1"), 5000));

        // A playing track gives way to a station.
        player.playRadio(station);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_RADIO, "server_id", serverId), 5000));

        // The paused radio, and then a paused track, give way to an episode.
        player.pauseRadio();
        // Here the radio is paused rather than stopped. The episode must still take over, and the
        // next check sees PLAYBACK_PODCAST with p1.
        player.playPodcast(first);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_PODCAST, "song_id", "p1"), 5000));
        player.onCompletion();
        player.playTracks(track);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_TRACK, "track_id", "t1"), 5000));
        // With the track paused, the second episode must still become the current one.
        player.pauseTraackPlay();
        player.playPodcast(second);
        assertTrue(host.runUntil(() -> plays(player, RadioPlayer.Playback.PLAYBACK_PODCAST, "song_id", "p2"), 5000));
        player.onCompletion();
    }

    /**
     * All three conditions must hold together. optString gives an empty string for a missing key,
     * so a track's JSON never matches a song_id check, whatever its type.
     */
    private static boolean plays(RadioPlayer player, RadioPlayer.Playback type, String key, String value) {
        return player.isPlaying() && player.getPlaybackType() == type && value.equals(player.getStationJsonObject().optString(key));
    }

    @Test
    public void podcastsRefreshAndPlayThroughRadioService() {
        // One saved episode, p0, is listed before any fetch. After the refresh the test can then
        // tell that the fetched list replaced the saved one instead of being added to it.
        Playlist.saveInPreference("[{\"song_id\":\"p0\",\"name\":\"Old Episode\",\"description\":\"\",\"mp3\":\"\",\"podcast_image\":\"\",\"podcast_thumbnail\":\"\"}]");
        main.openMenuEntry("Podcasts");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Old Episode"), 5000));
        refresh();
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Morning Talk Episode 2"), 10000));
        assertFalse(host.screenTexts().contains("Old Episode"));

        // Tapping the episode row opens its page, which shows the episode description checked
        // below.
        tapRow(R.id.refershListView, "Morning Talk Episode 1");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("The first morning talk."), 5000));
        click(R.id.mp3playPauseImageButton);
        // The three conditions are waited for together: the pause button is shown, the label ends
        // with the 10:00 total, and exactly one view post has reached process_podcast_view.php.
        assertTrue(host.runUntil(() -> shown(R.id.mp3pauseImageButton) && text(R.id.mp3TimeTextView).endsWith("/10:00")
                && host.backend.posts("process_podcast_view.php").size() == 1, 10000));
        assertEquals("p1", host.backend.posts("process_podcast_view.php").get(0).get("song_id"));
        assertEquals("217", host.backend.posts("process_podcast_view.php").get(0).get("user_id"));

        // 300000 ms is five minutes, so the label must start "05:0". That leaves up to nine
        // seconds of playback after the seek.
        seekByUser(R.id.mp3seekBar, 300000);
        assertTrue(host.runUntil(() -> text(R.id.mp3TimeTextView).startsWith("05:0"), 10000));
        click(R.id.mp3pauseImageButton);
        assertTrue(host.runUntil(() -> shown(R.id.mp3playPauseImageButton), 5000));
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> shown(R.id.mp3pauseImageButton), 5000));
        // Pausing and resuming the same episode must not post a second view.
        assertEquals(1, host.backend.posts("process_podcast_view.php").size());
    }

    @Test
    public void podcastListErrors() {
        // An empty saved list, with no fetch yet, brings up the no_playlist dialog, which is
        // formatted with the app name. It is dismissed so that the refresh below reaches the list.
        Playlist.saveInPreference("[]");
        main.openMenuEntry("Podcasts");
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(main.getString(R.string.no_playlist, main.getString(R.string.app_name))), 5000));
        Host.dialog().dismiss();

        // With the podcast host down the refresh fails. After 3000 ms the list is still empty and
        // the spinner has been turned off, not left running.
        host.backend.setHostDown("www.radio-host.example", true);
        refresh();
        host.run(3000);
        assertEquals(0, list(R.id.refershListView).getCount());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLatout)).isRefreshing());

        // The same refresh succeeds once the host is back, so the failure above left nothing that
        // blocks later fetches.
        host.backend.setHostDown("www.radio-host.example", false);
        refresh();
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Morning Talk Episode 1"), 10000));
    }

    @Test
    public void podcastPlayErrors() {
        main.openMenuEntry("Podcasts");
        host.run(1000);
        tapRow(R.id.refershListView, "Morning Talk Episode 1");
        host.run(1000);
        // With no active network the play button shows the internet_connection toast and stays as
        // the play button.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> main.getString(R.string.internet_connection).equals(Host.toast()), 5000));
        assertTrue(shown(R.id.mp3playPauseImageButton));

        // The legacy player: a stream that cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.streamhost.example/podcasts/ep1.mp3"), new IOException("unreachable"));
        // The network info is still null here. The legacy player's stream throws the IOException
        // registered above, and the test expects the server_down toast with
        // PodcastService.isPlaying still false.
        openLegacyPlayer();
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> main.getString(R.string.server_down).equals(Host.toast()), 5000));
        assertFalse(PodcastService.isPlaying);
    }

    @Test
    public void legacyPodcastPlayerPlaysThroughPodcastServiceUntilRadioStarts() {
        openLegacyPlayer();
        click(R.id.mp3playPauseImageButton);
        // The legacy player writes its total as "/ 10:00", with a space, where the RadioService
        // player writes "/10:00".
        assertTrue(host.runUntil(() -> text(R.id.mp3TimeTextView).endsWith("/ 10:00")
                && host.backend.posts("process_podcast_view.php").size() == 1, 10000));
        assertTrue(PodcastService.isPlaying);
        // The service keeps the address of the first saved episode, which openLegacyPlayer put in
        // the fragment's arguments.
        assertEquals("http://www.streamhost.example/podcasts/ep1.mp3", PodcastService.mp3Url);
        assertEquals("p1", host.backend.posts("process_podcast_view.php").get(0).get("song_id"));

        seekByUser(R.id.mp3seekBar, 300000);
        assertTrue(host.runUntil(() -> text(R.id.mp3TimeTextView).startsWith("05:0"), 10000));
        // On the legacy player the same button both plays and pauses, and a pause sets
        // PodcastService.isPause.
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> PodcastService.isPause, 5000));

        // Starting the radio stops the podcast.
        main.openMenuEntry("Radio_Player");
        host.run(1000);
        // Tapping the first station in the mosaic opens the radio player. Its play button is then
        // waited for, because the fragment appears only after the looper runs.
        main.findViewById(R.id.channelImageView1).performClick();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.playImageButton) != null, 5000));
        click(R.id.playImageButton);
        // Starting the radio must clear PodcastService.isPlaying and also leave no PodcastService
        // instance running.
        assertTrue(host.runUntil(() -> !PodcastService.isPlaying && host.service(PodcastService.class) == null, 5000));
    }

    /** Issue 25: play on the legacy player also stops the radio of the legacy NewRadioService. */
    @Test
    public void legacyPodcastPlayerStopsTheLegacyRadio() {
        // Cleared so that the wait below sees the flag set by this test's own media button
        // broadcast and not one left by an earlier test.
        NewRadioService.isPlaying = false;
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // A key-up of the play/pause key, sent as a media button broadcast, starts the legacy
        // NewRadioService. It is given 20000 ms to start.
        main.sendBroadcast(button);
        assertTrue(host.runUntil(() -> NewRadioService.isPlaying, 20000));

        openLegacyPlayer();
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> PodcastService.isPlaying, 10000));
        // Once the legacy podcast plays, no NewRadioService instance is left running.
        assertTrue(host.runUntil(() -> host.service(NewRadioService.class) == null, 5000));
    }

    /**
     * Issue 25: a refresh whose task runs after the listener has opened another menu entry (it waits behind a held
     * one until the list is gone) stores the podcasts it fetched, and neither it nor its answer throws.
     */
    @Test
    public void podcastsRefreshEndingAfterTheListIsLeft() {
        Playlist.saveInPreference("[{\"song_id\":\"p0\",\"name\":\"Old Episode\",\"description\":\"\",\"mp3\":\"\",\"podcast_image\":\"\",\"podcast_thumbnail\":\"\"}]");
        main.openMenuEntry("Podcasts");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Old Episode"), 5000));
        // The condition given checks the stored playlist, not the screen, since the list has been
        // left. It must come to hold the fetched "Morning Talk Episode 2".
        host.leaveDuringRefresh(main, "News", () -> String.valueOf(Playlist.getPreference()).contains("Morning Talk Episode 2"));
    }

    @Test
    public void mediaFireListsFoldersWithSignedCalls() {
        main.openMenuEntry("MediaFire");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Welcome.mp3"), 15000));
        List<String> shown = host.screenTexts();
        // Folders come before files in the listing, and Sermons comes before Songs.
        assertTrue(shown.indexOf("Sermons") < shown.indexOf("Songs") && shown.indexOf("Songs") < shown.indexOf("Welcome.mp3"));
        assertTrue(shown.contains("Prayer.mp3"));
        // "Other" must not appear among the root entries.
        assertFalse(shown.contains("Other"));

        // Tapping a folder replaces the listing with that folder's content, so the root's
        // Welcome.mp3 is gone.
        tapRow(R.id.meidafireRecycleView, "Sermons");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Sermon2.mp3"), 15000));
        assertFalse(host.screenTexts().contains("Welcome.mp3"));
    }

    @Test
    public void mediaFireFileOffersDownloadAndPlay() {
        main.openMenuEntry("MediaFire");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Welcome.mp3"), 15000));

        tapRow(R.id.meidafireRecycleView, "Welcome.mp3");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("Play mp3", items[0].toString());
        // The size label is the file size in MB with two decimals. For example, 48000 / 1048576 is
        // about 0.0458, which %.2f turns into "0.05", giving "Download mp3 (0.05 MB)".
        assertEquals(String.format("Download mp3 (%.2f MB)", 48000 / 1048576.0), items[1].toString());
        // Item 1 selects download, and the neutral button then confirms the choice.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(host.runUntil(() -> downloads.getRequestCount() == 1, 3000));
        DownloadManager.Request request = downloads.getRequest(0);
        // The request uses the file's download link, and its destination keeps the file name.
        assertEquals("http://www.streamhost.example/mediafire/Welcome.mp3", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Welcome.mp3"));

        tapRow(R.id.meidafireRecycleView, "Welcome.mp3");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No item is clicked this time. The neutral button leads to the player page here, which
        // shows the file's description.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(host.runUntil(() -> host.screenTexts().contains("A welcome message"), 5000));
        click(R.id.mp3playPauseImageButton);
        assertTrue(host.runUntil(() -> shown(R.id.mp3pauseImageButton) && text(R.id.mp3TimeTextView).endsWith("/10:00")
                && host.backend.posts("process_podcast_view.php").size() == 1, 10000));
        assertEquals("a1b2c3", host.backend.posts("process_podcast_view.php").get(0).get("song_id"));
    }

    /** The screen turns while a subfolder's listing is half in: its folders came, its files not yet. */
    @Test
    public void mediaFireSubfolderKeepsItsFoldersThroughATurnOfTheScreen() throws Exception {
        main.openMenuEntry("MediaFire");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Welcome.mp3"), 15000));
        // From now on every get_content.php call returns one folder and one file. That is enough
        // to tell, after the screen turns, whether both halves of the subfolder's listing made it
        // through.
        host.backend.setDocument("get_content.php", "{\"response\":{\"result\":\"Success\",\"folder_content\":{"
                + "\"folders\":[{\"folderkey\":\"fk_notes\",\"name\":\"Sermon Notes\"}],"
                + "\"files\":[{\"filename\":\"Sermon3.mp3\",\"description\":\"\",\"hash\":\"h3\",\"size\":\"1000\","
                + "\"links\":{\"normal_download\":\"http://www.streamhost.example/mediafire/Sermon3.mp3\"}}]}}}");

        // The Sermons row is tapped inline instead of with tapRow, because tapRow runs the looper
        // for 300 ms and could let the whole listing load.
        ListView list = list(R.id.meidafireRecycleView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains("Sermons")) list.performItemClick(row, i, i);
        }
        // Runs the fragment transaction now, so that findFragmentById returns the Sermons fragment
        // and not the root one.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment sermons = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // The main looper runs one task at a time and stops as soon as folderJsonArray is set,
        // which leaves the files call unanswered. When the looper is idle the loop sleeps 2 ms, so
        // that answers from other threads can arrive. The wait is capped at 15 seconds of wall
        // clock time.
        while (ReflectionHelpers.getField(sermons, "folderJsonArray") == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(2);
            else looper.runOneTask();
        }
        // This confirms the state the test is after: the folders are in, the files are not.
        assertEquals(null, ReflectionHelpers.getField(sermons, "filesJsonArray"));
        // Recreating the activity turns the screen while the subfolder's listing is half loaded.
        main.recreate();

        assertTrue(host.runUntil(() -> host.screenTexts().contains("Sermon3.mp3"), 15000));
        // The screen texts are the failure message, so a missing folder shows what the screen held
        // instead.
        assertTrue(host.screenTexts().toString(), host.screenTexts().contains("Sermon Notes"));
    }

    @Test
    public void mediaFireFailedCallShowsConnectionLost() {
        // With the MediaFire host down, the first listing call fails. The expected result is the
        // connection_lost toast and a hidden progress bar.
        host.backend.setHostDown("www.mediafire.com", true);
        main.openMenuEntry("MediaFire");
        assertTrue(host.runUntil(() -> main.getString(R.string.connection_lost).equals(Host.toast()), 15000));
        assertFalse(shown(R.id.mediafireProgressBar));
    }

    // ---- helpers ----

    private void openLegacyPlayer() {
        // The fragment's "json" argument is entry 0 of the saved playlist. The JSON exceptions
        // that parsing can throw are rethrown as IllegalStateException, so a test fails instead of
        // going on without an episode.
        PodcastPlayerFragment fragment = new PodcastPlayerFragment();
        Bundle bundle = new Bundle();
        try {
            bundle.putString("json", Playlist.getJsonObject(Playlist.getPreference()).getJSONObject(0).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fragment.setArguments(bundle);
        // The player replaces the main frame and goes on the back stack named MENU_STACK. The 500
        // ms run lets the transaction and the fragment's views come up.
        main.getSupportFragmentManager().beginTransaction().addToBackStack("MENU_STACK")
                .replace(R.id.mainFrameLayout, fragment).commit();
        host.run(500);
    }

    private void refresh() {
        // setRefreshing(true) shows the spinner but does not call the refresh listener. The
        // listener is therefore read from the layout's private mListener field and called
        // directly, as a swipe would.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLatout);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /**
     * Each row is built fresh through the adapter with no view to reuse, so rows that are off
     * screen can be matched as well. The click passes i as both position and id, and 300 ms of run
     * lets the click's effect land. If no row holds the text, the AssertionError lists the screen
     * texts.
     */
    private void tapRow(int listId, String text) {
        ListView list = list(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + host.screenTexts());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        View v = main.findViewById(id);
        // Null-safe: a view that is absent counts as not shown. isShown also requires the view's
        // ancestors to be visible and the view to be attached.
        return v != null && v.isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** As a drag on the seek bar: the bar moves, then its listener hears a change from the user. */
    private void seekByUser(int id, int position) {
        SeekBar bar = (SeekBar) main.findViewById(id);
        // setProgress alone reports the change to the listener as not coming from the user. The
        // listener is therefore called again with fromUser true, which is the case a seek by the
        // user reaches.
        bar.setProgress(position);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
    }
}
