/*
 * Robolectric tests that drive PhoneMainActivity through its side menu, options menu and
 * fragments, and check what each screen shows and which intents or web pages its rows and buttons
 * start. Each test gets a fresh Host and main activity from open(); tearDown ends the host and
 * restores the default locale, which the language setting changes. Tests steer network answers
 * through host.backend, by taking a host name down or replacing a document, and read results
 * through the helpers at the end. front runs the host before checking which fragment sits in
 * mainFrameLayout. started consumes one started intent per call, and pull fires the swipe
 * listener.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.fragments.AboutFragment;
import com.dorvanix.unicornradio.fragments.ContactFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.SettingsFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: About, Contact, Links, Social and share, the in-app web page, custom tabs and settings. */
@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

    /**
     * The store link that every share ends with, after a newline in the plain and Twitter texts
     * and as the content URL in the Facebook share.
     */
    private static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.dorvanix.unicornradio";
    /**
     * The message each share carries. The Twitter text puts one extra line before it, and the
     * plain share adds only the link after it.
     */
    private static final String LISTENING = "I'm listening now to \"Unicorn FM\" on Unicorn Radio";

    /**
     * Captured when the test instance is built, so tearDown can put it back after
     * settingsClearCacheVersionAndLanguage switches the default language to "es".
     */
    private final Locale locale = Locale.getDefault();
    private Host host;
    private PhoneMainActivity main;

    @Before
    public void open() {
        // lastShared is static and outlives a test, so it is cleared here; otherwise a share from
        // an earlier test could satisfy this test's assertions.
        com.facebook.share.widget.ShareDialog.lastShared = null;
        host = new Host();
        // Every test starts from this activity; customTabHtmlWithAColorAndAPercentShowsWhole
        // replaces it after changing the served setup.
        main = host.openMain();
    }

    @After
    public void tearDown() {
        host.end();
        // Runs after host.end(), so nothing the host still does can see the restored locale change
        // midway.
        Locale.setDefault(locale);
    }

    @Test
    public void aboutShowsThePageFromAboutJson() {
        main.openMenuEntry("About");
        Fragment about = front(AboutFragment.class);
        // Loaded as a document with its base URL, not as URL data, where the '#' of the text colour would end the page.
        String html = shadowOf((WebView) about.getView().findViewById(R.id.aboutWebView)).getLastLoadDataWithBaseURL().data;
        // The two paragraphs must appear joined, with no text between them.
        assertTrue(html, html.contains("<p>Unicorn Radio plays the best music all day.</p><p>Since 2010.</p>"));
        assertTrue(html, html.contains("text=\"#FFFFFF\""));
        // The screen title follows the menu entry.
        assertTrue(host.screenTexts().contains("About"));
    }

    @Test
    public void contactRowsStartTheirIntentsAndTheSiteOpensInApp() {
        main.openMenuEntry("Contact");
        ContactFragment contact = front(ContactFragment.class);
        // The address and its note are shown as plain text rows.
        assertTrue(host.screenTexts().containsAll(List.of("1 Main Street, Springfield", "Studio A, open 9-17")));

        tap(contact, R.id.emailTableRow);
        // The started intent carries the email intent in EXTRA_INTENT, as a chooser wrapper does,
        // so the type and recipients are read from the inner one.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"studio@unicornradio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(contact, R.id.smsTableRow);
        // The SMS intent gives the number in the "address" extra rather than in its data URI.
        assertEquals("+15550101", started().getStringExtra("address"));
        tap(contact, R.id.wazeTableRow);
        // Waze gets a deep link with the coordinates and navigate=yes.
        assertEquals("waze://?ll=32.0853,34.7818&navigate=yes", started().getDataString());
        tap(contact, R.id.googleTableRow);
        Intent maps = started();
        assertEquals("google.navigation:q=32.0853,34.7818", maps.getDataString());
        // Setting the package limits the navigation intent to the Maps app.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // No assertion follows; the call passes as long as onMapReady completes without throwing
        // on a bare map.
        contact.onMapReady(new GoogleMap());

        tap(contact, R.id.siteTableRow5);
        // The site row loads its page inside the app's WebFragment instead of starting a browser
        // intent.
        assertEquals("http://www.appassets.example/page.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void contactCallAsksForThePermissionAndItsRefusals() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity activity = shadowOf(main);
        // Denied before Contact opens, so the first tap finds no CALL_PHONE permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        main.openMenuEntry("Contact");
        ContactFragment contact = front(ContactFragment.class);

        tap(contact, R.id.callTableRow);
        // Without the permission the tap must not place the call.
        assertNotEquals(Intent.ACTION_CALL, started().getAction());
        // Instead it asks for exactly CALL_PHONE.
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is fed back to the activity with the request's own code. Only this callback,
        // not the earlier tap, starts the call read below.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());

        // Refused before: the rationale alert only, no new request.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // With the rationale flag set, the tap is expected to explain instead of asking again.
        // assertSame shows that no new request object replaced the previous one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        tap(contact, R.id.callTableRow);
        assertSame(request, activity.getLastRequestedPermission());
        assertTrue(Host.dialogTexts().contains(main.getString(R.string.msg_permissions_are_disabled)));

        // No SMS app.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric makes startActivity throw when no activity
        // resolves the intent, so the SMS tap cannot start anything and the app is expected to
        // show its toast.
        tap(contact, R.id.smsTableRow);
        assertEquals(main.getString(R.string.msg_unable_to_send_sms), Host.toast());
    }

    @Test
    public void linksListOpensTheTappedLink() {
        main.openMenuEntry("Links");
        // The ids refershListView and swipeRefreshLatout are spelled as in the layout.
        ListView list = front(Fragment.class).getView().findViewById(R.id.refershListView);
        assertEquals(List.of("Our Website", "Station Blog"), Host.texts(list));
        // Position 1 is the second row, "Station Blog", so its blog page must load.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://www.appassets.example/blog.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void linksRefreshFromTheOtherHostAndAnEmptyList() throws Exception {
        main.openMenuEntry("Links");
        View links = front(Fragment.class).getView();
        ListView list = links.findViewById(R.id.refershListView);
        SwipeRefreshLayout swipe = links.findViewById(R.id.swipeRefreshLatout);

        // While this host answers 503, the refresh must still end, with the spinner off within the
        // 10000 wait. No links are saved, and the rows shown before stay.
        host.backend.setHostDown("www.appserver.example", true);
        pull(swipe);
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertNull(Links.getPreference());
        assertEquals(List.of("Our Website", "Station Blog"), Host.texts(list));

        // With the host back up, the refresh saves the two links it received and the list still
        // shows the same two titles.
        host.backend.setHostDown("www.appserver.example", false);
        pull(swipe);
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertEquals(2, Links.getJsonObject(Links.getPreference()).length());
        assertEquals(List.of("Our Website", "Station Blog"), Host.texts(list));

        // An empty saved list takes effect only when the Links screen is built again, so the test
        // leaves through About and comes back before the dialog can appear.
        Links.saveInPrefrecenc("[]");
        main.openMenuEntry("About");
        front(AboutFragment.class);
        main.openMenuEntry("Links");
        host.run(300);
        assertTrue(Host.dialogTexts().contains("Unicorn Radio has no links yet."));
    }

    @Test
    public void linksRefreshWithAReplyThatIsNoListKeepsTheList() throws Exception {
        main.openMenuEntry("Links");
        View links = front(Fragment.class).getView();
        ListView list = links.findViewById(R.id.refershListView);
        SwipeRefreshLayout swipe = links.findViewById(R.id.swipeRefreshLatout);

        // links.json answers HTML instead of a JSON array, so the refresh must end without
        // emptying the list.
        host.backend.setDocument("links.json", "<html><body>Down for maintenance</body></html>");
        pull(swipe);
        assertTrue(host.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertEquals(List.of("Our Website", "Station Blog"), Host.texts(list));
    }

    @Test
    public void socialRowsOpenPagesAndTheShareButtonsShare() {
        main.openMenuEntry("Social");
        View social = front(Fragment.class).getView();
        assertTrue(host.screenTexts().containsAll(List.of("Like and follow Unicorn Radio", "Share Unicorn Radio with your friends")));

        social.findViewById(R.id.shareFacebookImageView).performClick();
        // The Facebook share carries the message, the store link and the station logo.
        assertEquals(LISTENING, com.facebook.share.widget.ShareDialog.lastShared.contentDescription);
        assertEquals(APP_LINK, com.facebook.share.widget.ShareDialog.lastShared.contentUrl.toString());
        assertEquals("http://www.appassets.example/images/logo.png", com.facebook.share.widget.ShareDialog.lastShared.imageUrl.toString());
        social.findViewById(R.id.shareTwitterImageView).performClick();
        Intent tweet = started();
        // The tweet intent is limited to the Twitter app's package.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Listen2MyRadio\n" + LISTENING + "\n" + APP_LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
        social.findViewById(R.id.shareImageView).performClick();
        // The generic share is wrapped like the email intent, so the SEND intent is read from
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Unicorn Radio", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LISTENING + "\n" + APP_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        social.findViewById(R.id.instagramTableRow).performClick();
        // The Instagram row opens its profile in the in-app web page.
        assertEquals("https://www.instagram.com/unicornradio", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void playerShareIconsShareTheStation() {
        ListView mosaic = (ListView) main.findViewById(R.id.mosaicListView);
        // Tapping the first channel image of the first mosaic row opens the player; the host runs
        // longer here before front checks it.
        mosaic.getChildAt(0).findViewById(R.id.channelImageView1).performClick();
        host.run(1000);
        front(RadioPlayerFragment.class);
        // On the player, the right-bar action is hidden and the two share actions are shown.
        assertFalse(main.optionsMenu.findItem(R.id.action_right_bar).isVisible());
        assertTrue(main.optionsMenu.findItem(R.id.action_facebook).isVisible());
        assertTrue(main.optionsMenu.findItem(R.id.action_twitter).isVisible());

        // The menu shares use the same texts as the Social page buttons.
        shadowOf(main).clickMenuItem(R.id.action_facebook);
        assertEquals(LISTENING, com.facebook.share.widget.ShareDialog.lastShared.contentDescription);
        assertEquals(APP_LINK, com.facebook.share.widget.ShareDialog.lastShared.contentUrl.toString());
        shadowOf(main).clickMenuItem(R.id.action_twitter);
        assertEquals("Listen2MyRadio\n" + LISTENING + "\n" + APP_LINK, started().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customTabRowsOpenTheWebPageForUrlAndForHtml() {
        // The side menu sits in the framework FragmentManager, not the support one that holds
        // mainFrameLayout.
        ListView menu = main.getFragmentManager().findFragmentById(R.id.sideMenuFrameLayout).getView().findViewById(R.id.listView);
        ListAdapter rows = menu.getAdapter();
        // The two custom tabs are the last two menu rows, URL first. With 10 rows, urlRow is 8 and
        // htmlRow is 9.
        int urlRow = rows.getCount() - 2, htmlRow = rows.getCount() - 1;
        View urlRowView = rows.getView(urlRow, null, menu);
        assertEquals(List.of("Our Website"), Host.texts(urlRowView));
        menu.performItemClick(urlRowView, urlRow, 0);
        assertEquals("http://www.appassets.example/page.html", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(host.screenTexts().contains("Our Website"));

        menu.performItemClick(rows.getView(htmlRow, null, menu), htmlRow, 0);
        // shownHtml recovers the page whichever load call the WebFragment used.
        assertEquals("<h1>Studio Hours</h1><p>Open 9-17</p>", shownHtml(webView()));
        // The title shown comes from the tab's heading.
        assertTrue(host.screenTexts().contains("Studio Hours"));
    }

    @Test
    public void customTabHtmlWithAColorAndAPercentShowsWhole() throws Exception {
        // '#' and '%' both break URL-encoded WebView data: '#' cuts the page short, as shownHtml
        // mirrors, and '%' starts an escape sequence.
        String html = "<h1 style=\"color:#FF0000\">Studio Hours</h1><p>100% live, 9-17</p>";
        // Starts from the setup the app saved, changes only custom_tab2's html_data, and serves it
        // as app-setup.json. The activity is then reopened so the new setup is fetched.
        JSONArray setup = new JSONArray(AppSetup.getPreference());
        setup.getJSONObject(0).getJSONObject("custom_tab2").put("html_data", html);
        host.backend.setDocument("app-setup.json", setup.toString());
        main = host.openMain();
        ListView menu = main.getFragmentManager().findFragmentById(R.id.sideMenuFrameLayout).getView().findViewById(R.id.listView);
        ListAdapter rows = menu.getAdapter();
        int htmlRow = rows.getCount() - 1;
        menu.performItemClick(rows.getView(htmlRow, null, menu), htmlRow, 0);
        // The page must come back whole, colour and percent included.
        assertEquals(html, shownHtml(webView()));
    }

    @Test
    public void webPageFromCommonCodeAndItsToastOnNeither() {
        // With a URL, the web page loads that URL.
        CommonCode.getInstance().openWebFragmentWith(main.getSupportFragmentManager(), "Blog", "http://www.appassets.example/blog.html");
        assertEquals("http://www.appassets.example/blog.html", shadowOf(webView()).getLastLoadedUrl());

        // With a null URL the page cannot show anything; after the host runs, the app shows a
        // toast instead.
        CommonCode.getInstance().openWebFragmentWith(main.getSupportFragmentManager(), "Blog", null);
        host.run(300);
        assertEquals("Something went wrong", Host.toast());
    }

    @Test
    public void settingsClearCacheVersionAndLanguage() throws Exception {
        // Settings opens from the options menu, and the fragment transaction needs the host to run
        // first.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        host.run(300);
        front(SettingsFragment.class);
        ListView list = (ListView) main.findViewById(R.id.settingsListView);
        ListAdapter rows = list.getAdapter();
        assertEquals(List.of("Clear cache"), Host.texts(rows.getView(1, null, list)));
        String[] languages = main.getResources().getStringArray(R.array.language_array);
        // The 16 language rows fill positions 3 to 18; row 20 holds the version and credit text.
        assertEquals(16, languages.length);
        for (int i = 0; i < 16; i++) {
            assertEquals(List.of(languages[i]), Host.texts(rows.getView(3 + i, null, list)));
        }
        assertEquals(0, Language.getLanguageIndex());
        // The image marks the selected language, and index 0 is row 3.
        assertEquals(View.VISIBLE, rows.getView(3, null, list).findViewById(R.id.languageImageView).getVisibility());
        assertEquals(List.of("Version 6.0", "Developed by Unicorn Radio Team"), Host.texts(rows.getView(20, null, list)));

        // The file is created under the cache directory so clearing the cache can be seen to
        // delete it.
        File cached = new File(main.getCacheDir(), "img/cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        assertFalse(cached.exists());
        assertEquals("Cache cleared", Host.toast());

        // Row 4 is language index 1, which is "es". Choosing it sets the default locale, finishes
        // this activity and starts SplashActivity.
        list.performItemClick(rows.getView(4, null, list), 4, 4);
        assertEquals(1, Language.getLanguageIndex());
        assertEquals("es", Language.getLanguageCode());
        assertEquals("es", Locale.getDefault().getLanguage());
        assertTrue(main.isFinishing());
        assertTrue(host.current() instanceof SplashActivity);
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T front(Class<T> type) {
        // Lets the host run first so a pending fragment transaction has committed. The assertion
        // message names the fragment actually found, and the cast below is checked by isInstance.
        host.run(300);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        assertTrue(String.valueOf(f), type.isInstance(f));
        return (T) f;
    }

    private WebView webView() {
        // Fails through front unless a WebFragment is in front.
        return (WebView) front(WebFragment.class).getView().findViewById(R.id.webView);
    }

    /**
     * The page a WebView shows: the content given to loadDataWithBaseURL as it is, or the content of the data URL
     * that loadData makes (base64, or else URL-encoded and ending at a '#').
     */
    private static String shownHtml(WebView webView) {
        // A page given with a base URL is returned as it was passed, with nothing to decode.
        ShadowWebView.LoadDataWithBaseURL withBase = shadowOf(webView).getLastLoadDataWithBaseURL();
        if (withBase != null) {
            return withBase.data;
        }
        ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        if ("base64".equals(data.encoding)) {
            return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        // Without a '#' the whole data is decoded. "a%20b#x" gives "a b".
        int hash = data.data.indexOf('#');
        return Uri.decode(hash < 0 ? data.data : data.data.substring(0, hash));
    }

    private static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** The activity intent the app started last (read before the host runs, which takes it). */
    private static Intent started() {
        // getNextStartedActivity removes the oldest intent not yet read, so each call consumes
        // one. The tests read right after each tap to get that tap's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A pull on the list, as the swipe gesture ends: the spinner shows and the listener runs. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) alone does not call the listener, so the private mListener field is
        // read by reflection. A renamed field makes getDeclaredField throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the tests' wait for !isRefreshing() only ends when
        // the app's refresh turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
