/*
 * Exercises the events list and detail, the playlist player with its notification and call
 * handling, track downloads and the developer test screen under Robolectric, mostly through the
 * phone main screen's menu. setUp swaps PlaylistPlayerManager's static ourInstance for a freshly
 * constructed one by reflection, so player state from an earlier test cannot carry over; tearDown
 * ends the host and resets developer mode and the theme flag. Tests find the screen in front
 * through the mainFrameLayout fragment, read shown text through Host.texts, and count track starts
 * from the process_tracks_view.php posts the backend recorded. Reflection also reaches
 * SwipeRefreshLayout's refresh listener, the manager's TrackPlayer and Activity's
 * permission-result dispatch.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;
import com.dorvanix.unicornradio.fragments.EventListFragment;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.player.TrackNotification;
import com.dorvanix.unicornradio.playlist.player.TrackPlayer;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;
import com.dorvanix.unicornradio.test.Dev;
import com.dorvanix.unicornradio.test.TestFragmentActivity;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: events (J29), playlists (J30), downloads (J31) and the developer test screen (J45). */
@RunWith(RobolectricTestRunner.class)
public class EventsPlaylistTest {

    /**
     * A new Host per test; main stays null until a test or helper opens the main screen.
     */
    private Host host;
    private PhoneMainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The player manager lives once per process: a fresh one for this test's application, as at an app start.
        Constructor<PlaylistPlayerManager> constructor = PlaylistPlayerManager.class.getDeclaredConstructor();
        // setAccessible lets the constructor be called whatever its access.
        constructor.setAccessible(true);
        Field instance = PlaylistPlayerManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // The null target writes the static field, so every later getInstance call returns this
        // new manager.
        instance.set(null, constructor.newInstance());
    }

    @After
    public void tearDown() {
        host.end();
        // Developer mode also forces the dark theme; both back to the app's own.
        Dev.isDeveloperMode = false;
        // Null rather than false, so the app picks its own theme again.
        Desing.isLightMode = null;
    }

    // ---- J29 events ----

    @Test
    public void eventsAreListedUnderTheirMonthsAndTheDetailOpensItsLinks() {
        main = host.openMain();
        main.openMenuEntry("Events");
        host.run(500);
        // The menu entry puts the events list fragment in mainFrameLayout.
        ExpandableListView list = (ExpandableListView) front().getView().findViewById(R.id.refershListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> monthOf = new HashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A group's label is the first text of the header view the adapter builds for it.
            String label = Host.texts(adapter.getGroupView(g, false, null, list)).get(0);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each event title maps to the label of the group it is listed under.
                monthOf.put(((EventData) adapter.getChild(g, c)).title, label);
            }
        }
        Map<String, String> expected = new HashMap<>();
        // month(6) is the locale's name for June, so the three events must fall under June, July
        // and January.
        expected.put("Summer Live Gig", month(6));
        expected.put("Open Studio Day", month(7));
        expected.put("New Year Concert", month(1));
        assertEquals(expected, monthOf);

        // The June group, opened, shows the event's row; a tap opens its detail.
        int june = groupOf(adapter, "Summer Live Gig");
        list.expandGroup(june);
        // Lets the list lay out the newly shown child rows before their texts are read.
        host.run(300);
        List<String> shown = host.screenTexts();
        // The expanded row shows the day 10, the time range and both labels, Free and +18.
        assertTrue(shown.toString(), shown.containsAll(List.of("Summer Live Gig", "10", "20:00 - 23:00", "Free", "+18")));
        // The flat position counts every visible group and child row; subtracting the first
        // visible position gives the index of the on-screen child view.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(june, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        host.run(500);

        // The tap must have replaced the list with the event's detail fragment.
        EventDetailFragment detail = (EventDetailFragment) front();
        ListView detailList = (ListView) detail.getView().findViewById(R.id.lvEventsDetail);
        List<String> rows = new ArrayList<>();
        ListAdapter rowsAdapter = detailList.getAdapter();
        for (int i = 0; i < rowsAdapter.getCount(); i++) {
            // Rows are built through the adapter one by one, so rows off screen are counted too.
            rows.addAll(Host.texts(rowsAdapter.getView(i, null, detailList)));
        }
        assertTrue(rows.toString(), rows.containsAll(List.of("Summer Live Gig", "20:00 - 23:00hs", "The house band plays live in the park.",
                "City Park, Springfield", "Visit Site", "Facebook Event", "Watch on YouTube", "Order Ticket", "Share Event")));
        // The map is handed to the fragment, which puts the marker on it once it is ready.
        assertNotNull(detail.mapView);
        // The map is handed in directly, as it would be once ready, to check that placing the
        // marker does not fail.
        detail.onMapReady(new GoogleMap());

        // Rows: 0 header, 1 information, 2.. the buttons in the order website, Facebook, YouTube, tickets, share.
        detailList.performItemClick(null, 2, 2);
        host.run(300);
        assertEquals("http://www.appassets.example/page.html", front().getArguments().getString("url"));
        // Back to the detail, so the next taps go to its list again.
        main.getSupportFragmentManager().popBackStackImmediate();
        detailList.performItemClick(null, 4, 4);
        Intent youtube = shadowOf(main).getNextStartedActivity();
        // The video link carries the event's start time in seconds as t=30.
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJ1&t=30", youtube.getDataString());
        detailList.performItemClick(null, 6, 6);
        Intent share = shadowOf(main).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the text sits on the inner intent under
        // EXTRA_INTENT.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the event's name, date and time lines in that order.
        assertTrue(text, text.startsWith("Event name - Summer Live Gig\nEvent Date - 2030-06-10\nEvent Time - 20:00 - 23:00\n"));
    }

    @Test
    public void anEventRowReusedForAnotherEventShowsOnlyThatEventsLabels() {
        main = host.openMain();
        main.openMenuEntry("Events");
        host.run(500);
        ExpandableListView list = (ExpandableListView) front().getView().findViewById(R.id.refershListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The list hands a row on to another event, as it does when scrolling: free and +18, then +0 only, then none.
        View row = adapter.getChildView(groupOf(adapter, "Summer Live Gig"), 0, false, null, list);
        assertTrue(Host.texts(row).toString(), Host.texts(row).containsAll(List.of("Summer Live Gig", "Free", "+18")));
        // The previous row is passed back as the convert view, as the list does when scrolling, so
        // labels left over from the earlier event must be cleared.
        row = adapter.getChildView(groupOf(adapter, "Open Studio Day"), 0, false, row, list);
        List<String> shown = Host.texts(row);
        assertTrue(shown.toString(), shown.containsAll(List.of("Open Studio Day", "+0")));
        // Open Studio Day has only the +0 label, so Free and +18 from the reused row must be gone.
        assertFalse(shown.toString(), shown.contains("Free") || shown.contains("+18"));
        row = adapter.getChildView(groupOf(adapter, "New Year Concert"), 0, false, row, list);
        shown = Host.texts(row);
        assertTrue(shown.toString(), shown.contains("New Year Concert"));
        // New Year Concert has no labels at all, so none of the three may remain.
        assertFalse(shown.toString(), shown.contains("Free") || shown.contains("+18") || shown.contains("+0"));
    }

    @Test
    public void noEventsShowsTheAlertAndPullToRefreshLoadsThemWhenTheServerAnswers() throws Exception {
        main = host.openMain();
        // Storing an empty array makes the events screen open with no events and show its alert.
        new Events().saveInPreference("[]");
        main.openMenuEntry("Events");
        host.run(500);
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().toString().contains("has no upcoming events right now."));
        Host.dialog().dismiss();
        View root = front().getView();
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.refershListView);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLatout);

        // With the backend down the refresh gets no data: no adapter is set and no dialog is
        // shown.
        host.backend.setHostDown("www.appbackend.example", true);
        pullToRefresh(swipe);
        assertNull(list.getExpandableListAdapter());
        assertNull(Host.dialog());

        host.backend.setHostDown("www.appbackend.example", false);
        // Once the host answers again, the same pull loads both the June and the January event.
        pullToRefresh(swipe);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Both lookups must find their event; -1 would mean missing.
        assertTrue(groupOf(adapter, "Summer Live Gig") >= 0 && groupOf(adapter, "New Year Concert") >= 0);
    }

    /**
     * Issue 25: a pull whose task runs after the listener has opened another menu entry (it waits behind a held one
     * until the events screen is gone) stores the events it fetched, and neither it nor its answer throws.
     */
    @Test
    public void eventsRefreshEndingAfterTheScreenIsLeft() {
        main = host.openMain();
        // An empty store forces the refresh that leaveDuringRefresh then overlaps with leaving for
        // News.
        new Events().saveInPreference("[]");
        main.openMenuEntry("Events");
        host.run(500);
        Host.dialog().dismiss();
        // Passes only if the events fetched after the screen was left still reach the stored
        // preference.
        host.leaveDuringRefresh(main, "News", () -> String.valueOf(new Events().getPreference()).contains("Summer Live Gig"));
    }

    @Test
    public void aRefreshWithNoEventsLeftEmptiesTheList() throws Exception {
        main = host.openMain();
        main.openMenuEntry("Events");
        host.run(500);
        ExpandableListView list = (ExpandableListView) front().getView().findViewById(R.id.refershListView);
        // The list starts filled from the backend's events.
        assertTrue(list.getCount() > 0);

        // The next fetch returns an empty array.
        host.backend.setDocument("events.json", "[]");
        pullToRefresh((SwipeRefreshLayout) front().getView().findViewById(R.id.swipeRefreshLatout));
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().toString().contains("has no upcoming events right now."));
        host.run(300);
        // Both the adapter count and the laid-out child views must drop to 0, not only the data.
        assertEquals(0, list.getCount());
        assertEquals(0, list.getChildCount());
    }

    /** On a tablet the web page replaces the event's detail; back on the detail, its link rows are there once. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void backOnTheEventDetailFromItsWebPageShowsEachLinkOnce() {
        TabletMainActivity tablet = host.openTabletMain();
        // The tablet menu is a framework fragment, so it is found through getFragmentManager,
        // while the content frame below uses the support manager.
        ListView menu = (ListView) tablet.getFragmentManager().findFragmentById(R.id.tabletMenuFrameLayout).getView().findViewById(R.id.listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The menu is matched by item text, so its order does not matter.
            if ("Events".equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
        }
        host.run(500);
        ExpandableListView list = (ExpandableListView) tabletFront(tablet).getView().findViewById(R.id.refershListView);
        int june = groupOf(list.getExpandableListAdapter(), "Summer Live Gig");
        list.expandGroup(june);
        host.run(300);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(june, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        host.run(500);
        assertTrue(tabletFront(tablet) instanceof EventDetailFragment);
        ((ListView) tabletFront(tablet).getView().findViewById(R.id.lvEventsDetail)).performItemClick(null, 2, 2);
        host.run(300);
        // On a tablet the web page replaces the detail in the same frame.
        assertEquals("http://www.appassets.example/page.html", tabletFront(tablet).getArguments().getString("url"));

        // Back from the web page rebuilds the detail's view.
        tablet.getSupportFragmentManager().popBackStackImmediate();
        host.run(300);
        ListView detailList = (ListView) tabletFront(tablet).getView().findViewById(R.id.lvEventsDetail);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < detailList.getAdapter().getCount(); i++) {
            rows.addAll(Host.texts(row(detailList, i)));
        }
        for (String link : List.of("Visit Site", "Facebook Event", "Watch on YouTube", "Order Ticket", "Share Event")) {
            // Each link must appear exactly once; twice would mean rows were added again when the
            // view was rebuilt.
            assertEquals(rows.toString(), 1, rows.stream().filter(link::equals).count());
        }
    }

    // ---- J30 playlists ----

    @Test
    public void aPlaylistPlaysItsTracksInTurnOrShuffledAndItsBuyLinksOpenTheShop() {
        main = host.openMain();
        // Tracks of a second and a half, so each one ends during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 10));
        main.openMenuEntry("Playlist");
        host.run(500);
        // The list shows each playlist's name and its track count.
        assertTrue(host.screenTexts().containsAll(List.of("Top Hits", "2 tracks", "Chill Out")));
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        host.run(500);

        PlaylistDetailFragment detail = (PlaylistDetailFragment) front();
        View screen = detail.getView();
        ListView tracks = (ListView) screen.findViewById(R.id.lvPlaylistDetail);
        List<String> shown = Host.texts(screen);
        // Position 0 of the track list is its header, so position 2 is the second track's row.
        shown.addAll(Host.texts(row(tracks, 2)));
        // The header shows the count and the playlist's total duration; the rows show each track's
        // name and artist.
        assertTrue(shown.toString(), shown.containsAll(List.of("Top Hits", "2 Songs, 7 mins", "Rainbow Road", "The Unicorns", "Blue Water")));
        // The album's buy icon and the first track's buy icon open the shop page.
        screen.findViewById(R.id.imgDownload).performClick();
        host.run(300);
        assertEquals("http://www.appassets.example/buy.html", front().getArguments().getString("url"));
        main.getSupportFragmentManager().popBackStackImmediate();
        // Position 1 is the first track, whose buy icon opens the shop with the track name as
        // title.
        row(tracks, 1).findViewById(R.id.imgShuffleBuy).performClick();
        host.run(300);
        assertEquals("Rainbow Road", front().getArguments().getString("title"));
        assertEquals("http://www.appassets.example/buy.html", front().getArguments().getString("url"));
        main.getSupportFragmentManager().popBackStackImmediate();

        // Play: the first track, then the next one when it ends; each start posts its view.
        screen.findViewById(R.id.imgPlayPause).performClick();
        // Each track start posts one view, so two posts mean the first track ended and the second
        // began.
        assertTrue(host.runUntil(() -> trackViews().size() >= 2, 15000));
        // In order, t1 is played before t2.
        assertEquals(List.of("t1", "t2"), trackViews().subList(0, 2));
        // Each view post must carry user_id 217.
        assertEquals("217", host.backend.posts("process_tracks_view.php").get(0).get("user_id"));

        // Shuffle: a random track, and when it ends the other one.
        screen.findViewById(R.id.imgShuffle).performClick();
        // Views posted so far are skipped, so only those after the shuffle tap are compared.
        int before = trackViews().size();
        assertTrue(host.runUntil(() -> trackViews().size() >= before + 2, 15000));
        List<String> shuffled = trackViews().subList(before, before + 2);
        // Compared as sets: order is random, but two starts giving both ids means each track
        // played once.
        assertEquals(new HashSet<>(List.of("t1", "t2")), new HashSet<>(shuffled));
    }

    @Test
    public void theTrackNotificationShowsTheTrackAndItsActionsDriveThePlayer() {
        playTheSecondPlaylist();
        // The second playlist starts with track t3.
        assertTrue(host.runUntil(() -> trackViews().size() == 1, 10000));
        assertEquals("t3", trackViews().get(0));

        TrackNotification service = host.service(TrackNotification.class);
        assertNotNull(service);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Application app = RuntimeEnvironment.getApplication();
        // The notification's RemoteViews are inflated into a real view so their texts can be read.
        List<String> texts = Host.texts(notification.contentView.apply(app, new FrameLayout(app)));
        assertTrue(texts.toString(), texts.containsAll(List.of("Slow Morning", "Night Owls")));

        // The action is sent straight to the running service, as a tap on the notification's
        // button would send it.
        service.onStartCommand(new Intent(app, TrackNotification.class).setAction(PlaylistPlayerManager.SERVICE_TRACK_PAUSE), 0, 2);
        assertFalse(playlistPlaying());
        service.onStartCommand(new Intent(app, TrackNotification.class).setAction(PlaylistPlayerManager.SERVICE_TRACK_PLAY), 0, 3);
        assertTrue(playlistPlaying());
        service.onStartCommand(new Intent(app, TrackNotification.class).setAction("com.dorvanix.dorvanix.RadioService.STOP_SELF"), 0, 4);
        assertFalse(playlistPlaying());
        // Stopping also clears the manager's current playlist, not only pausing it.
        assertNull(PlaylistPlayerManager.getInstance().currentPlaylistModel);
    }

    @Test
    public void aCallPausesTheTrackUntilItEndsAndATrackPausedByTheUserStaysPaused() throws Exception {
        View playPause = playTheSecondPlaylist();
        TrackPlayer player = trackPlayer();
        // The track must be playing before the call states are set.
        assertTrue(host.runUntil(player::isPlaying, 10000));

        TelephonyManager telephony = (TelephonyManager) main.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Rings, is answered, ends: silent during the call, playing again after it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing alone already silences the track.
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Back to idle after a call that interrupted playback resumes the track.
        assertTrue(player.isPlaying());

        // Paused by the user, then a call: still paused during and after it.
        playPause.performClick();
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void theTrackNotificationStaysTheSameSizeOverManyPausesAndResumes() {
        playTheSecondPlaylist();
        assertTrue(host.runUntil(() -> trackViews().size() == 1, 10000));
        // Lets the first notification settle before the pause and play rounds begin.
        host.run(1000);
        TrackNotification service = host.service(TrackNotification.class);
        Application app = RuntimeEnvironment.getApplication();
        int[] sizes = new int[2];
        for (int i = 0; i < 10; i++) {
            // Pause then play repeated ten times, each with time to update the notification.
            service.onStartCommand(new Intent(app, TrackNotification.class).setAction(PlaylistPlayerManager.SERVICE_TRACK_PAUSE), 0, 2);
            host.run(200);
            service.onStartCommand(new Intent(app, TrackNotification.class).setAction(PlaylistPlayerManager.SERVICE_TRACK_PLAY), 0, 3);
            host.run(200);
            // Sizes are taken after the first and the tenth round only.
            if (i == 0 || i == 9) sizes[i == 0 ? 0 : 1] = parcelSize(shadowOf(service).getLastForegroundNotification());
        }
        assertTrue(playlistPlaying());
        // Equal sizes show the content view does not grow with each update; a RemoteViews that
        // kept collecting actions would get larger every round.
        assertEquals(sizes[0], sizes[1]);
    }

    @Test
    public void aPlaylistWithoutAnImageOpensAndAPlayerErrorAfterLeavingItIsNoCrash() throws Exception {
        main = host.openMain();
        // Neither the playlist nor the stored setup has an image to show in the header.
        SharedPreferences setup = main.getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);
        // The setup is stored as a JSON array; its first object holds the app settings.
        JSONArray stored = new JSONArray(setup.getString(AppSetup.AppSetupKey, null));
        stored.getJSONObject(0).remove(AppSetup.app_icon);
        setup.edit().putString(AppSetup.AppSetupKey, stored.toString()).commit();
        // Both the playlist image and the app icon are now absent, so the header has nothing to
        // show.
        new PlaylistModel().saveInPreference("[{\"playlist_name\":\"Plain Tracks\",\"total_duration\":\"3\",\"playlist_image\":\"\",\"songs\":["
                + "{\"track_id\":\"t1\",\"song_name\":\"Rainbow Road\",\"artist_name\":\"The Unicorns\",\"song_duration\":\"0:02\","
                + "\"song_file_url\":\"http://www.streamhost.example/tracks/t1.mp3\"},"
                + "{\"track_id\":\"t2\",\"song_name\":\"Blue Water\",\"artist_name\":\"Silver Lake\",\"song_duration\":\"0:02\","
                + "\"song_file_url\":\"http://www.streamhost.example/tracks/t2.mp3\"}]}]");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 10));
        main.openMenuEntry("Playlist");
        host.run(500);
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        host.run(500);
        assertTrue(front() instanceof PlaylistDetailFragment);
        // The header shows the total_duration of 3 as "3 mins".
        assertTrue(host.screenTexts().toString(), host.screenTexts().containsAll(List.of("Plain Tracks", "2 Songs, 3 mins")));

        // Playing, the listener moves on to the events; the next track then fails to load.
        front().getView().findViewById(R.id.imgPlayPause).performClick();
        // One view post means the first track started.
        assertTrue(host.runUntil(() -> trackViews().size() == 1, 10000));
        main.openMenuEntry("Events");
        host.run(300);
        assertTrue(front() instanceof EventListFragment);
        // A null media info makes the next track fail to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // The failing track still posts its view, so the count reaches 2 while the events screen
        // is in front.
        assertTrue(host.runUntil(() -> trackViews().size() == 2, 10000));
        host.run(500);
        assertFalse(trackPlayer().isPlaying());
        // The player error must leave the listener on the events screen.
        assertTrue(front() instanceof EventListFragment);

        // The same when the playlist was started (shuffled) from the list of playlists.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 10));
        main.openMenuEntry("Playlist");
        host.run(500);
        playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        // The list row's shuffle button starts the playlist without opening its detail.
        playlists.getChildAt(0).findViewById(R.id.imgShuffleBuy).performClick();
        // Posts accumulate through the test, so 3 and then 4 continue from the earlier 2.
        assertTrue(host.runUntil(() -> trackViews().size() == 3, 10000));
        main.openMenuEntry("Events");
        host.run(300);
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        assertTrue(host.runUntil(() -> trackViews().size() == 4, 10000));
        host.run(500);
        assertFalse(trackPlayer().isPlaying());
        assertTrue(front() instanceof EventListFragment);
    }

    @Test
    public void noPlaylistsAndAPlaylistWithoutTracksShowTheirAlerts() {
        main = host.openMain();
        // An empty array makes the list show its no-playlists alert.
        new PlaylistModel().saveInPreference("[]");
        main.openMenuEntry("Playlist");
        host.run(500);
        assertTrue(Host.dialogTexts().contains("No playlists found."));
        Host.dialog().dismiss();

        new PlaylistModel().saveInPreference("[{\"playlist_name\":\"Coming Soon\",\"total_duration\":\"0\",\"songs\":[]}]");
        // Leaving and reopening the Playlist entry makes the list read the newly stored playlist.
        main.openMenuEntry("Radio_Player");
        host.run(300);
        main.openMenuEntry("Playlist");
        host.run(500);
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        // The row's play button refuses a playlist with no songs.
        playlists.getChildAt(0).findViewById(R.id.imgPlayPause).performClick();
        assertTrue(Host.dialogTexts().contains("This playlist has no songs."));
        Host.dialog().dismiss();
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        host.run(500);
        assertTrue(Host.dialogTexts().contains("No songs found."));
        // Neither refusal may post a track view.
        assertTrue(host.backend.posts("process_tracks_view.php").isEmpty());
    }

    @Test
    public void withoutNetworkOrWithABrokenTrackThePlayerShowsTheError() {
        main = host.openMain();
        main.openMenuEntry("Playlist");
        host.run(500);
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network makes the play tap show the connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        playlists.getChildAt(0).findViewById(R.id.imgPlayPause).performClick();
        host.run(300);
        assertTrue(Host.dialogTexts().contains(main.getString(R.string.internet_connection)));
        Host.dialog().dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back, but every track now fails to prepare, which shows the server-down
        // dialog.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        playlists.getChildAt(1).findViewById(R.id.imgShuffleBuy).performClick();
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(main.getString(R.string.server_down)), 5000));
    }

    // ---- J31 downloads ----

    @Test
    public void aDownloadAsksForStorageAgainWhenDeniedAndEnqueuesOnceGranted() throws Exception {
        main = host.openMain();
        main.openMenuEntry("Playlist");
        host.run(500);
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        host.run(500);
        ListView tracks = (ListView) front().getView().findViewById(R.id.lvPlaylistDetail);
        // The second track's row has no download icon.
        assertEquals(View.GONE, row(tracks, 2).findViewById(R.id.imgDownload).getVisibility());
        row(tracks, 1).findViewById(R.id.imgDownload).performClick();

        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The first tap asks only for storage write access.
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
        // Denied while Android still lets the app explain: asked again; denied for good: nothing more.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // With a rationale allowed, a denial asks again, giving a new request object.
        answer(request, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotEquals(request, again);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        // With no rationale left, a denial ends it: the same request stays last and no dialog
        // appears.
        answer(again, PackageManager.PERMISSION_DENIED);
        assertTrue(again == shadow.getLastRequestedPermission());
        assertNull(Host.dialog());

        // Tapped again and granted: the yes/no question, then Android's DownloadManager.
        row(tracks, 1).findViewById(R.id.imgDownload).performClick();
        // Granted before the result is delivered, so a check of the permission in the result
        // handler passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(shadow.getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
        AlertDialog ask = (AlertDialog) Host.dialog();
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains("Rainbow Road is not downloaded yet. Download it now?"));
        // Confirming enqueues the track with Android's DownloadManager.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request, so the earlier denied taps enqueued nothing.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request enqueued = shadowOf(downloads).getRequest(0);
        assertEquals("http://www.streamhost.example/tracks/t1.mp3", shadowOf(enqueued).getUri().toString());
        assertEquals("Rainbow Road", shadowOf(enqueued).getTitle().toString());
        // The file is named after the track under Music/L2MR.
        assertTrue(shadowOf(enqueued).getDestination().getPath().endsWith("/Music/L2MR/Rainbow Road.mp3"));
    }

    // ---- J45 developer test screen ----

    @Test
    public void theDeveloperTestScreenOpensEachOfItsScreens() {
        main = host.openMain();
        // Set before the launch so the app start goes to the test screen instead of the main
        // screen.
        Dev.isDeveloperMode = true;
        host.launch();
        host.run(500);
        Activity test = host.current();
        assertTrue(test instanceof TestFragmentActivity);
        // The test screen opens on the playlists.
        assertTrue(host.screenTexts().containsAll(List.of("Top Hits", "Chill Out")));

        // The screen_name extra picks which fragment the test screen shows.
        host.start(new Intent(main, TestFragmentActivity.class).putExtra("screen_name", "Event List Activity"));
        host.run(500);
        assertTrue(testFront() instanceof EventListFragment);

        // The first stored event is passed as a parcelable extra.
        EventData event = new EventData(new Events().getJsonObject().optJSONObject(0));
        host.start(new Intent(main, TestFragmentActivity.class).putExtra("screen_name", "Event Detail Fragment")
                .putExtra(Events.EventModel, event));
        host.run(500);
        assertTrue(testFront() instanceof EventDetailFragment);
        assertTrue(host.screenTexts().contains("Summer Live Gig"));
    }

    @Test
    public void anEventHandedToAnotherScreenKeepsItsMonthAndYouTubeStart() {
        main = host.openMain();
        EventData event = new EventData(new Events().getJsonObject().optJSONObject(0));
        Intent intent = new Intent(main, TestFragmentActivity.class).putExtra("screen_name", "Event Detail Fragment")
                .putExtra(Events.EventModel, event);
        // As Android hands the intent to the other screen: written to a parcel and read back.
        Parcel parcel = Parcel.obtain();
        // Writing and reading back the whole intent checks that every EventData field survives
        // parceling.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the class loader the custom parcelable extra could not be read back.
        delivered.setExtrasClassLoader(EventData.class.getClassLoader());
        EventData handed = delivered.getParcelableExtra(Events.EventModel);
        assertEquals(6, handed.eventMonth);
        // 30000 ms becomes t=30 in the video link below, 30000 / 1000.
        assertEquals(30000, handed.youTubeStartTime);

        host.start(delivered);
        host.run(500);
        ListView detailList = (ListView) testFront().getView().findViewById(R.id.lvEventsDetail);
        // Rows: 0 header, 1 information, 2.. the buttons in the order website, Facebook, YouTube, tickets, share.
        detailList.performItemClick(null, 4, 4);
        // The activity started from the test screen is read from the application's shadow.
        Intent youtube = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJ1&t=30", youtube.getDataString());
    }

    // ---- helpers ----

    /** Opens the main screen's second playlist and taps its play button, which it returns. */
    private View playTheSecondPlaylist() {
        // Sets main, so callers and later helpers may use it.
        main = host.openMain();
        main.openMenuEntry("Playlist");
        host.run(500);
        ListView playlists = (ListView) front().getView().findViewById(R.id.lvPlaylist);
        // Position 1 is the second playlist; the wait lets its detail open.
        playlists.performItemClick(playlists.getChildAt(1), 1, 1);
        host.run(500);
        View playPause = front().getView().findViewById(R.id.imgPlayPause);
        playPause.performClick();
        return playPause;
    }

    private Fragment front() {
        // Whatever fragment is in the main screen's content frame; null if none is there.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static Fragment tabletFront(TabletMainActivity tablet) {
        return tablet.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private Fragment testFront() {
        // Casts the current activity, so it only works while the test screen is in front.
        return ((TestFragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** The row at a list position (the header counts), as the list makes it. */
    private static View row(ListView list, int position) {
        // Built with no convert view, so the row is fresh and need not be on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String month(int number) {
        // The months array is 0-based, so number 6 reads index 5, the locale's name for June.
        return new DateFormatSymbols().getMonths()[number - 1];
    }

    private static int groupOf(ExpandableListAdapter adapter, String title) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((EventData) adapter.getChild(g, c)).title.equals(title)) return g;
            }
        }
        // -1 when no group has an event with that title.
        return -1;
    }

    /** A pull on the list: the spinner shows and the layout's listener runs, as the gesture does. */
    private void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener is read by reflection because the test calls it directly instead of
        // performing a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set as the gesture would, so the listener's later setRefreshing(false) shows the refresh
        // ended.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Fails if the refresh has not ended within 20 seconds.
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 20000));
    }

    private List<String> trackViews() {
        List<String> ids = new ArrayList<>();
        // Song ids in the order the backend received the posts.
        for (Map<String, String> post : host.backend.posts("process_tracks_view.php")) ids.add(post.get("song_id"));
        return ids;
    }

    private static TrackPlayer trackPlayer() throws Exception {
        Field player = PlaylistPlayerManager.class.getDeclaredField("mTrackPlayer");
        player.setAccessible(true);
        // The manager's TrackPlayer, read by reflection because the test needs its isPlaying
        // state.
        return (TrackPlayer) player.get(PlaylistPlayerManager.getInstance());
    }

    /** What the notification's content view takes when it is sent to the status bar. */
    private static int parcelSize(Notification notification) {
        Parcel parcel = Parcel.obtain();
        try {
            notification.contentView.writeToParcel(parcel, 0);
            // The byte count the content view takes when parceled.
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    private boolean playlistPlaying() {
        PlaylistModel model = PlaylistPlayerManager.getInstance().currentPlaylistModel;
        // False when no playlist is current, as after stopping.
        return model != null && model.isPlaying;
    }

    /** Android's answer to a permission request, delivered to the activity that asked as Android delivers it. */
    private void answer(ShadowActivity.PermissionsRequest request, int result) throws Exception {
        int[] results = new int[request.requestedPermissions.length];
        // The same result for every requested permission.
        Arrays.fill(results, result);
        // The extras under the keys Activity's dispatch reads: the requested names and their
        // results.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        // Dispatches to main with the request's own code, as Android would deliver it.
        dispatch.invoke(main, request.requestCode, data);
    }
}
