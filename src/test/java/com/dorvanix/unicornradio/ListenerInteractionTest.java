/*
 * Robolectric tests that drive the app's listener screens (chat sign-in, chat, polls, song request
 * and inbox) through the main activity's menu entries. Each test checks what the screens show and
 * which form fields the test backend recorded for each post. setUp clears static session and
 * database state, then opens the phone main screen through the Host helper, and tearDown ends it.
 * Tests advance the main looper with host.run or host.runUntil until the expected screen or text
 * appears. FailingRecorder is a MediaRecorder shadow whose prepare and stop can be made to throw
 * through two static flags, which setUp resets before every test.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.ContactFragment;
import com.dorvanix.unicornradio.fragments.InboxFragment;
import com.dorvanix.unicornradio.fragments.LoginFragment;
import com.dorvanix.unicornradio.fragments.PollQueastionFragment;
import com.dorvanix.unicornradio.fragments.PollResultsFragment;
import com.dorvanix.unicornradio.fragments.PollsFragment;
import com.dorvanix.unicornradio.fragments.SongRequestFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listener interaction (issue 9): chat sign-in (J13), chat (J14), polls (J15), song request (J16) and the inbox
 * (J18), each from its menu entry on the running app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerInteractionTest {

    /**
     * Created fresh in setUp for every test; it opens the activities, advances time, exposes the
     * backend's recorded posts and reads the current toast and dialog.
     */
    private Host host;
    /**
     * Null when the configuration is a tablet, so only phone-layout tests may use it; the tablet
     * test gets its screen from host.openTabletMain instead.
     */
    private PhoneMainActivity main;

    /**
     * The static resets run before new Host(), so the screens it opens do not see an earlier
     * test's Facebook token, token trackers or database helper.
     */
    @Before
    public void setUp() throws Exception {
        // Static state of earlier tests: the stand-in Facebook session and the database helper of an earlier app.
        setStatic(AccessToken.class, "currentAccessToken", null);
        ((List<?>) getStatic(AccessTokenTracker.class, "TRACKERS")).clear();
        setStatic(DatabaseHelper.class, "dInstance", null);
        host = new Host();
        // A tablet case opens its own main screen.
        main = Desing.isTabletDevice() ? null : host.openMain();
        // These flags are static and outlive a test, so one test's failure mode would leak into
        // the next without this reset; only tests configured with the FailingRecorder shadow read
        // them.
        FailingRecorder.failPrepare = false;
        FailingRecorder.failStop = false;
    }

    @After
    public void tearDown() {
        // Destroys the screens opened (the chat's refresh timer stops with its screen).
        host.end();
    }

    // ---- J13 chat sign-in ----

    @Test
    public void chatSignsInWithGoogleAndFacebookAndLogsOut() {
        // Chat opens straight onto the chat because the Google profile the backend posts below
        // (profile local-google-1, user 217) is already signed in; the GOOGLE_IS_LOGGED_IN
        // argument and the connected toast show that.
        main.openMenuEntry("Chat");
        Fragment chat = front(ChatFragment.class);
        assertTrue(chat.getArguments().getBoolean("GOOGLE_IS_LOGGED_IN"));
        assertEquals(text(R.string.message_user_is_connected), Host.toast());
        // assertLastPost takes name/value pairs; profile_type is 2 for this Google profile and 0
        // for the Facebook profile checked further down.
        assertLastPost("process_chat_user.php", "profile_id", "local-google-1", "profile_type", "2", "user_id", "217");
        // Signed in, Chat keeps the chat in front.
        main.openMenuEntry("Chat");
        // The 300 ms lets any transaction from the second tap run, so assertSame then proves the
        // same chat instance is still in front and was not replaced.
        host.run(300);
        assertSame(chat, frontFragment());

        // The right-top button shows the logout panel; "Log out" goes back to the sign-in screen.
        shadowOf(main).clickMenuItem(R.id.action_right_bar);
        host.run(500);
        View googleLogout = chat.getView().findViewById(R.id.googleLogoutButton);
        assertTrue(googleLogout.isShown());
        googleLogout.performClick();
        host.run(300);
        // The logout button opens a dialog, and tapping its cancel_button is the step after which
        // the sign-in screen is expected in front.
        Host.dialog().findViewById(R.id.cancel_button).performClick();
        Fragment login = front(LoginFragment.class);

        // A tap on the Facebook row needs no further input here; it reopens the chat with the
        // Facebook flag and posts the Facebook profile.
        login.getView().findViewById(R.id.facebookTableRow).performClick();
        chat = front(ChatFragment.class);
        assertTrue(chat.getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN"));
        assertLastPost("process_chat_user.php", "profile_id", "local-fb-1", "profile_type", "0", "name", "Local Listener");
        // The chat's Facebook button logs out, and losing the token leaves the chat.
        chat.getView().findViewById(R.id.facebookLoginButton).performClick();
        // assertSame requires the earlier LoginFragment instance itself to come back, not a new
        // one, and the token must be gone.
        assertSame(login, front(LoginFragment.class));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** Issue 25: on a tablet, Back from the chat of a signed-in listener stays on the sign-in screen. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBackFromTheChatStaysOnTheSignIn() {
        // main is not used in this test; the sw600dp qualifier gives the tablet layout, whose main
        // screen comes from host.openTabletMain.
        TabletMainActivity tablet = host.openTabletMain();
        // The menu adapter is private, so it is read by reflection and Chat is found by its item
        // text; onItemClick gets null parent and view, so only the position reaches the handler.
        android.widget.ListAdapter menu = ReflectionHelpers.getField(tablet, "menuAdapter");
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Chat".equals(menu.getItem(i))) {
                tablet.onItemClick(null, null, i, i);
            }
        }
        // Waits up to 10 s for a chat with a built view in the tablet's mainFrameLayout, then 1 s
        // more for its load to settle.
        assertTrue(host.runUntil(() -> tabletFront(tablet) instanceof ChatFragment && tabletFront(tablet).getView() != null, 10000));
        host.run(1000);
        // Signed in with Facebook as well, from an earlier session.
        AccessToken.setCurrentAccessToken(new AccessToken("local-fb-1"));

        tablet.onBackPressed();
        host.run(2000);
        // The front fragment's string is the failure message, so a failing run names what is in
        // front instead.
        assertTrue(String.valueOf(tabletFront(tablet)), tabletFront(tablet) instanceof LoginFragment);
        assertTrue(tabletFront(tablet).getView().findViewById(R.id.googleTableRow).isShown());
    }

    // ---- J14 chat ----

    @Test
    public void chatShowsLoadsOlderSendsAndRefreshes() throws Exception {
        // The first load shows the latest ten messages, oldest first: item 0 is the first of them
        // and item 9 the newest; startsWith on the time allows any seconds after 09:50.
        Fragment chat = openChat();
        ListView list = chat.getView().findViewById(R.id.chatListView);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        assertEquals(10, adapter.getCount());
        assertEquals("Can you play Rainbow Road?", adapter.getItem(0).getMessage());
        assertEquals("Dan", adapter.getItem(9).getName());
        assertEquals("Good night all", adapter.getItem(9).getMessage());
        assertEquals("01.05.24", adapter.getItem(9).getDate());
        assertTrue(adapter.getItem(9).getTime().startsWith("09:50"));

        // A swipe loads the older messages before them.
        ((SwipeRefreshLayout.OnRefreshListener) chat).onRefresh();
        host.runUntil(() -> adapter.getCount() == 12, 10000);
        assertEquals("Good morning everyone!", adapter.getItem(0).getMessage());

        EditText field = chat.getView().findViewById(R.id.chatEditText);
        field.setText("Hello studio");
        chat.getView().findViewById(R.id.chatSendbbutton).performClick();
        // It comes back in chat.json, at the end of the latest ten.
        assertTrue(host.runUntil(() -> shows(list, "Hello studio"), 10000));
        assertEquals("Hello studio", lastMessage(list));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("", field.getText().toString());
        assertLastPost("process_chat.php", "profile_id", "local-google-1", "profile_type", "2", "user_id", "217");

        // Another listener's message, a second later (date_time counts seconds): the timer sees last_chat_time.json
        // move and reloads.
        host.run(1100);
        postAsOtherListener("Hi from Eve");
        assertTrue(host.runUntil(() -> lastMessage(list).equals("Hi from Eve"), 12000));
    }

    /** A send answered while a pull's load runs leaves one refresh timer running, and a load that ends once the chat has closed none. */
    @Test
    public void chatKeepsOneRefreshTimerAndNoneOnceClosed() throws Exception {
        // Real sleeps without running the looper let both network answers arrive first, so their
        // callbacks are queued in order: the send's, then the pull's.
        Fragment chat = openChat();
        ((EditText) chat.getView().findViewById(R.id.chatEditText)).setText("Hello studio");
        chat.getView().findViewById(R.id.chatSendbbutton).performClick();
        Thread.sleep(1000);
        ((SwipeRefreshLayout.OnRefreshListener) chat).onRefresh();
        Thread.sleep(1000);
        // Both answers are in: the send's, then the pull's. Every timer the chat starts is seen.
        List<Timer> timers = new ArrayList<>();
        // For 4 s of wall time the loop runs one looper task at a time and samples chatTimer after
        // each, so a timer that is replaced right after being started is still recorded; when idle
        // it sleeps 2 ms instead of spinning.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(2);
            else looper.runOneTask();
            Timer timer = ReflectionHelpers.getField(chat, "chatTimer");
            if (timer != null && !timers.contains(timer)) timers.add(timer);
        }
        Timer current = ReflectionHelpers.getField(chat, "chatTimer");
        // More than one timer seen proves a restart happened; each earlier timer must be
        // cancelled, leaving the current one as the only live one.
        assertTrue(timers.size() > 1 && !stopped(current));
        for (Timer timer : timers) {
            assertTrue(timer == current || stopped(timer));
        }

        // A pull, and the listener leaves the chat before its load ends.
        ((SwipeRefreshLayout.OnRefreshListener) chat).onRefresh();
        main.openMenuEntry("Polls");
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(chat.isRemoving() || !chat.isAdded());
        host.run(2000);
        Timer left = ReflectionHelpers.getField(chat, "chatTimer");
        assertTrue(left == null || stopped(left));
    }

    /**
     * Each error case runs on the same open chat; the list's last message at the end shows that
     * none of the three sends added anything.
     */
    @Test
    public void chatSendErrors() {
        Fragment chat = openChat();
        ListView list = chat.getView().findViewById(R.id.chatListView);
        EditText field = chat.getView().findViewById(R.id.chatEditText);
        View send = chat.getView().findViewById(R.id.chatSendbbutton);

        // An empty message is not sent.
        field.setText("   ");
        // A field of only spaces counts as empty, so nothing reaches process_chat.php.
        send.performClick();
        host.run(500);
        assertTrue(host.backend.posts("process_chat.php").isEmpty());

        // A failed post only clears the field.
        host.backend.setHostDown("www.radiohost.example", true);
        field.setText("Anyone there?");
        send.performClick();
        assertTrue(host.runUntil(() -> field.getText().length() == 0, 12000));
        assertNull(Host.dialog());
        host.backend.setHostDown("www.radiohost.example", false);

        // A banned profile gets the BANNED dialog; its message never shows.
        Chat.saveUserInPreference("Banned Listener", "", "banned-1");
        field.setText("Let me in");
        send.performClick();
        assertTrue(host.runUntil(() -> Host.dialog() != null, 10000));
        assertTrue(Host.dialogTexts().contains(text(R.string.chat_error)));
        assertLastPost("process_chat.php", "profile_id", "banned-1");
        host.run(1500);
        assertEquals("Good night all", lastMessage(list));
    }

    /**
     * The test only checks that a reload still happens within the 12 s wait, so a decimal rate
     * must not stop the chat's refresh timer.
     */
    @Test
    public void aChatRateThatIsNotAWholeNumberFallsToFiveSeconds() throws Exception {
        // The station's chat_request_rate as a decimal, on the device's saved setup.
        JSONArray setup = new JSONArray(AppSetup.getPreference());
        // The first object of the saved setup array is changed and written back before the chat
        // opens, so the chat starts with the decimal rate.
        setup.getJSONObject(0).put("chat_request_rate", "2.5");
        AppSetup.saveInPrefrecenc(setup.toString());
        Fragment chat = openChat();
        ListView list = chat.getView().findViewById(R.id.chatListView);
        assertEquals("Good night all", lastMessage(list));
        host.run(1100);
        postAsOtherListener("Hi from Eve");
        assertTrue(host.runUntil(() -> lastMessage(list).equals("Hi from Eve"), 12000));
    }

    // ---- J15 polls ----

    @Test
    public void pollVoteIsCountedAndAVotedPollOpensItsResults() {
        // Poll row 0 is the poll with id 7, whose answers list has four rows.
        main.openMenuEntry("Polls");
        ListView polls = front(PollsFragment.class).getView().findViewById(R.id.refershListView);
        assertEquals("Which show do you like best?", polls.getAdapter().getItem(0));
        tap(polls, 0);
        ListView answers = front(PollQueastionFragment.class).getView().findViewById(R.id.pollQuestionListView);
        assertEquals(4, answers.getAdapter().getCount());
        // Answer row 1 is option 71, "Morning Show"; the tap alone casts the vote and opens the
        // results.
        tap(answers, 1);

        // 3 + 1 of 7 votes for "Morning Show".
        List<String> shown = results();
        assertTrue(shown.toString(), shown.containsAll(List.of("Which show do you like best?", "Morning Show", "57",
                "Evening Drive", "28", "Night Mix", "14", "7")));
        assertLastPost("process_poll.php", "poll_id", "7", "option_id", "71", "user_id", "217");

        // Back on the list, the voted poll opens its results without a new vote.
        main.onBackPressed();
        front(PollsFragment.class);
        tap(polls, 0);
        assertTrue(results().contains("57"));
        assertEquals(1, host.backend.posts("process_poll.php").size());
    }

    /**
     * The failed vote uses poll row 1 and answer row 2, so it cannot collide with the successful
     * vote of the test above.
     */
    @Test
    public void pollErrors() {
        // A vote that fails: a toast, the question stays and the poll stays unvoted.
        host.backend.setHostDown("www.radiohost.example", true);
        main.openMenuEntry("Polls");
        ListView polls = front(PollsFragment.class).getView().findViewById(R.id.refershListView);
        tap(polls, 1);
        tap(front(PollQueastionFragment.class).getView().findViewById(R.id.pollQuestionListView), 2);
        assertTrue(host.runUntil(() -> text(R.string.screens_poll_vote_failed).equals(Host.toast()), 12000));
        assertTrue(frontFragment() instanceof PollQueastionFragment);
        // After Back, the same poll opens its question again rather than its results, showing the
        // failed vote was not recorded as voted.
        main.onBackPressed();
        front(PollsFragment.class);
        tap(polls, 1);
        front(PollQueastionFragment.class);

        // No polls: the no_polls dialog.
        Polls.saveInPrefrecenc("[]");
        main.openMenuEntry("Radio_Player");
        host.run(300);
        main.openMenuEntry("Polls");
        front(PollsFragment.class);
        assertTrue(Host.dialogTexts().contains(String.format(text(R.string.no_polls), text(R.string.app_name))));
    }

    /** Issue 25: with no polls saved yet a pull loads them, and a loaded poll opens on a tap. */
    @Test
    public void pollsPullOnAFirstStartLoadsThemAndTheyOpen() {
        // With nothing saved the polls screen opens a dialog first; Host.dialog() must exist here,
        // and it is dismissed so the list can be pulled.
        Polls.saveInPrefrecenc(null);
        main.openMenuEntry("Polls");
        PollsFragment screen = (PollsFragment) front(PollsFragment.class);
        Host.dialog().dismiss();
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipeRefreshLatout);
        // The screen's refresh listener is private inside SwipeRefreshLayout, so it is read as
        // mListener and called after setRefreshing(true), as a real pull would leave the spinner.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        ListView polls = screen.getView().findViewById(R.id.refershListView);
        assertTrue(host.runUntil(() -> polls.getAdapter() != null && polls.getAdapter().getCount() > 0, 10000));
        assertEquals("Which show do you like best?", polls.getAdapter().getItem(0));
        tap(polls, 0);
        front(PollQueastionFragment.class);
    }

    // ---- J16 song request ----

    @Test
    public void songRequestIsStoredAndConfirmed() {
        // A valid request answers with the request_succes dialog, posts all four fields with user
        // 217 and empties the form.
        main.openMenuEntry("Song_Request");
        View form = front(SongRequestFragment.class).getView();
        fillSongRequest(form, "Ann Listener", "ann@example.com", "The Unicorns", "Rainbow Road");
        form.findViewById(R.id.sendRequestButton).performClick();
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(text(R.string.request_succes)), 10000));
        assertLastPost("process_song_request.php", "name", "Ann Listener", "email", "ann@example.com",
                "artist", "The Unicorns", "song", "Rainbow Road", "user_id", "217");
        assertEquals("", ((TextView) form.findViewById(R.id.fullNameEditText)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.songTitleEditText)).getText().toString());
    }

    @Test
    public void songRequestChecksFieldsAndReportsAFailedPost() {
        main.openMenuEntry("Song_Request");
        View form = front(SongRequestFragment.class).getView();
        View send = form.findViewById(R.id.sendRequestButton);
        // An empty artist fails with fillds_empty, and an email without @ fails with
        // error_email_invalid; neither case posts anything.
        fillSongRequest(form, "Ann Listener", "ann@example.com", "", "Rainbow Road");
        send.performClick();
        host.run(200);
        assertTrue(Host.dialogTexts().contains(text(R.string.fillds_empty)));
        fillSongRequest(form, "Ann Listener", "ann.example.com", "The Unicorns", "Rainbow Road");
        send.performClick();
        host.run(200);
        assertTrue(Host.dialogTexts().contains(text(R.string.error_email_invalid)));
        assertTrue(host.backend.posts("process_song_request.php").isEmpty());

        // With the host down the request_failed dialog appears and the typed title stays, so the
        // listener can send again.
        host.backend.setHostDown("www.radiohost.example", true);
        fillSongRequest(form, "Ann Listener", "ann@example.com", "The Unicorns", "Rainbow Road");
        send.performClick();
        assertTrue(host.runUntil(() -> Host.dialogTexts().contains(text(R.string.request_failed)), 12000));
        assertEquals("Rainbow Road", ((TextView) form.findViewById(R.id.songTitleEditText)).getText().toString());
    }

    // ---- J18 inbox ----

    @Test
    public void inboxSendsAMessageWithVoiceClipAndPhoto() throws Exception {
        // Recording, storage and camera permissions are granted up front, so Record starts
        // recording at once instead of asking for permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View inbox = openInbox();
        fillInbox(inbox, "Ann Listener", "ann@example.com", "Greetings to the studio");

        // A voice clip: record, stop. Robolectric's MediaRecorder writes no file, so the clip is put where it was told.
        View record = inbox.findViewById(R.id.recordStopButton);
        record.performClick();
        assertEquals(text(R.string.stop), ((TextView) inbox.findViewById(R.id.recordTextView)).getText().toString());
        host.run(1100);
        record.performClick();
        assertEquals(text(R.string.message_recorded), Host.toast());
        assertTrue(inbox.findViewById(R.id.playStopButton).isShown());
        // 2048 zero bytes are written under the name the recorder was given, which is why the post
        // below carries audio.size 2048.
        writeFile(new File(main.getFilesDir(), "audiorecordtest.mp3"), new byte[2048]);

        // A photo from the gallery.
        inbox.findViewById(R.id.addImageFrameLayout).performClick();
        host.run(200);
        // The image dialog's confirm_button is the choice that starts the gallery pick, checked as
        // ACTION_PICK.
        Host.dialog().findViewById(R.id.confirm_button).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(main.getCacheDir(), "photo.jpg");
        // A 64×48 JPEG is written and returned as the pick's result, and the inbox must copy it to
        // tempImage.jpg in the files directory.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TextView imageText = inbox.findViewById(R.id.imageTextView);
        assertTrue(host.runUntil(() -> imageText.getText().toString().equals(text(R.string.remove_image)), 10000));
        assertTrue(host.runUntil(() -> new File(main.getFilesDir(), "tempImage.jpg").length() > 0, 5000));

        inbox.findViewById(R.id.sendButton).performClick();
        assertTrue(host.runUntil(() -> text(R.string.message_sent).equals(Host.toast()), 12000));
        // After a sent message the contact screen is in front again; the post names the clip and
        // image files as audio and image_upload.
        front(ContactFragment.class);
        assertLastPost("process-inbox.php", "name", "Ann Listener", "listener_email", "ann@example.com",
                "message", "Greetings to the studio", "user_id", "217", "audio", "audiorecordtest.mp3", "audio.size", "2048",
                "image_upload", "tempImage.jpg");
    }

    /** Issue 15: without the permission a tap on Record asks for it; the answer, once granted, starts the recording. */
    @Test
    public void inboxRecordsOnceItsPermissionRequestIsGranted() {
        View inbox = openInbox();
        TextView label = inbox.findViewById(R.id.recordTextView);
        // Without the permission the tap requests RECORD_AUDIO and the label stays Record.
        inbox.findViewById(R.id.recordStopButton).performClick();
        assertEquals(text(R.string.record), label.getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // "Allow": Android grants the permissions and hands the answer to the activity, with the request's code.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A zero in every grant slot equals PackageManager.PERMISSION_GRANTED, so the answer
        // passed on reports every requested permission as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertEquals(text(R.string.stop), label.getText().toString());
    }

    /** Issue 25: a camera answer without a photo, or without an intent, attaches nothing. */
    @Test
    public void inboxCameraAnswerWithoutAPhotoAttachesNothing() {
        View inbox = openInbox();
        InboxFragment fragment = (InboxFragment) frontFragment();
        TextView imageText = inbox.findViewById(R.id.imageTextView);
        // An intent without data, and later a null intent, each get 2.5 s; neither may show the
        // image, switch the label to remove_image or write tempImage.jpg.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent());
        host.run(2500);
        assertEquals(text(R.string.add_image), imageText.getText().toString());
        assertFalse(inbox.findViewById(R.id.imageView).isShown());
        fragment.onActivityResult(2, Activity.RESULT_OK, null);
        host.run(2500);
        assertEquals(text(R.string.add_image), imageText.getText().toString());
        assertFalse(new File(main.getFilesDir(), "tempImage.jpg").exists());
    }

    /** Issue 25: a recorder that cannot be prepared records nothing, and Record stays offered. */
    @Test
    @Config(shadows = FailingRecorder.class)
    public void inboxRecorderThatCannotBePreparedRecordsNothing() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View inbox = openInbox();
        // The flag is set after the inbox opens, so only the recording attempt fails; prepare
        // throws and the label must stay Record.
        FailingRecorder.failPrepare = true;
        inbox.findViewById(R.id.recordStopButton).performClick();
        host.run(300);
        assertEquals(text(R.string.record), ((TextView) inbox.findViewById(R.id.recordTextView)).getText().toString());
    }

    /** Issue 29: Stop right after Record, before anything was captured, leaves Record offered again. */
    @Test
    @Config(shadows = FailingRecorder.class)
    public void inboxStopRightAfterRecordOffersRecordAgain() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View inbox = openInbox();
        View record = inbox.findViewById(R.id.recordStopButton);
        TextView label = inbox.findViewById(R.id.recordTextView);
        record.performClick();
        assertEquals(text(R.string.stop), label.getText().toString());
        // Only stop throws; the label returns to Record, Send stays enabled, and once the flag is
        // cleared the next tap starts a new recording.
        FailingRecorder.failStop = true;
        record.performClick();
        assertEquals(text(R.string.record), label.getText().toString());
        assertTrue(inbox.findViewById(R.id.sendButton).isEnabled());
        FailingRecorder.failStop = false;
        record.performClick();
        assertEquals(text(R.string.stop), label.getText().toString());
    }

    /** Issue 29: a clip whose player cannot be prepared plays on a later tap once it can. */
    @Test
    public void inboxClipThatFailedToPlayPlaysOnALaterTap() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View inbox = openInbox();
        View record = inbox.findViewById(R.id.recordStopButton);
        record.performClick();
        host.run(1100);
        record.performClick();
        assertEquals(text(R.string.message_recorded), Host.toast());

        // The clip cannot be opened at first; as on a device, stopping a player that never got ready throws.
        String clip = new File(main.getFilesDir(), "audiorecordtest.mp3").getPath();
        // addException makes setting this path as the data source throw IOException, and the
        // ASSERT behaviour makes a call in an invalid player state throw, so the first tap must
        // leave the label on Play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("corrupt"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        TextView play = inbox.findViewById(R.id.playStopButton);
        play.performClick();
        assertEquals(text(R.string.play), play.getText().toString());
        // resetStaticState clears the exception and the create listener, so the listener is set
        // again; MediaInfo gives a 600000 ms clip with a 10 ms preparation delay, so the next tap
        // plays and the one after stops.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        play.performClick();
        assertEquals(text(R.string.stop), play.getText().toString());
        play.performClick();
        assertEquals(text(R.string.play), play.getText().toString());
    }

    @Test
    public void inboxChecksItsFieldsAndReportsAFailedPost() {
        View inbox = openInbox();
        View send = inbox.findViewById(R.id.sendButton);
        // A blank name with a spaces-only email gives name_email_miss; a name with neither email
        // nor message gives no_inbox_input, and neither posts.
        fillInbox(inbox, "", " ", "Hello");
        send.performClick();
        assertEquals(text(R.string.name_email_miss), Host.toast());
        fillInbox(inbox, "Ann Listener", "", "");
        send.performClick();
        assertEquals(text(R.string.no_inbox_input), Host.toast());
        host.run(300);
        assertTrue(host.backend.posts("process-inbox.php").isEmpty());

        // An invalid email is only pointed out; the failed post is reported and the form stays.
        host.backend.setHostDown("www.inbox-host.example", true);
        fillInbox(inbox, "Ann Listener", "ann.example.com", "Hello");
        send.performClick();
        assertEquals(text(R.string.invalid_email), Host.toast());
        assertTrue(host.runUntil(() -> text(R.string.message_fail).equals(Host.toast()), 12000));
        assertTrue(frontFragment() instanceof InboxFragment);
    }

    // ---- helpers ----

    private Fragment openChat() {
        main.openMenuEntry("Chat");
        Fragment chat = front(ChatFragment.class);
        ListView list = chat.getView().findViewById(R.id.chatListView);
        assertTrue(host.runUntil(() -> list.getAdapter() != null, 10000));
        return chat;
    }

    /**
     * The inbox opens from the contact screen's recordTableRow, not from the menu.
     */
    private View openInbox() {
        main.openMenuEntry("Contact");
        front(ContactFragment.class).getView().findViewById(R.id.recordTableRow).performClick();
        return front(InboxFragment.class).getView();
    }

    private static Fragment tabletFront(TabletMainActivity tablet) {
        return tablet.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** The device's recorder, which may fail to prepare (then it cannot start) or to stop. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {

        static boolean failPrepare;
        static boolean failStop;

        @Implementation
        @Override
        protected void prepare() {
            // MediaRecorder.prepare declares IOException but the shadow's prepare does not, so
            // sneakyThrow lets the checked exception reach the app code unchanged.
            if (failPrepare) {
                FailingRecorder.<RuntimeException>sneakyThrow(new IOException("prepare failed"));
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            // With failPrepare still set, start also throws, so a caller that goes on after a
            // failed prepare cannot start recording either.
            if (failPrepare) {
                throw new IllegalStateException("start called in an invalid state");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            if (failStop) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }

        /**
         * The cast to E is erased at run time, so the throwable leaves unchanged while the
         * compiler sees only the unchecked RuntimeException type inferred at the call.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
            throw (E) e;
        }
    }

    /**
     * Null while no fragment sits in mainFrameLayout; callers check its class before using it.
     */
    private Fragment frontFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** Runs until a screen of this class is in front, and returns it. */
    private Fragment front(Class<? extends Fragment> cls) {
        // Waits up to 10 s for a fragment of that class with a built view, then 100 ms more so its
        // first queued tasks run; the failure message names the fragment actually in front.
        assertTrue("no " + cls.getSimpleName() + " in front: " + frontFragment(),
                host.runUntil(() -> cls.isInstance(frontFragment()) && frontFragment().getView() != null, 10000));
        host.run(100);
        return frontFragment();
    }

    private void tap(ListView list, int position) {
        // The row view is built fresh by the adapter and the position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private List<String> results() {
        View results = front(PollResultsFragment.class).getView();
        // The runUntil result is not asserted; Host.texts then gathers the texts in the results
        // view, which callers search with contains.
        host.runUntil(() -> ((ListView) results.findViewById(R.id.pollListView)).getAdapter() != null, 10000);
        host.run(300);
        return Host.texts(results);
    }

    private static boolean shows(ListView list, String message) {
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        // A null adapter counts as not showing the message, so a chat still loading is simply
        // waited on.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getMessage().equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static String lastMessage(ListView list) {
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        // An empty string stands for a chat with no adapter yet, so runUntil conditions on it stay
        // false instead of throwing.
        return adapter == null ? "" : adapter.getItem(adapter.getCount() - 1).getMessage();
    }

    /** The stand-in's last stored post to that path holds these fields (name, value, ...). */
    private void assertLastPost(String path, String... fields) {
        // Only the newest post to the path is checked; fields come in name/value pairs, and each
        // name is the assertion's message.
        List<Map<String, String>> posts = host.backend.posts(path);
        assertFalse("nothing posted to " + path, posts.isEmpty());
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], posts.get(posts.size() - 1).get(fields[i]));
        }
    }

    /** Another listener writes to the chat (a plain form post to the stand-in). */
    private static void postAsOtherListener(String message) throws Exception {
        // Only spaces are form-encoded (as +), so messages passed here must not contain characters
        // that need other escaping; the backend must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.radiohost.example/account/process_chat.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("name=Eve&profile_id=user-5&user_id=217&message=" + message.replace(' ', '+')).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static void fillSongRequest(View form, String name, String email, String artist, String title) {
        ((TextView) form.findViewById(R.id.fullNameEditText)).setText(name);
        ((TextView) form.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) form.findViewById(R.id.artistNameEditText)).setText(artist);
        ((TextView) form.findViewById(R.id.songTitleEditText)).setText(title);
    }

    private static void fillInbox(View form, String name, String email, String message) {
        ((TextView) form.findViewById(R.id.nameEditText)).setText(name);
        ((TextView) form.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) form.findViewById(R.id.messageEditText)).setText(message);
    }

    private static void writeFile(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A cancelled timer takes no more tasks. */
    private static boolean stopped(Timer timer) {
        // The delay of 600000 ms keeps the probe from running during a test, and it is cancelled
        // right after being scheduled.
        TimerTask probe = new TimerTask() {
            @Override
            public void run() {
            }
        };
        try {
            timer.schedule(probe, 600000);
            probe.cancel();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Reads a private static field; null is passed to get because a static field has no owner
     * object.
     */
    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a private static field through the same reflection, used in setUp to clear singleton
     * and session state.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
