package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvanix.unicornradio.ads.AdBannerView;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.NewsFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3, the start: the splash (J1) with its ad (J38), the main screens' banner (issue 14) and statistics post
 * (J44), the main screen's side menu, right-top button and mosaic (J3, J5), the store page (J39), the login gate (J2) and the tablet screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;
    private Application app;

    @Before
    public void setUp() {
        host = new Host();
        app = RuntimeEnvironment.getApplication();
        // In-memory flags of the app that outlive one test's Android state.
        AppSetup.setIsAlarmOn(false);
    }

    @After
    public void end() {
        host.end();
    }

    /** J1, J38, J44: paid account -> splash loads every document, shows the image ad; its close opens the main screen. */
    @Test
    public void splashShowsAdThenMainScreen_andPostsStatistics() {
        host.backend.setPaid(true);
        host.launch();
        assertTrue("image ad shown", host.runUntil(() -> isShown(R.id.closeImageButton), 20000));
        assertTrue(host.current() instanceof SplashActivity);
        host.current().findViewById(R.id.closeImageButton).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneMainActivity, 10000));
        // Time for the main screen to settle before its fragment and texts are read.
        host.run(500);

        PhoneMainActivity main = (PhoneMainActivity) host.current();
        assertTrue(front(main) instanceof MosaicFragment);
        List<String> texts = host.screenTexts();
        assertTrue(texts.toString(), texts.contains("Unicorn FM") && texts.contains("Unicorn TV"));
        // The saved channel document holds 6 entries.
        assertEquals(6, Channel.getJsonObject(Channel.getPreference()).length());

        assertTrue(host.runUntil(() -> !host.backend.posts("process_statistics.php").isEmpty(), 5000));
        List<Map<String, String>> stats = host.backend.posts("process_statistics.php");
        // Exactly one statistics post is expected per start.
        assertEquals(1, stats.size());
        assertEquals("217", stats.get(0).get("user_id"));
        assertFalse(stats.get(0).get("device_id").isEmpty());
        assertEquals("en", stats.get(0).get("language"));
    }

    /** J1 error paths: each stays on the splash with its message. */
    @Test
    public void splashErrorPaths() {
        // The active network is kept so it can be put back. With null there is no active network,
        // which gives the no-connection message.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertSplashEndsWith(app.getString(R.string.internet_connection));
        shadowOf(cm).setActiveNetworkInfo(network);

        // Each host is switched back right after its case, so every later case fails only at its
        // own step.
        host.backend.setHostDown("www.google.com", true);
        assertSplashEndsWith(app.getString(R.string.internet_provider));
        host.backend.setHostDown("www.google.com", false);

        host.backend.setHostDown("www.appbackend.example", true);
        assertSplashEndsWith(app.getString(R.string.server_down));
        host.backend.setHostDown("www.appbackend.example", false);

        // The stand-in answers unpaid as for a new user.
        assertSplashEndsWith("App is suspended. please contact radio admin");
        // This message is expected both as the splash's toast and in a dialog.
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains("App is suspended. please contact radio admin"));
    }

    /** J38: a tap on the image ad opens its link, posts the click and moves on to the main screen. */
    @Test
    public void adClickOpensLinkAndContinues() {
        host.backend.setPaid(true);
        host.launch();
        assertTrue(host.runUntil(() -> isShown(R.id.closeImageButton), 20000));
        host.current().findViewById(R.id.interstitialAdSimpleDraweeView).performClick();
        // Two starts: the ad's link and the main screen (handed to the host).
        Intent link = shadowOf(app).getNextStartedActivity();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Two activities start here, in an order the test does not fix. The implicit ACTION_VIEW
        // link has no component and the main-screen intent does, so they are swapped when needed
        // and `link` always holds the ad's link.
        if (link.getComponent() != null) {
            Intent t = link;
            link = next;
            next = t;
        }
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.appassets.example/landing.html", link.getDataString());
        host.start(next);
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneMainActivity
                && !host.backend.posts("process_banner.php").isEmpty(), 10000));
        // The splash's image ad reports banner_id 5. The main screen's banner (below) reports 6.
        assertEquals("5", host.backend.posts("process_banner.php").get(0).get("banner_id"));
    }

    /** J38 on the main screen: the 320x50 banner shows; a tap opens its link and posts the click; an empty banner_url hides it. */
    @Test
    public void mainScreenBannerShowsOpensAndHides() {
        PhoneMainActivity main = host.openMain();
        AdBannerView banner = (AdBannerView) main.findViewById(R.id.adBannerView);
        assertTrue("banner shown", host.runUntil(banner::isShown, 10000));
        View image = banner.findViewById(R.id.bannerAdSimpleDraweeView);
        assertTrue(image.isShown());
        image.performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.appassets.example/landing.html", link.getDataString());
        assertTrue(host.runUntil(() -> !host.backend.posts("process_banner.php").isEmpty(), 10000));
        assertEquals("6", host.backend.posts("process_banner.php").get(0).get("banner_id"));

        // An empty banner_url is the signal that hides the banner. requestAd loads this new
        // document.
        host.backend.setDocument("ads.php", "{\"banner_url\":\"\",\"banner_image\":\"\",\"banner_id\":\"\"}");
        banner.requestAd();
        assertTrue("banner hidden", host.runUntil(() -> banner.getVisibility() == View.GONE, 10000));
    }

    /** J3: a side-menu row opens its screen with the stand-in's data; J39: Rank_App opens the store page. */
    @Test
    public void menuRowsOpenTheirScreens() {
        PhoneMainActivity main = host.openMain();
        main.findViewById(R.id.actionBarMenuImageButton).performClick();
        tapMenuRow(main, "News");
        // Time for the News screen to replace the mosaic.
        host.run(1500);
        assertTrue(front(main) instanceof NewsFragment);
        List<String> texts = host.screenTexts();
        assertTrue(texts.toString(), texts.contains("News") && texts.contains("New morning show starts"));

        tapMenuRow(main, "Rank_App");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorvanix.unicornradio", store.getDataString());
    }

    /** J5 and J3: a mosaic tap opens the player on that station; the right-top button as served is Share, a named one opens its screen. */
    @Test
    public void mosaicOpensPlayerAndRightTopButtonShares() throws Exception {
        PhoneMainActivity main = host.openMain();
        tapStation(main, 2);
        host.run(1000);
        assertTrue(front(main) instanceof RadioPlayerFragment);
        assertEquals(2, Channel.getCurrentStation());
        assertEquals(View.VISIBLE, main.findViewById(R.id.actionBarMosaicImageButton).getVisibility());

        // app-setup right_top_icon "Share": the two share icons instead of the single button.
        main.invalidateOptionsMenu();
        host.run(300);
        assertFalse(main.optionsMenu.findItem(R.id.action_right_bar).isVisible());
        assertTrue(main.optionsMenu.findItem(R.id.action_twitter).isVisible());
        assertTrue(main.optionsMenu.findItem(R.id.action_facebook).isVisible());
        main.optionsMenu.performIdentifierAction(R.id.action_twitter, 0);
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT),
                tweet.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.dorvanix.unicornradio"));

        // A right_top_icon naming a screen (here set on the device's saved setup) opens that screen.
        JSONArray setup = new JSONArray(AppSetup.getPreference());
        setup.getJSONObject(0).put("right_top_icon", "News");
        // The setup is saved before the menu is invalidated, so the rebuilt menu sees "News".
        AppSetup.saveInPrefrecenc(setup.toString());
        main.invalidateOptionsMenu();
        host.run(300);
        assertTrue(main.optionsMenu.findItem(R.id.action_right_bar).isVisible());
        main.optionsMenu.performIdentifierAction(R.id.action_right_bar, 0);
        host.run(1000);
        assertTrue(front(main) instanceof NewsFragment);

        // The mosaic button goes back to the grid; another station then plays at once.
        main.findViewById(R.id.actionBarMosaicImageButton).performClick();
        host.run(1000);
        assertTrue(front(main) instanceof MosaicFragment);
        // Only this tap's service starts are left. playedStation takes the last play intent, so an
        // earlier station cannot pass the check.
        shadowOf(app).clearStartedServices();
        tapStation(main, 1);
        host.run(1000);
        assertEquals(1, Channel.getCurrentStation());
        assertTrue(playedStation().contains("Unicorn Hits"));
    }

    /** J2: the login gate's checks against the stand-in. */
    @Test
    public void loginChecks() {
        host.openMain();
        Activity login = host.start(new Intent(app, LoginActivity.class));

        login.findViewById(R.id.loginButton).performClick();
        assertDialogShows(app.getString(R.string.message_email_or_password_missing));

        fill(login, "not-an-email", "1234");
        assertDialogShows(app.getString(R.string.error_email_invalid));

        fill(login, "fan@example.com", "1234");
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(app.getString(R.string.message_username_password_invalid)), 10000));
        // The password is posted exactly as typed.
        assertEquals("1234", host.backend.posts("rest/login").get(0).get("password"));

        host.backend.setHostDown("api.radio-shop.example", true);
        fill(login, "fan@example.com", "1234");
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(app.getString(R.string.network_alert)), 10000));
        assertTrue(host.current() instanceof LoginActivity);
    }

    /** J2: a login still waiting for its answer when the screen is destroyed (a tablet's rotation) does not crash the app. */
    @Test
    public void aLoginAnsweredAfterTheScreenIsDestroyedLeavesTheAppRunning() {
        host.openMain();
        // Built outside the host and destroyed before the login answer arrives.
        ActivityController<LoginActivity> rotated = Robolectric.buildActivity(LoginActivity.class).setup();
        fill(rotated.get(), "fan@example.com", "1234");
        rotated.pause().stop().destroy();
        assertTrue(host.runUntil(() -> host.backend.posts("rest/login").size() == 1, 10000));
        host.run(1000);

        // The same case again with the server unreachable, so the failure answer also arrives
        // after destruction.
        host.backend.setHostDown("api.radio-shop.example", true);
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        fill(again.get(), "fan@example.com", "1234");
        again.pause().stop().destroy();
        host.run(2000);
        assertTrue(host.current() instanceof PhoneMainActivity);
    }

    /** J2: a subscriber's login opens the main screen; the saved login signs in again within 7 days only. */
    @Test
    public void loginSucceedsAndIsKeptSevenDays() {
        host.openMain();
        host.backend.addSubscriber("fan@example.com", "1234");
        Activity login = host.start(new Intent(app, LoginActivity.class));
        fill(login, "fan@example.com", "1234");
        // `current() != login` ensures a main screen newer than the one opened before the gate.
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneMainActivity && host.current() != login, 10000));
        SharedPreferences saved = app.getSharedPreferences(LoginActivity.class.getName(), Context.MODE_PRIVATE);
        assertEquals("fan@example.com", saved.getString(LoginActivity.EMAIL_KEY, ""));

        // Within the week: opening the gate signs in by itself.
        Activity again = host.start(new Intent(app, LoginActivity.class));
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneMainActivity, 10000));
        assertTrue(again.isFinishing());
        // The automatic sign-in posts a second login.
        assertEquals(2, host.backend.posts("rest/login").size());

        // A week old: the saved login is dropped and the gate stays.
        saved.edit().putString(LoginActivity.DATE_KEY, new DateTime().minusDays(8).toString()).commit();
        host.start(new Intent(app, LoginActivity.class));
        host.run(1500);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", saved.getString(LoginActivity.EMAIL_KEY, ""));
        // Still 2: an expired saved login sends no post.
        assertEquals(2, host.backend.posts("rest/login").size());
    }

    /** TabletMainActivity on a tablet: the splash opens it; its mosaic button shows the panel, a station tap plays it; settings opens. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletScreenStartsAndTogglesMosaic() {
        host.backend.setPaid(true);
        host.launch();
        assertTrue(host.runUntil(() -> isShown(R.id.closeImageButton), 20000));
        host.current().findViewById(R.id.closeImageButton).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof TabletMainActivity, 10000));
        Activity tablet = host.current();
        View panel = tablet.findViewById(R.id.tabletMosaicFrameLayout);
        // The panel starts hidden and the button toggles it at once, without running the looper.
        assertEquals(View.GONE, panel.getVisibility());
        tablet.findViewById(R.id.tabletMosaicImageButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        host.run(300);
        assertTrue(Host.texts(panel).toString(), Host.texts(panel).contains("Unicorn Rock"));

        shadowOf(app).clearStartedServices();
        ListView grid = (ListView) panel.findViewById(R.id.mosaicListView);
        // Row 1's first image is station 2, by the same two-per-row layout that tapStation uses,
        // so the current station is expected to be 2.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.channelImageView1).performClick();
        // A station tap closes the panel straight away.
        assertEquals(View.GONE, panel.getVisibility());
        host.run(1000);
        assertEquals(2, Channel.getCurrentStation());
        assertTrue(playedStation().contains("Unicorn Rock"));

        // Issue 17: the action bar's only item, settings, opens the settings screen.
        tablet.invalidateOptionsMenu();
        host.run(300);
        Menu menu = shadowOf(tablet).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_right_bar).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        menu.performIdentifierAction(R.id.action_settings, 0);
        host.run(1000);
        ListView settings = (ListView) tablet.findViewById(R.id.settingsListView);
        assertTrue(settings.isShown());
        // Row 1 of the settings list is "Clear cache".
        assertTrue(Host.texts(settings.getAdapter().getView(1, null, settings)).contains("Clear cache"));
    }

    /** Before the splash has loaded anything (a new install): the setup and design the main screens read give their defaults. */
    @Test
    public void withNothingLoadedTheSetupAndDesignGiveTheirDefaults() throws Exception {
        forgetSetupRead();
        try {
            assertFalse(AppSetup.isMosaic());
            assertFalse(AppSetup.isAdMode());
            assertFalse(AppSetup.isSlider());
            // The chat request rate falls back to 5 when nothing is loaded.
            assertEquals(5, AppSetup.getChatRequestRate());
            assertEquals("", Desing.logoBanner());
        } finally {
            // Cleared again afterwards so that later tests in the same process do not keep the
            // defaults read here.
            forgetSetupRead();
        }
    }

    /** The values the app keeps for its process once read, read afresh (as at an app start). */
    private static void forgetSetupRead() throws Exception {
        // These names must match AppSetup's and Desing's static fields exactly, or
        // getDeclaredField throws. Setting them to null makes the next read load them again
        // instead of keeping the value cached for the process.
        for (String name : new String[]{"isMosaic", "isAdMode", "isSlider"}) {
            Field field = AppSetup.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field logoBanner = Desing.class.getDeclaredField("logoBanner");
        logoBanner.setAccessible(true);
        logoBanner.set(null, null);
    }

    private boolean isShown(int id) {
        Activity a = host.current();
        View v = a == null ? null : a.findViewById(id);
        return v != null && v.isShown();
    }

    /** The station the player last asked the radio service to play. */
    private String playedStation() {
        String station = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            // Only play intents count, and the last one wins.
            if ("com.dorvanix.dorvanix.RadioService.SERVICE_PLAY".equals(i.getAction())) {
                station = i.getStringExtra("STATION_JSON");
            }
        }
        assertNotNull("no play", station);
        return station;
    }

    private static Fragment front(PhoneMainActivity main) {
        // The fragment shown in the main frame, whichever screen is in front.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private void assertSplashEndsWith(String message) {
        Activity splash = host.launch();
        // The splash reports each failure as a toast with exactly this text.
        assertTrue(message, host.runUntil(() -> message.equals(Host.toast()), 20000));
        host.run(300);
        // The splash must still be the current activity and must not be finishing.
        assertTrue(host.current() == splash && !splash.isFinishing());
    }

    private void assertDialogShows(String message) {
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains(message));
        // Dismissed so the next check reads a new dialog and not this one.
        Host.dialog().dismiss();
    }

    private void fill(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** A tap on the side menu's row of that name (the list MenuFragment shows). */
    private void tapMenuRow(PhoneMainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.sideMenuFrameLayout).findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the row names themselves.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // An unknown row name fails the test here, where the cause is clear.
        throw new AssertionError("no menu row " + name);
    }

    /** A tap on a station's image in the mosaic (two stations a row). */
    private void tapStation(PhoneMainActivity main, int station) {
        ListView grid = (ListView) main.findViewById(R.id.mosaicListView);
        // Two stations per row, so the row is station / 2 and the side is station % 2. For
        // example, station 2 is row 1's first image and station 1 is row 0's second image.
        View row = grid.getAdapter().getView(station / 2, null, grid);
        row.findViewById(station % 2 == 0 ? R.id.channelImageView1 : R.id.channelImageView2).performClick();
    }
}
