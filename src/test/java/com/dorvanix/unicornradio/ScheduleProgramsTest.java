/*
 * Drives the running app under Robolectric to check the weekly schedule pager, the programs,
 * seasons and episode screens, and the live and on-demand video screens, each reached from a
 * side-menu row or a station tile. Each test builds a Host, sometimes replaces a backend document,
 * opens the main activity, then taps views and lets the host run for a set time or until a
 * condition holds. It then asserts on visible texts, dialogs, toasts, started intents and the
 * forms posted to the backend. The fields host and main are shared with every helper, so each test
 * must set them before calling one, and end() closes the host after each test.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.fragments.EpisodeFragment;
import com.dorvanix.unicornradio.fragments.FullScheduleFragment;
import com.dorvanix.unicornradio.fragments.ScheduleFragment;
import com.dorvanix.unicornradio.fragments.SchedulePagerFragment;
import com.dorvanix.unicornradio.fragments.SeasonsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the weekly schedule (J23), programs / video on demand (J32) and the live studio and video stations
 * (J12), each from its side-menu entry on the running app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleProgramsTest {

    /**
     * The Host each test creates; end() calls it unconditionally, so every test assigns it first.
     */
    private Host host;
    /**
     * The main activity opened by the host; all view and fragment lookups in the helpers start
     * from it.
     */
    private PhoneMainActivity main;

    /**
     * Builds a fresh host, opens the main activity, taps the named side-menu row and runs 500 so
     * the screen behind that entry can load. Tests that must replace a document before the main
     * activity opens repeat these steps by hand.
     */
    private void open(String menuEntry) {
        host = new Host();
        main = host.openMain();
        tapMenu(menuEntry);
        host.run(500);
    }

    /**
     * Runs after every test, failed ones included, so a test that never assigns host fails here as
     * well.
     */
    @After
    public void end() {
        host.end();
    }

    // ---- J23 schedule ----

    @Test
    public void scheduleDayPagerAndShow() {
        open("Schedule");
        assertTrue(host.screenTexts().containsAll(Arrays.asList("Choose a day", "Sunday", "Monday")));
        // Row 0 holds the "Choose a day" heading, so row 1 is Sunday and row 2 is Monday, as the
        // day names asserted in the other schedule tests show.
        tapRow((ListView) main.findViewById(R.id.scheduleDaysListView), 2);
        host.run(1000);
        // The pager opens on the current station's channel; the left arrow is hidden on the first page.
        assertEquals("Unicorn FM", text(R.id.channelTextView));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.leftImageButton).getVisibility());
        main.findViewById(R.id.rightImageButton).performClick();
        host.run(1000);
        assertEquals("Unicorn Hits", text(R.id.channelTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.leftImageButton).getVisibility());
        // The show list of the page now current, which the default schedule data fills with three
        // shows for this channel on Monday.
        ListView shows = currentPage().getView().findViewById(R.id.refershListView);
        assertEquals(3, shows.getCount());
        tapRow(shows, 1);
        host.run(1000);
        View full = front(FullScheduleFragment.class).getView();
        // The full schedule screen lists title, day with start and end times, and description; the
        // two spaces after the day name are part of the expected text.
        assertEquals(Arrays.asList("Morning Show", "Monday  08:00 AM - 04:00 PM", "News, talk and hits on Unicorn Hits."),
                Host.texts(full));
    }

    @Test
    public void scheduleEmptyDayAndEmptyChannel() {
        host = new Host();
        // Sunday gets a single channel with an empty schedule and Monday gets no entry, so the two
        // days reach the two different empty cases.
        host.backend.setDocument("schedule.php", "{\"Sunday\":[{\"channel_name\":\"Unicorn FM\",\"channel_schedule\":[]}]}");
        main = host.openMain();
        tapMenu("Schedule");
        host.run(500);
        tapRow((ListView) main.findViewById(R.id.scheduleDaysListView), 2);
        host.run(1000);
        // A day missing from the document gives a dialog rather than a pager.
        assertTrue(Host.dialogTexts().contains("No shows on Monday yet. Stay tuned to Unicorn Radio!"));
        Host.dialog().dismiss();
        // Back after dismissing the dialog returns to the day list, so the Sunday row can be
        // tapped.
        main.onBackPressed();
        host.run(500);
        tapRow((ListView) main.findViewById(R.id.scheduleDaysListView), 1);
        host.run(1000);
        assertEquals("Unicorn FM", text(R.id.channelTextView));
        // A channel that is present but has no shows gets an in-page message instead of the
        // dialog.
        assertTrue(Host.texts(currentPage().getView()).contains("No schedule for Unicorn FM on Sunday."));
        // One channel: nowhere to page.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rightImageButton).getVisibility());
    }

    @Test
    public void aScheduleRowReusedForAShowWithAnImageShowsTheImage() {
        host = new Host();
        // The first show has empty image fields and the second has both image addresses, so the
        // two rows take the two visibility branches.
        host.backend.setDocument("schedule.php", "{\"Sunday\":[{\"channel_name\":\"Unicorn FM\",\"channel_schedule\":["
                + "{\"title\":\"Quiet Hour\",\"desc\":\"Music without words.\",\"start_time\":\"07:00 am\",\"end_time\":\"08:00 am\","
                + "\"sch_image\":\"\",\"sch_thumb_150\":\"\"},"
                + "{\"title\":\"Morning Show\",\"desc\":\"News, talk and hits on Unicorn FM.\",\"start_time\":\"08:00 am\",\"end_time\":\"04:00 pm\","
                + "\"sch_image\":\"http://www.appassets.example/images/cover.png\",\"sch_thumb_150\":\"http://www.appassets.example/images/thumb.png\"}]}]}");
        main = host.openMain();
        tapMenu("Schedule");
        host.run(500);
        tapRow((ListView) main.findViewById(R.id.scheduleDaysListView), 1);
        host.run(1000);
        ListView shows = currentPage().getView().findViewById(R.id.refershListView);
        // The list hands the row of the show without an image on to the show with one, as it does when scrolling.
        View row = shows.getAdapter().getView(0, null, shows);
        assertEquals(View.GONE, row.findViewById(R.id.scheduleImageView).getVisibility());
        // Passing the same row back as the convert view checks that the adapter resets the image
        // from GONE to VISIBLE rather than keeping the recycled state.
        row = shows.getAdapter().getView(1, row, shows);
        assertTrue(Host.texts(row).contains("Morning Show"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.scheduleImageView).getVisibility());
    }

    @Test
    public void scheduleOfADayWithFewerChannelsThanTheStationOpensTheLast() {
        host = new Host();
        host.backend.setDocument("schedule.php", "{\"Sunday\":[{\"channel_name\":\"Unicorn FM\",\"channel_schedule\":[]},"
                + "{\"channel_name\":\"Unicorn Hits\",\"channel_schedule\":[]}]}");
        main = host.openMain();
        // The listener's station is the fifth; Sunday lists two channels.
        Channel.setCurrentStation(4);
        tapMenu("Schedule");
        host.run(500);
        tapRow((ListView) main.findViewById(R.id.scheduleDaysListView), 1);
        host.run(1000);
        assertEquals("Unicorn Hits", text(R.id.channelTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.leftImageButton).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rightImageButton).getVisibility());
    }

    // ---- J32 programs ----

    @Test
    public void programEpisodePlaysInVideoActivityAndCountsTheView() {
        open("Programs");
        // Waits up to 5000 for the grid to load; "Behind the Mic" is the title of the second tile.
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        assertTrue(host.screenTexts().containsAll(Arrays.asList("Programs", "Studio Sessions", "NEW")));
        // Tile 0 is "Studio Sessions"; episodes() then waits for its first season's episodes.
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        ListView episodes = episodes();
        List<String> seasons = Host.texts(front(SeasonsFragment.class).getView());
        assertTrue(host.screenTexts().contains("Studio Sessions"));
        assertTrue(seasons.toString(), seasons.containsAll(Arrays.asList("Season 1", "Season 2",
                "The first season of studio sessions.", "1. Studio Sessions 11.1", "2. Studio Sessions 11.2")));
        // Row 1 is the second episode, "2. Studio Sessions 11.2".
        tapRow(episodes, 1);
        // The episode screen lists the season's other episodes, so waiting for "1. Studio Sessions
        // 11.1" means that list has arrived.
        host.runUntil(() -> front(EpisodeFragment.class) != null
                && Host.texts(front(EpisodeFragment.class).getView()).contains("1. Studio Sessions 11.1"), 5000);
        List<String> episode = Host.texts(front(EpisodeFragment.class).getView());
        assertTrue(episode.toString(), episode.containsAll(Arrays.asList("Studio Sessions 11.2", "episode 2", "Episode 2 of season 11.")));
        // The chosen episode appears under its own title without the numbered prefix and is left
        // out of the list of others.
        assertFalse(episode.contains("2. Studio Sessions 11.2"));

        main.findViewById(R.id.episodeImageButton).performClick();
        Activity video = host.current();
        assertTrue(video instanceof VideoActivity);
        assertEquals("http://www.streamhost.example/vod/e112.m3u8", videoView(video).getVideoURIString());
        // An .m3u8 address is passed with the HLS type "application/x-mpegurl", while .mp4
        // addresses get "video/mp4" in the other tests.
        assertEquals("application/x-mpegurl", video.getIntent().getStringExtra("contentType"));
        assertEquals("2. Studio Sessions 11.2", ((TextView) video.findViewById(R.id.videoTextView)).getText().toString());
        // Playing counts a view by posting to process_episode_view.php; runUntil returns whether
        // the post arrived within 5000.
        assertTrue(host.runUntil(() -> !host.backend.posts("process_episode_view.php").isEmpty(), 5000));
        Map<String, String> view = host.backend.posts("process_episode_view.php").get(0);
        assertEquals("112", view.get("episode_id"));
        // The post carries the episode's id, 112, and the user id 217 from the data the host sets
        // up.
        assertEquals("217", view.get("user_id"));
    }

    /** Issue 16: a tap on the tile opens its seasons; the tile's play button plays the program's promo. */
    @Test
    public void programTilePlayButtonPlaysThePromo() {
        open("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        // A tap on the tile beside its play button, as the screen delivers it.
        View grid = main.findViewById(R.id.programsGridView);
        View tile = ((ViewGroup) grid).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at 5 px inside the tile's top-left corner reach the grid as a
        // tap, which must open the seasons screen and not start the promo.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tile.getLeft() + 5, tile.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tile.getLeft() + 5, tile.getTop() + 5, 0));
        // Used here only to assert that the seasons screen opened and listed episodes.
        episodes();
        main.onBackPressed();
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000));

        ViewGroup programs = (ViewGroup) main.findViewById(R.id.programsGridView);
        // The second tile's promo is a YouTube address with a start offset, so it leaves the app
        // through a view intent instead of opening VideoActivity.
        programs.getChildAt(1).findViewById(R.id.programPlayImageView).performClick();
        assertEquals("https://www.youtube.com/watch?v=kLmNoPqRsT2&t=10", lastViewIntent());
        // The first tile's promo is an MP4 file, so it plays in VideoActivity.
        programs.getChildAt(0).findViewById(R.id.programPlayImageView).performClick();
        Activity video = host.current();
        assertTrue(video instanceof VideoActivity);
        assertEquals("http://www.streamhost.example/vod/promo1.mp4", videoView(video).getVideoURIString());
        assertEquals("video/mp4", video.getIntent().getStringExtra("contentType"));
    }

    @Test
    public void seasonTabsYouTubePromoYouTubeAndMp4Episodes() {
        open("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 1);
        ListView episodes = episodes();
        assertTrue(Host.texts(main.findViewById(R.id.seasonsLinearLayout)).contains("Meet the morning hosts."));

        // A YouTube season promo opens YouTube at its start time and counts no view.
        main.findViewById(R.id.promoImageButton).performClick();
        assertEquals("https://www.youtube.com/watch?v=kLmNoPqRsT2&t=5", lastViewIntent());
        // Taps the play button inside episode row 1, not the row itself; this episode is a YouTube
        // one but is still counted.
        tapPlay(episodes, 1);
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJ1", lastViewIntent());
        assertTrue(host.runUntil(() -> !host.backend.posts("process_episode_view.php").isEmpty(), 5000));
        assertEquals("212", host.backend.posts("process_episode_view.php").get(0).get("episode_id"));
        // Exactly one post: the promo counted nothing and the episode counted once.
        assertEquals(1, host.backend.posts("process_episode_view.php").size());

        // The second tab: its own description and episodes, no promo.
        ((TabLayout) main.findViewById(R.id.seasonsTabLayout)).getTabAt(1).select();
        // Selecting the tab starts a fetch of that season's episodes, so the test waits for a
        // title of season 2.
        host.runUntil(() -> Host.texts(episodes).contains("1. Behind the Mic 22.1"), 5000);
        assertTrue(Host.texts(main.findViewById(R.id.seasonsLinearLayout)).contains("Meet the evening hosts."));
        assertEquals(View.GONE, main.findViewById(R.id.promoImageButton).getVisibility());
        tapPlay(episodes, 0);
        Activity video = host.current();
        assertEquals("http://www.streamhost.example/vod/e221.mp4", videoView(video).getVideoURIString());
        assertEquals("video/mp4", video.getIntent().getStringExtra("contentType"));
    }

    @Test
    public void vodEmptyMessages() {
        open("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        ListView episodes = episodes();

        // Replaced before the second tab is chosen, so season 2's fetch returns an empty array,
        // which must give a toast and hide the list.
        host.backend.setDocument("episodes.php", "[]");
        ((TabLayout) main.findViewById(R.id.seasonsTabLayout)).getTabAt(1).select();
        assertTrue(host.runUntil(() -> "No episodes for this season.".equals(Host.toast()), 5000));
        assertEquals(View.INVISIBLE, episodes.getVisibility());
        ((TabLayout) main.findViewById(R.id.seasonsTabLayout)).getTabAt(0).select();
        host.run(300);
        tapRow(episodes, 0);
        // The episode screen asks for the season's other episodes, gets the empty document, and
        // reports that none are left.
        assertTrue(host.runUntil(() -> "No more episodes for this season.".equals(Host.toast()), 5000));

        // Reopening Programs from the menu rebuilds the grid; the empty seasons document must then
        // give its own toast on a tile tap.
        host.backend.setDocument("seasons.php", "[]");
        tapMenu("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        assertTrue(host.runUntil(() -> "No seasons for this show.".equals(Host.toast()), 5000));

        // An empty programs document leaves the grid with no tiles, so the test waits only for the
        // toast.
        host.backend.setDocument("programs.json", "[]");
        tapMenu("Programs");
        assertTrue(host.runUntil(() -> "No shows to display.".equals(Host.toast()), 5000));
    }

    /** Issue 25: the episodes of a season whose tab the listener has left before they came stay off the list. */
    @Test
    public void lateEpisodesKeepOffTheSeasonNowChosen() {
        open("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        ListView episodes = episodes();
        SeasonsFragment seasons = front(SeasonsFragment.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.seasonsTabLayout);
        // Season 2 is asked for; before its answer the listener is back on season 1, whose episodes are at hand.
        tabs.getTabAt(1).select();
        // Both tabs are selected before the host runs, so season 2's request is still unanswered
        // when season 1 becomes the chosen season again.
        tabs.getTabAt(0).select();
        // Season 2's entry in the fragment's array gains "episodes" once its answer is stored; the
        // extra 500 gives any list update time to run before the check.
        assertTrue(host.runUntil(() -> hasEpisodes(seasons, 1), 5000));
        host.run(500);
        assertTrue(Host.texts(episodes).toString(), Host.texts(episodes).contains("1. Studio Sessions 11.1"));
        assertFalse(Host.texts(episodes).contains("1. Studio Sessions 12.1"));
    }

    /** Issue 25: the seasons answer for a season screen already left by Back comes to no screen. */
    @Test
    public void seasonsAnswerAfterBackShowsNothing() {
        open("Programs");
        // Set after the grid opens but before the tile tap, so the seasons request made by the tap
        // gets the empty answer.
        host.backend.setDocument("seasons.php", "[]");
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000));
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        // Runs the pending fragment transaction so the seasons screen is in front before Back
        // removes it.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(front(SeasonsFragment.class) != null);
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Gives the empty seasons answer time to arrive; with the screen gone it must raise no
        // toast.
        host.run(2000);
        assertFalse("No seasons for this show.".equals(Host.toast()));
    }

    @Test
    public void anEpisodeLeftBeforeTheSeasonsOtherEpisodesArrive() {
        open("Programs");
        host.runUntil(() -> host.screenTexts().contains("Behind the Mic"), 5000);
        tapRow((AdapterView<?>) main.findViewById(R.id.programsGridView), 0);
        ListView episodes = episodes();

        host.backend.setDocument("episodes.php", "[]");
        // A slow network: the stand-in answers once the test lets go of it, after the episode has left the screen.
        synchronized (host.backend) {
            tapRow(episodes, 0);
            main.getSupportFragmentManager().executePendingTransactions();
            EpisodeFragment episode = front(EpisodeFragment.class);
            assertTrue(episode != null);
            main.onBackPressed();
            // Waits until the episode fragment is detached and has no context, so its answer can
            // only reach a fragment already gone.
            assertTrue(host.runUntil(() -> !episode.isAdded() && episode.getContext() == null, 5000));
        }
        // After the monitor is released the empty answer arrives; the seasons screen must still be
        // in front with no toast.
        host.run(1500);
        assertTrue(front(SeasonsFragment.class) != null);
        assertFalse("No more episodes for this season.".equals(Host.toast()));
    }

    // ---- J12 live studio and video stations ----

    @Test
    public void liveStudioPlaysTheContactVideoAndAnErrorLeaves() {
        open("Live_Studio");
        Activity video = host.current();
        assertTrue(video instanceof VideoActivity);
        // The VideoView is the first child of the liveStudioVideoView container, the same lookup
        // videoView() uses.
        VideoView player = (VideoView) ((ViewGroup) video.findViewById(R.id.liveStudioVideoView)).getChildAt(0);
        assertEquals("http://www.streamhost.example/video/live.m3u8", shadowOf(player).getVideoURIString());
        // A loading dialog stays up until the player reports it is prepared.
        assertTrue(Host.dialogTexts().contains("Loading…"));
        // The device's player gets ready: it plays, with the pause control.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.pauseImageButton).getVisibility());
        video.findViewById(R.id.pauseImageButton).performClick();
        assertFalse(player.isPlaying());

        // An error with what 1 and extra 0 must bring up the "Invalid Stream" dialog, whose
        // neutral button finishes the activity.
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertTrue(Host.dialogTexts().contains("Invalid Stream"));
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(host.runUntil(video::isFinishing, 2000));
    }

    @Test
    public void videoStationPlaysWithTheShowOnAir() {
        host = new Host();
        main = host.openMain();
        // Finds the first view under the main frame tagged with Integer 5 that has a click
        // listener, which the test treats as the sixth station's tile.
        withTag(main.findViewById(R.id.mainFrameLayout), 5).performClick();
        host.run(1000);
        // Unicorn TV's stream_type is video: the player offers the video button.
        View videoButton = main.findViewById(R.id.videoPlayImageButton);
        // isShown also needs every ancestor to be visible, so the button must really be on screen.
        assertTrue(videoButton.isShown());
        videoButton.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof VideoActivity, 5000));
        Activity video = host.current();
        assertEquals("http://www.streamhost.example/video/live.m3u8", videoView(video).getVideoURIString());
        // The schedule lookup (after 1 s) shows Unicorn TV's show on air; the stored times are UTC.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // At 09:30 UTC the hour is 9: 9 < 8 fails and 9 < 16 holds, so "Morning Show"; at 17:00 it
        // gives "Evening Drive", and before 08:00 "Night Mix".
        String onAir = hour < 8 ? "Night Mix" : hour < 16 ? "Morning Show" : "Evening Drive";
        TextView title = (TextView) video.findViewById(R.id.videoTextView);
        assertTrue(host.runUntil(() -> title.isShown() && onAir.equals(title.getText().toString()), 5000));
    }

    /** A video screen destroyed other than by Back (a rotation, a finish) ends its once-a-second refresh. */
    @Test
    public void theVideoScreensRefreshEndsWithTheScreen() throws Exception {
        host = new Host();
        main = host.openMain();
        // Only the url extra is given; setup() takes the activity through create, start and resume
        // as a normal launch would.
        Intent intent = new Intent(main, VideoActivity.class).putExtra("url", "http://www.streamhost.example/video/live.m3u8");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        // Pressing play starts the refresh, and 1500 lets it post itself at least once.
        video.findViewById(R.id.playImageButton).performClick();
        host.run(1500);
        // The refresh runnable is private, so it is read by reflection to ask the handler whether
        // it is still queued.
        Field field = VideoActivity.class.getDeclaredField("everyTimeRunnable");
        field.setAccessible(true);
        Runnable refresh = (Runnable) field.get(video);
        assertTrue(video.contentProgressHandler.hasCallbacks(refresh));
        // Destroys the activity through its lifecycle without Back, the path the refresh must also
        // stop on.
        controller.pause().stop().destroy();
        host.run(1500);
        assertFalse(video.contentProgressHandler.hasCallbacks(refresh));
    }

    // ---- helpers ----

    private void tapMenu(String name) {
        // The side menu is a platform fragment, so it is found through getFragmentManager() rather
        // than the support manager used elsewhere.
        ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.sideMenuFrameLayout).getView().findViewById(R.id.listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by equality of the adapter's item with the label; a missing label
            // fails the test.
            if (name.equals(menu.getAdapter().getItem(i))) {
                tapRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // The position must be among the rows on screen, since the list has child views only for
        // those.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static void tapPlay(ListView list, int position) {
        // Clicks the play button inside the row, which takes a different path from an item click
        // on the row.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.episodeEntryPlayImageButton).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T front(Class<T> type) {
        // Returns null when the main frame shows some other fragment type, so callers can poll on
        // it in runUntil.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        return type.isInstance(f) ? (T) f : null;
    }

    /** The schedule page the pager shows. */
    private ScheduleFragment currentPage() {
        // The pager fragment is found by a tag equal to its class's simple name.
        SchedulePagerFragment pager = (SchedulePagerFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SchedulePagerFragment.class.getSimpleName());
        int current = ((ViewPager) pager.getView().findViewById(R.id.schedulePager)).getCurrentItem();
        // The child manager can hold neighbouring pages too, so the page is picked by its
        // "position" argument matching the pager's current item.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof ScheduleFragment && f.getArguments().getInt("position") == current) return (ScheduleFragment) f;
        }
        throw new AssertionError("no page " + current);
    }

    /** The season screen's episode list, once its first season's episodes are shown. */
    private ListView episodes() {
        // Waits until the seasons screen is in front and its episode list has at least one child
        // view.
        assertTrue(host.runUntil(() -> front(SeasonsFragment.class) != null
                && ((ListView) front(SeasonsFragment.class).getView().findViewById(R.id.episodeslistView)).getChildCount() > 0, 5000));
        // The season screen asks for the first season's episodes more than once: let all those answers land.
        host.run(1000);
        return (ListView) front(SeasonsFragment.class).getView().findViewById(R.id.episodeslistView);
    }

    /** Whether the season screen holds the episodes of the season at this index. */
    private static boolean hasEpisodes(SeasonsFragment seasons, int index) {
        try {
            // Reads the fragment's private array; an index beyond it throws JSONException,
            // rethrown unchecked so the call fits inside a runUntil lambda.
            return ((JSONArray) ReflectionHelpers.getField(seasons, "seasonsJsonArray")).getJSONObject(index).has("episodes");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static org.robolectric.shadows.ShadowVideoView videoView(Activity video) {
        // Assumes the player is the container's first child, as the live studio test also does.
        return shadowOf((VideoView) ((ViewGroup) video.findViewById(R.id.liveStudioVideoView)).getChildAt(0));
    }

    /** The address of the browser / YouTube intent the app has just started. */
    private static String lastViewIntent() {
        // getNextStartedActivity takes the oldest started intent off the queue, so each call
        // returns the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static View withTag(View view, Object tag) {
        // Depth-first search; a view matches only when its tag equals the given object and it has
        // a click listener, so an untappable view with the same tag is passed over.
        if (tag.equals(view.getTag()) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
