/*
 * Drives the running app's feed screens in Robolectric. Each test opens the main activity through
 * its Host, picks a side-menu entry and waits for the fragment in the main frame to show given
 * texts. It then taps rows, pulls to refresh or takes backend hosts down, and checks texts,
 * dialogs, toasts or started intents. Host runs the main looper in real-time steps, so waits poll
 * with runUntil up to a timeout instead of idling once. Host is ended after every test so services
 * and timers do not leak into the next.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.SoundCloud;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.fragments.FullNewsFragment;
import com.dorvanix.unicornradio.fragments.FullSoundCloudFragment;
import com.dorvanix.unicornradio.fragments.FullYouTubeFragment;
import com.dorvanix.unicornradio.fragments.RssFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: News (J22), RSS (J28), YouTube (J25), SoundCloud (J26) and the photo gallery (J27), each from its
 * side-menu entry on the running app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own Host and a
     * freshly reset backend.
     */
    private final Host host = new Host();

    @After
    public void end() {
        // Closes activities first and then services, so what a test started is stopped before the
        // next test runs.
        host.end();
    }

    @Test
    public void newsListAndFullArticle() {
        PhoneMainActivity main = host.openMain();
        main.openMenuEntry("News");
        // The list counts as ready only once the front screen shows both titles; this waits up to
        // 10 seconds.
        ListView list = listShowing(main, "New morning show starts", "Summer gig announced");
        assertTrue(Host.texts(list).contains("The house band plays live in the park this summer."));

        tapRow(list, 0);
        Fragment full = frontShowing(main, FullNewsFragment.class, "New morning show starts");
        List<String> texts = Host.texts(full.getView());
        assertTrue(texts.toString(), texts.contains("Our new morning show starts on Monday at eight, with two new hosts."));
    }

    @Test
    public void newsRefreshAfterAFailedOne() {
        PhoneMainActivity main = host.openMain();
        // With the stored news cleared, the screen opens on its no-news dialog, checked after the
        // short run.
        News.saveInPrefrecenc(null);
        main.openMenuEntry("News");
        host.run(300);
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains("Unicorn Radio has no news yet."));
        View screen = front(main).getView();

        // With the host down, the refresh must still end with the spinner off and no story shown.
        host.backend.setHostDown("www.radioapp.example", true);
        SwipeRefreshLayout swipe = pullToRefresh(screen);
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertFalse(Host.texts(screen).contains("New morning show starts"));

        host.backend.setHostDown("www.radioapp.example", false);
        pullToRefresh(screen);
        // The second pull, with the host back, must both stop the spinner and show the story, so a
        // spinner that stops without content keeps polling.
        assertTrue(host.runUntil(() -> !swipe.isRefreshing() && Host.texts(screen).contains("New morning show starts"), 10000));
    }

    @Test
    public void rssFeedListOpensAFeed() {
        PhoneMainActivity main = host.openMain();
        main.openMenuEntry("RSS");
        ListView feeds = listShowing(main, "Station News", "Music News");

        // Row 1 is the second feed; its RssFragment must show the feed's name and its first story.
        tapRow(feeds, 1);
        Fragment feed = frontShowing(main, RssFragment.class, "Music News", "Music News: first story");
        // The stories below the fold (the banner takes the bottom of the screen) are read from the list's rows.
        ListView stories = feed.getView().findViewById(R.id.rssListView);
        List<String> texts = new ArrayList<>();
        // Passing a null convertView makes the adapter build every row fresh, so rows that are not
        // laid out are read as well.
        for (int i = 0; i < stories.getCount(); i++) {
            texts.addAll(Host.texts(stories.getAdapter().getView(i, null, stories)));
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Music News: second story", "The second story of the music feed.")));
    }

    @Test
    public void rssBadFeedAndFailedRefresh() {
        PhoneMainActivity main = host.openMain();
        // The stored feed list is replaced by two feeds that fail to load, so each tap must end in
        // the could-not-be-loaded toast.
        RSS.saveInPrefrecenc("[{\"rss_name\":\"Web Page\",\"rss_url\":\"http://www.appassets.example/page.html\"},"
                + "{\"rss_name\":\"Gone\",\"rss_url\":\"http://www.appassets.example/rss/gone.xml\"}]");
        main.openMenuEntry("RSS");
        ListView feeds = listShowing(main, "Web Page", "Gone");
        View screen = front(main).getView();
        for (int row = 0; row < 2; row++) {
            tapRow(feeds, row);
            assertTrue(host.runUntil(() -> "This feed could not be loaded".equals(Host.toast()), 10000));
            // Returning to the feed list before the next row, and resetting the toast record,
            // keeps the next wait from matching the earlier toast.
            main.getSupportFragmentManager().popBackStackImmediate();
            ShadowToast.reset();
        }

        // A failed refresh of the feed list must leave the stored feeds on screen.
        host.backend.setHostDown("www.appassets.example", true);
        SwipeRefreshLayout swipe = pullToRefresh(screen);
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertTrue(Host.texts(screen).contains("Web Page"));
    }

    @Test
    public void youTubeListOpensTheVideo() {
        PhoneMainActivity main = host.openMain();
        main.openMenuEntry("Youtube");
        ListView list = listShowing(main, "Live Session", "Station Tour");
        assertTrue(Host.texts(list).contains("A walk through the station."));

        tapRow(list, 1);
        Fragment full = frontShowing(main, FullYouTubeFragment.class, "Station Tour", "A walk through the station.");
        ImageView picture = full.getView().findViewById(R.id.fullYouTubeImageView);
        // The picture must have loaded before it is tapped.
        assertTrue(host.runUntil(() -> picture.getDrawable() != null, 10000));
        picture.performClick();
        // Read straight after the click, before any Host step, because Host.current drains this
        // record and drops intents for other packages.
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=kLmNoPqRsT2", watch.getDataString());
    }

    @Test
    public void soundCloudTracksWithArtworkOpenThePlayer() {
        PhoneMainActivity main = host.openMain();
        main.openMenuEntry("SoundCloud");
        ListView list = listShowing(main, "Summer Mix", "Winter Mix");
        // Each row's artwork from the SoundCloud API stand-in (the track's own, else its uploader's avatar) replaces
        // the layout's placeholder.
        assertTrue(host.runUntil(() -> {
            // Passes only when both of the first two laid-out rows carry a drawable of class
            // PicassoDrawable; a null or other drawable keeps polling for up to 15 seconds.
            for (int i = 0; i < 2; i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.soundcloudImageView);
                if (image.getDrawable() == null || !image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) return false;
            }
            return true;
        }, 15000));

        tapRow(list, 0);
        Fragment full = frontShowing(main, FullSoundCloudFragment.class, "Summer Mix");
        WebView player = full.getView().findViewById(R.id.fullSoundCloudWebView);
        // The player receives HTML through loadDataWithBaseURL, so the check looks for the track's
        // API path in the last HTML it was given.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("api.soundcloud.com/tracks/123456"));
    }

    @Test
    public void galleryStripOpensThePagerThatTogglesTheText() {
        PhoneMainActivity main = host.openMain();
        main.openMenuEntry("Gallery");
        ListView galleries = listShowing(main, "Concert", "Studio");
        // The second gallery row's horizontal strip; its first child wraps a row of thumbnails,
        // which must hold exactly two.
        HListView strip = galleries.getChildAt(1).findViewById(R.id.galleryListView);
        ViewGroup row = (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount());

        // Tapping the second thumbnail opens GalleryActivity with the pager on item 1, the picture
        // tapped. The short run lets the pager lay out its pages before they are searched.
        row.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof GalleryActivity, 5000));
        GalleryActivity gallery = (GalleryActivity) host.current();
        ViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        assertEquals(1, pager.getCurrentItem());
        host.run(300);
        View page = pageShowing(pager, "The desk");
        assertTrue(Host.texts(page).contains("The mixing desk."));

        // Each tap on the picture toggles the captions: the first hides the title, the second
        // shows the description again.
        page.findViewById(R.id.galleryImageView).performClick();
        assertFalse(Host.texts(page).contains("The desk"));
        page.findViewById(R.id.galleryImageView).performClick();
        assertTrue(Host.texts(page).contains("The mixing desk."));
    }

    @Test
    public void emptyListsShowTheirDialogs() {
        PhoneMainActivity main = host.openMain();
        // Every feed's store is set to an empty JSON array, so each menu entry opens on its
        // empty-list dialog.
        News.saveInPrefrecenc("[]");
        YouTube.saveInPrefrecenc("[]");
        SoundCloud.saveInPrefrecenc("[]");
        Gallery.saveInPrefrecenc("[]");
        RSS.saveInPrefrecenc("[]");
        String[][] expected = {
                {"News", "Unicorn Radio has no news yet."},
                {"Youtube", "Unicorn Radio has no YouTube videos yet."},
                {"SoundCloud", "Unicorn Radio has no SoundCloud tracks yet."},
                {"Gallery", "There are no galleries yet"},
                {"RSS", "No RSS avaliable"}};
        for (String[] entry : expected) {
            main.openMenuEntry(entry[0]);
            host.run(300);
            assertTrue(entry[0] + ": " + Host.dialogTexts(), Host.dialogTexts().contains(entry[1]));
            // Dismissing the dialog stops the next entry's check from passing on this stale
            // dialog, since Host.dialog returns only a showing one.
            Host.dialog().dismiss();
        }
    }

    /** Issue 25: an RSS refresh that runs after the listener has left the screen keeps what it fetched. */
    @Test
    public void rssRefreshEndingAfterTheScreenIsLeftKeepsWhatItFetched() {
        PhoneMainActivity main = host.openMain();
        RSS.saveInPrefrecenc("[{\"rss_name\":\"Web Page\",\"rss_url\":\"http://www.appassets.example/page.html\"}]");
        main.openMenuEntry("RSS");
        listShowing(main, "Web Page");
        // The pull on the RSS screen is held behind another task while the listener moves to News.
        // It passes once the stored feeds include Station News from that fetch.
        host.leaveDuringRefresh(main, "News", () -> String.valueOf(RSS.getPreference()).contains("Station News"));
    }

    /** Issue 25: a YouTube, news or SoundCloud refresh that runs after the listener has left the screen keeps what it fetched. */
    @Test
    public void youTubeRefreshRunningAfterTheScreenIsLeftKeepsWhatItFetched() {
        PhoneMainActivity main = host.openMain();
        // The three stores are emptied so each screen opens on its dialog, which is dismissed
        // before the next pull. The calls chain Youtube to News to SoundCloud to Youtube, each
        // checking the store of the screen just left.
        YouTube.saveInPrefrecenc("[]");
        News.saveInPrefrecenc("[]");
        SoundCloud.saveInPrefrecenc("[]");
        main.openMenuEntry("Youtube");
        assertTrue(host.runUntil(() -> Host.dialog() != null, 5000));
        Host.dialog().dismiss();
        host.leaveDuringRefresh(main, "News", () -> String.valueOf(YouTube.getPreference()).contains("Live Session"));
        assertTrue(host.runUntil(() -> Host.dialog() != null, 5000));
        Host.dialog().dismiss();
        host.leaveDuringRefresh(main, "SoundCloud", () -> String.valueOf(News.getPreference()).contains("New morning show starts"));
        assertTrue(host.runUntil(() -> Host.dialog() != null, 5000));
        Host.dialog().dismiss();
        host.leaveDuringRefresh(main, "Youtube", () -> String.valueOf(SoundCloud.getPreference()).contains("Summer Mix"));
    }

    // ---- helpers ----

    private static Fragment front(PhoneMainActivity main) {
        // Looked up afresh on each call because every menu entry replaces the fragment; this is
        // null until one is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** The front screen's list, once it shows these texts. */
    private ListView listShowing(PhoneMainActivity main, String... texts) {
        List<String> wanted = Arrays.asList(texts);
        assertTrue(wanted + " in " + host.screenTexts(), host.runUntil(() -> front(main) != null && front(main).getView() != null
                && Host.texts(front(main).getView()).containsAll(wanted), 10000));
        // Feed screens hold their rows in refershListView; a screen without it, such as the
        // gallery list, falls back to galleriesListView.
        ListView list = front(main).getView().findViewById(R.id.refershListView);
        return list != null ? list : (ListView) front(main).getView().findViewById(R.id.galleriesListView);
    }

    private Fragment frontShowing(PhoneMainActivity main, Class<? extends Fragment> screen, String... texts) {
        List<String> wanted = Arrays.asList(texts);
        // Both the fragment's class and its texts must match, so a screen that is still showing
        // the previous texts does not pass.
        assertTrue(screen.getSimpleName() + " " + wanted + " in " + host.screenTexts(), host.runUntil(() -> screen.isInstance(front(main))
                && front(main).getView() != null && Host.texts(front(main).getView()).containsAll(wanted), 10000));
        return front(main);
    }

    private View pageShowing(ViewPager pager, String text) {
        // Only the pages the pager holds as child views are searched; the error lists every text
        // those pages show.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Host.texts(pager.getChildAt(i)).contains(text)) return pager.getChildAt(i);
        }
        throw new AssertionError(text + " in no page of " + Host.texts(pager));
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition. For example, with row 2 first visible, position 3 is child 1. A
        // row scrolled off screen gives null and fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** A pull on the screen's SwipeRefreshLayout: spinner on, its listener called. */
    private static SwipeRefreshLayout pullToRefresh(View screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLatout);
        // setRefreshing only turns the spinner on and does not call the listener. So the listener
        // is read from the private mListener field and called directly, as a user's pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }
}
