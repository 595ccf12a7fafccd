/*
 * Splash screen that, on each launch, clears one preferences file, downloads the station's
 * configuration documents in the background and then opens the next screen. SplashAsyncTask checks
 * connectivity, fetches each JSON document in turn and hands it to a data class that stores it. It
 * then registers for push messages, settles the language and returns a NetworkResponse.
 * onPostExecute turns a failure into a toast plus a message tagged on the video view, and turns a
 * success into either the interstitial ad path or, for the "98" username resource, an immediate
 * move on. That same resource value makes initSplashVideo play an intro video whose completion
 * handler reads the tag and the isLoaded flag; startNewActivity picks the login, tablet or phone
 * screen and finishes the splash.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.ui.NetworkImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvanix.unicornradio.ads.InterstitialAdView;
import com.dorvanix.unicornradio.assets.AlertDialogManager;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.ConnectionDetector;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.dataclass.Social;
import com.dorvanix.unicornradio.dataclass.SoundCloud;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.test.Dev;
import com.sbstrm.appirater.Appirater;
import com.startapp.android.publish.StartAppAd;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own intro video, so playback errors and the end of the clip both come back to
 * this activity.
 */
public class SplashActivity extends Activity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "GCMDemo";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView splashTextView;
    private NetworkImageView splashImageView;
    private String regid;
    private InterstitialAdView interstitialAdView;
    /**
     * Built in the field initializer with this activity; onResume and onPause forward the
     * lifecycle to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Set when the background load has succeeded, so the end of the intro video knows whether the
     * next screen may open.
     */
    private boolean isLoaded;
    /**
     * Outcome of the background load. Only NetworkConnected leads on to the next screen;
     * onPostExecute maps every other value to a message for the user.
     */
    public enum NetworkResponse {
        NetworkConnected, ServerDown, ProviderDown, NetworkDisconnected, AccountSuspend
    }


    /**
     * Returning false marks the playback error as not handled here, leaving the player's default
     * error handling in effect.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The tag stays null unless onPostExecute recorded a failure message, so a video that
        // finishes after a failed load leaves the user on the splash screen with the error instead
        // of moving on. A video that finishes while the load still runs leaves the move to the
        // load's end.
        if (videoView.getTag() == null && isLoaded)
            startNewActivity();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("", "fgh");
        // The same tablet check later picks the splash image key and the main activity, so
        // orientation and layout choice stay consistent.
        if (Desing.isTabletDevice()) {

            // on tablet devices only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // on mobile devices only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Views are looked up before the task starts because execute() runs onPreExecute
        // synchronously on this thread, and that method already uses splashImageView.
        setContentView(R.layout.splash_layout);
        splashImageView = (NetworkImageView) findViewById(R.id.splashImageView);
        splashTextView = (TextView) findViewById(R.id.splashTextView);
        progressBar = (ProgressBar) findViewById(R.id.refreshProgressBar);
        videoView = (VideoView) findViewById(R.id.splashVideoView);
        interstitialAdView = (InterstitialAdView) findViewById(R.id.interstitialAdView);


        // delete like status in shared prefrences
        SharedPreferences pref = getSharedPreferences(
                RadioPlayerFragment.class.getSimpleName(), MODE_PRIVATE);
        // commit() writes synchronously, so the preferences file named after RadioPlayerFragment's
        // simple name is empty by the time this returns, before the load starts.
        Editor editor = pref.edit();
        editor.clear().commit();


        // In developer mode the load task never starts, so isLoaded stays false and neither
        // onPostExecute nor onCompletion opens the main screens.
        if (Dev.isDeveloperMode) {
            Dev.openTestActivity(this);
        } else {
            // Load the app data from the server
            new SplashAsyncTask().execute();
        }


        // Records this launch for the rating prompt; the callbacks are empty, so the user's answer
        // has no effect on navigation here.
        Appirater.appLaunched(this, new Appirater.RatingButtonListener() {
            @Override
            public void onRate() {

            }

            @Override
            public void onLater() {

            }

            @Override
            public void onDeclined() {

            }
        });
        // Runs after execute(), so for the "98" resource it hides the cached splash image that
        // onPreExecute may just have shown; onProgressUpdate can make the image visible again
        // later.
        initSplashVideo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    /**
     * Acts only when the username resource is "98": it swaps the splash image for the bundled raw
     * intro clip, addressed through an android.resource URI built from the package name and
     * resource id.
     */
    public void initSplashVideo() {
        if (getString(R.string.username).equals("98")) {
            splashImageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/"
                    + R.raw.intro);
            videoView.setVideoURI(video);
            videoView.start();
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
        }
    }

    /**
     * Reads the app-setup JSON that doInBackground stored and decides whether an interstitial sits
     * between the splash and the next screen. An ad is requested only when "ad_android" is "Show"
     * and the alarm flag is off, and then navigation waits for an ad callback; otherwise the next
     * screen opens at once. Example: ad_android "Show", auto_play "Show", alarm off gives flag
     * set, then ad requested.
     */
    public void createInterstitalAd() {
        JSONObject appsetupmenu = AppSetup.getJsonObject(AppSetup.getPreference());
        try {
            // A missing key makes getString throw, which jumps straight to the catch below.
            if (appsetupmenu != null && appsetupmenu.getString("ad_android").equals("Show") && AppSetup.isAlarmOn() == false) {
                if (appsetupmenu.getString("auto_play").equals("Show")) {
                    // Both branches turn the alarm flag on when "auto_play" is "Show"; here it
                    // happens before the ad request, so the flag is already set when a callback
                    // opens the next screen.
                    AppSetup.setIsAlarmOn(true);
                }
                interstitialAdView
                        .setInterstitalListener(new InterstitialAdView.InterstitialListener() {
                            // Loading alone does not navigate; only the fail, close or click
                            // callbacks do.
                            @Override
                            public void onInterstitialLoad() {
                            }

                            // A failed ad must still move on, or the user would remain on the
                            // splash screen.
                            @Override
                            public void onInterstitialFail() {
                                startNewActivity();
                            }

                            @Override
                            public void onInterstitialClose() {
                                startNewActivity();
                            }

                            @Override
                            public void onInterstitialClicked() {
                                startNewActivity();
                            }

                        });
                // The ad unit id comes from the same setup JSON.
                interstitialAdView.requestAd(appsetupmenu.getString("admob_interstial_android"));
            } else {
                if (appsetupmenu != null && appsetupmenu.getString("auto_play").equals("Show")) {
                    AppSetup.setIsAlarmOn(true);
                }
                startNewActivity();

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Destination depends on the username resource and device type: "137" opens LoginActivity;
     * otherwise tablets get TabletMainActivity and phones get PhoneMainActivity. Every destination
     * receives position 0.
     */
    public void startNewActivity() {
        Intent intent;

        if (getString(R.string.username).equals("137")) {
            intent = new Intent(this, LoginActivity.class);
        } else {

            if (Desing.isTabletDevice())
                intent = new Intent(this, TabletMainActivity.class);
            else
                intent = new Intent(this, PhoneMainActivity.class);
        }

        intent.putExtra("position", 0);
        startActivity(intent);
        // Must follow startActivity so that it replaces the default animation of this transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }


    /**
     * Posts the device token and details to the statistics endpoint
     */
    private void postStatistics(final String refreshedToken) {

        final String model;
        final String brand;
        final String deviceDetails;
        final String deviceLanguage;
        final String country;
        model = Build.MODEL;
        brand = Build.BRAND;
        // Example: brand "acme" and model "X1" give "ACME X1".
        deviceDetails = brand.toUpperCase() + " " + model;
        // Language is read from the application's configuration and country from this activity's.
        deviceLanguage = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        country = this.getResources().getConfiguration().locale.getCountry();

        String lang = "";
        // Java reports Hebrew with the legacy code "iw", which is sent as "he"; "vi" is sent as
        // "nv"; any other code passes through unchanged.
        if (deviceLanguage.equals("iw")) {
            lang = "he";
        } else if (deviceLanguage.equals("vi")) {
            lang = "nv";
        } else {
            lang = deviceLanguage;
        }

        // Formatting "www" into the pattern yields the www host of the backend.
        final String urlString = String.format("https://%s.appbackend.example/account/process_statistics.php", "www");

        final Map<String, String> params = new HashMap<>();
        params.put("device_id", refreshedToken);
        params.put("device_type", deviceDetails);
        params.put("country", country);
        params.put("language", lang);
        params.put("user_id", this.getString(R.string.username));
        // Volley sends the map returned by getParams as the POST form body; both listeners only
        // log, so a failed post does not affect the splash flow.
        StringRequest strReq = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("DevicePost", response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DevicePost", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;

            }
        };
        // Queued on the shared Volley queue and sent asynchronously, so doInBackground does not
        // wait for the reply.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Chooses the app language. With nothing stored (index -1 and empty code) it maps the device
     * language to a fixed index and stores both without applying a locale; otherwise it applies
     * the stored code as the default locale and to the application's resources.
     */
    private void setBaseLanguage() {
        String deviceLanguage = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        String langCode = Language.getLanguageCode();
        int langIndex = Language.getLanguageIndex();

        // Example: device "fr" stores index 3 and code "fr". Device "ja" matches no branch, so the
        // index stays -1 but code "ja" is stored, and from the next launch the else branch applies
        // "ja".
        if (langIndex == -1 && langCode.isEmpty()) {
            if (deviceLanguage.equals("en")) {
                langIndex = 0;
            }
            if (deviceLanguage.equals("es")) {
                langIndex = 1;
            }
            if (deviceLanguage.equals("pt")) {
                langIndex = 2;
            }
            if (deviceLanguage.equals("fr")) {
                langIndex = 3;
            }
            if (deviceLanguage.equals("de")) {
                langIndex = 4;
            }
            if (deviceLanguage.equals("el")) {
                langIndex = 5;
            }
            if (deviceLanguage.equals("it")) {
                langIndex = 6;
            }
            if (deviceLanguage.equals("ru")) {
                langIndex = 7;
            }
            if (deviceLanguage.equals("nl")) {
                langIndex = 8;
            }
            if (deviceLanguage.equals("ar")) {
                langIndex = 9;
            }
            if (deviceLanguage.equals("iw")) {
                langIndex = 10;
            }
            if (deviceLanguage.equals("tr")) {
                langIndex = 11;
            }
            if (deviceLanguage.equals("zh")) {
                langIndex = 12;
            }
            if (deviceLanguage.equals("fa")) {
                langIndex = 13;
            }
            if (deviceLanguage.equals("mi")) {
                langIndex = 14;
            }
            if (deviceLanguage.equals("ko")) {
                langIndex = 15;
            }
            langCode = deviceLanguage;
            Language.setLanguageCode(langCode);
            Language.setLanguageIndex(langIndex);
        } else {
            // The new Configuration carries only the locale and is passed with null display
            // metrics.
            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config,
                    null);
        }
    }

    /**
     * Progress values are splash image URLs; the result is the NetworkResponse that onPostExecute
     * acts on.
     */
    private  class SplashAsyncTask extends AsyncTask<Void, String, NetworkResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the splash image from the design JSON stored by an earlier launch before
                // anything is downloaded; when getPreference returns null the image is left as
                // laid out, and any lookup failure is only printed.
                String preference = Desing.getPreference();
                if (preference != null) {
                    String splashImage;
                    if (Desing.isTabletDevice()) {
                        splashImage = Desing.getJsonObject(preference)
                                .getString("ipad_splash_screen");
                    } else {
                        splashImage = Desing.getJsonObject(preference)
                                .getString("splash_screen");
                    }
                    splashImageView.setImageUrl(splashImage,
                            AppController.getInstance().getImageLoader());
                    splashImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // on getting progress
            if (values != null && values.length > 0
                    && values[0] instanceof String && !values[0].isEmpty()) {
                splashImageView.setImageUrl(values[0],
                        AppController.getInstance().getImageLoader());
                splashImageView.setVisibility(View.VISIBLE);
                splashTextView.setText("Done");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            String json;
            JSONObject jsonObject;
            // Checks run from the device outward: no network gives NetworkDisconnected, failing to
            // reach Google's site gives ProviderDown, and a reachable public site with an
            // unreachable backend gives ServerDown.
            if (!ConnectionDetector
                    .isConnectingToInternet(getApplicationContext())) {
                return NetworkResponse.NetworkDisconnected;
            } else if (!ServerUtilities.cheackUrlExist("http://www.google.com")) {
                return NetworkResponse.ProviderDown;
            } else if (!ServerUtilities
                    .cheackUrlExist("https://www.appbackend.example")) {
                return NetworkResponse.ServerDown;
            } else {
                // Every fetch follows one pattern: a null body returns ServerDown, so later
                // documents are not fetched, while those saved earlier stay stored. The "time"
                // parameter makes each URL unique so a cached copy is not reused; with username
                // "98" the path is users.assets/98/json/v6.0/design.json.
                json = ServerUtilities
                        .getJsonParsing(String
                                .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/design.json",
                                        "www",
                                        getString(R.string.username), "v6.0")
                                + "?time=" + System.currentTimeMillis());
                if (json == null) {
                    return NetworkResponse.ServerDown;
                }
            }
            // Saved before parsing, so a body that fails to parse is still stored and read by
            // onPreExecute on the next launch.
            Desing.saveInPrefrecenc(json);
            try {
                jsonObject = new JSONObject(json);
                // Picks the same key that onPreExecute reads for this device type.
                if (Desing.isTabletDevice()) {
                    publishProgress(jsonObject.getString("ipad_splash_screen"));
                } else {
                    publishProgress(jsonObject.getString("splash_screen"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/app-setup.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                AppSetup.saveInPrefrecenc(json);
            }

            try {
                // app-setup.json is an array whose first object holds the account data; it was
                // stored above before this check, so a suspended account still has it saved.
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonAppSetup = jsonArray.getJSONObject(0);
                String packge = jsonAppSetup.getString("user_package")
                        .toLowerCase();

                // Compared after lowercasing, so "Free" or "FREE" also suspends. A parse failure
                // skips both the check and saveMenuInPreferences, and the load continues.
                if (packge
                        .equals("free")) {
                    return NetworkResponse.AccountSuspend;
                } else {
                    // saves menu from parsed json
                    AppSetup.saveMenuInPreferences(jsonAppSetup);
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            // handle serverview process
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/serverview.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Channel.saveInPrefrecenc(json);
            }

            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/contact.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Contact.saveInPrefrecenc(json);
            }

            // Links
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/links.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Links.saveInPrefrecenc(json);
            }

            // News -> for php
            final Calendar mCalendar = new GregorianCalendar();
            final TimeZone mTimeZone = mCalendar.getTimeZone();
            long offset = mTimeZone.getOffset(new Date().getTime());
            // Whole-hour GMT offset of the default time zone at this moment, daylight saving
            // included: +5:30 is 19,800,000 ms, which TimeUnit truncates to 5, and -3:00 gives -3.
            offset = TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);

            // The PHP endpoints take their format arguments in the other order, version before
            // username, for example users.assets/v6.0/98/json/news.php, and receive the hour
            // offset instead of a time stamp.
            json = ServerUtilities.getJsonParsing(String.format(
                    "https://%s.appbackend.example/account/users.assets/%s/%s/json/news.php",
                    "www", "v6.0",
                    getString(R.string.username))
                    + "?gmt=" + offset);
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                News.saveInPrefrecenc(json);
            }

            // Playlist
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/podcast.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Playlist.saveInPreference(json);
            }
            // Polls
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/polls.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Polls.saveInPrefrecenc(json);
            }

            // Schedule -> php
            json = ServerUtilities.getJsonParsing(String.format(
                    "https://%s.appbackend.example/account/users.assets/%s/%s/json/schedule.php",
                    "www", "v6.0",
                    getString(R.string.username))
                    + "?gmt=" + offset);
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Schedule.saveInPrefrecenc(json);
            }
            // Social
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/social.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Social.saveInPrefrecenc(json);
            }
            // YouTube
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/youtube.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                YouTube.saveInPrefrecenc(json);
            }

            // About
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/about.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                About.saveInPrefrecenc(json);
            }
            // SoundCloud
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/soundcloud.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                SoundCloud.saveInPrefrecenc(json);
            }
            // Gallery
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/gallery.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Gallery.saveInPrefrecenc(json);
            }
            // Artist
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/artist-thumbnail.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            if (json == null) {
                return NetworkResponse.ServerDown;
            } else {
                Artist.saveInPrefrecenc(json);
            }
            // RSS feed
            json = ServerUtilities
                    .getJsonParsing(String
                            .format("https://%s.appbackend.example/account/users.assets/%s/json/%s/rss.json",
                                    "www",
                                    getString(R.string.username), "v6.0")
                            + "?time=" + System.currentTimeMillis());
            // RSS is the one optional document: a null body is skipped instead of ending the load.
            if (json != null) {
                RSS.saveInPrefrecenc(json);
            }

            // Events and the podcast playlist come through getJsonWithAPI and are stored through
            // new instances rather than static calls.
            json = ServerUtilities.getJsonWithAPI("events", SplashActivity.this);
            if (json == null) {
                return NetworkResponse.ServerDown;
            }
            Events events = new Events();
            events.saveInPreference(json);

            json = ServerUtilities.getJsonWithAPI("playlist", SplashActivity.this);
            if (json == null) {
                return NetworkResponse.ServerDown;
            }
            PlaylistModel playlistModel = new PlaylistModel();
            playlistModel.saveInPreference(json);
            try {

                // Push setup runs only when Google Play services report SUCCESS; any exception
                // here is printed and does not fail the load.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this) == ConnectionResult.SUCCESS) {
                    final String appName = SplashActivity.this.getPackageName();
                    // Example: package com.dorvanix.unicornradio gives the topic
                    // /topics/com.dorvanix.unicornradio_android.
                    String topic = String.format("/topics/%s_android", appName);

                    // getToken() can return null before a token exists; the value is posted as it
                    // is.
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    postStatistics(refreshedToken);
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // set default language
            setBaseLanguage();
            //set base player

            Channel.setCurrentStation(0);
            // Reached only after every required document was stored and the language and the
            // current station (0) were set.
            return NetworkResponse.NetworkConnected;
        }

        @Override
        protected void onPostExecute(NetworkResponse result) {
            super.onPostExecute(result);
            // Runs on the UI thread. On failure the message is toasted and stored as the video
            // view's tag; AccountSuspend also shows an alert dialog with a fixed text.
            if (result != NetworkResponse.NetworkConnected) {
                String message = "";
                switch (result) {
                    case NetworkDisconnected:
                        message = getString(R.string.internet_connection);
                        break;
                    case ServerDown:
                        message = getString(R.string.server_down);
                        break;
                    case ProviderDown:
                        message = getString(R.string.internet_provider);
                        break;
                    case AccountSuspend:
                        message = "App is suspended. please contact radio admin";
                        AlertDialogManager alertDialogManager = new AlertDialogManager();
                        alertDialogManager.showAlertDialog(SplashActivity.this,
                                getString(R.string.app_name), message, true);
                        break;
                }
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
                // Any non-null tag stops onCompletion from opening the next screen, so the user
                // stays on the splash with the error.
                videoView.setTag(message);
            } else if (result == NetworkResponse.NetworkConnected) {
                // Non-"98" apps go through createInterstitalAd, which may show an ad first. For
                // "98", isLoaded is set and the next screen opens now, without waiting for the
                // intro video to finish.
                if (!getString(R.string.username).equals("98")) {
                    createInterstitalAd();
                } else {
                    isLoaded = true;
                    startNewActivity();
                }

            }
        }
    }

}
