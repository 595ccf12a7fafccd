/*
 * Drives the alarm screen, the radio player and the push-notification service under Robolectric,
 * and checks what they schedule, broadcast and post. Each test gets a fresh Host in setUp;
 * tearDown ends it and clears the in-memory alarm flag, which would otherwise carry into the next
 * test in the same process. The sleep and wake-up checks read the shadow AlarmManager's scheduled
 * alarms and fire them by hand. Radio progress is read back from the service's broadcasts through
 * radioState. The push checks build RemoteMessage data maps with message and inspect what the
 * shadow NotificationManager holds under id 0.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dorvanix.unicornradio.assets.AlarmReciever;
import com.dorvanix.unicornradio.assets.SleepReciever;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the sleep timer (J34), the wake-up alarm (J35) and push notifications (J37). */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {

    /**
     * Built anew before every test; main is set only by tests that open the main screen, and
     * openAlarm relies on it being set.
     */
    private Host host;
    private PhoneMainActivity main;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.end();
        // The app's "start playing" flag lives in memory, once per process.
        AppSetup.setIsAlarmOn(false);
    }

    // ---- J34 sleep timer ----

    @Test
    public void theSleepTimerStopsTheRadioWhenItFiresAndSwitchingItOffCancelsIt() {
        main = host.openMain();
        // A station of the mosaic opens the player; its play button starts the radio.
        main.findViewById(R.id.channelImageView1).performClick();
        // Gives the player screen opened by the mosaic tap time to come up before its play button
        // is looked up.
        host.run(500);
        main.findViewById(R.id.playImageButton).performClick();
        // 2 is the playing state; the test fails if the radio does not reach it within 10 seconds.
        assertTrue(host.runUntil(() -> radioState() == 2, 10000));

        AlarmClockActivity alarm = openAlarm();
        alarm.findViewById(R.id.sleepSwitch).performClick();
        // Lets the switch's change take effect before the save button's visibility is checked.
        host.run(300);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.sleepSaveButton).getVisibility());
        // One press must set exactly 1 minute, which is why the trigger below is expected at now +
        // 60000 ms.
        alarm.findViewById(R.id.incrementButton).performClick();
        // Read just before saving; the 1000 ms tolerance below covers the time the save itself
        // takes.
        long now = System.currentTimeMillis();
        alarm.findViewById(R.id.sleepSaveButton).performClick();
        assertTrue(Host.dialogTexts().containsAll(List.of("Sleep Timer", "Sleep timer set")));
        // The earliest scheduled alarm, which is the only one at this point.
        ShadowAlarmManager.ScheduledAlarm sleep = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, sleep.type);
        assertEquals(now + 60000, sleep.triggerAtTime, 1000);
        // The alarm's pending intent must target SleepReciever, the receiver that stops the radio
        // in the last step.
        assertEquals(SleepReciever.class.getName(), shadowOf(sleep.operation).getSavedIntent().getComponent().getClassName());

        // Switched off: the timer is canceled.
        alarm.findViewById(R.id.sleepSwitch).performClick();
        assertTrue(Host.dialogTexts().contains("The sleep timer was canceled."));
        // Canceling must remove the alarm from AlarmManager itself, not only hide the dialog.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        // Set again; when it fires the radio stops.
        alarm.findViewById(R.id.sleepSwitch).performClick();
        alarm.findViewById(R.id.sleepSaveButton).performClick();
        // Fired by hand instead of waiting a minute; 3 is the stopped state.
        shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
        assertTrue(host.runUntil(() -> radioState() == 3, 10000));
    }

    @Test
    public void theTimersRefuseZeroMinutesAndAPastTimeAndKeepTheMinutesInRange() {
        main = host.openMain();
        AlarmClockActivity alarm = openAlarm();
        alarm.findViewById(R.id.sleepSwitch).performClick();
        EditText minutes = (EditText) alarm.findViewById(R.id.minutesEditText);
        minutes.setText("200");
        // 200 is over the 120-minute cap, so the editor action clamps the field to 120 and toasts
        // the allowed range.
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter between 0 and 120 minutes.", ShadowToast.getTextOfLatestToast());
        assertEquals("120", minutes.getText().toString());
        // An empty field counts as 0 minutes, and 0 minutes set no timer.
        minutes.setText("");
        // An empty field is rewritten as "0"; saving with 0 then gets the same refusal as missing
        // input.
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0", minutes.getText().toString());
        alarm.findViewById(R.id.sleepSaveButton).performClick();
        assertTrue(Host.dialogTexts().contains("Please enter the number of minutes for the sleep timer."));

        alarm.findViewById(R.id.wakeupSwitch).performClick();
        // January 1 at 00:00 of the current year is never after now, so this is always a past
        // time.
        pick(alarm, Calendar.getInstance().get(Calendar.YEAR), 1, 1, 0, 0);
        alarm.findViewById(R.id.wakeupSaveButton).performClick();
        assertTrue(Host.dialogTexts().contains("Please choose a wake-up time in the future."));
        // Neither refusal may leave an alarm behind.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void anEmptyOrNonNumericSleepTimeShowsTheCantSleepDialog() {
        main = host.openMain();
        AlarmClockActivity alarm = openAlarm();
        alarm.findViewById(R.id.sleepSwitch).performClick();
        EditText minutes = (EditText) alarm.findViewById(R.id.minutesEditText);
        // Both inputs go through the same save; the dialog is dismissed each round so the next
        // check reads only its own dialog.
        for (String text : List.of("", "ten")) {
            minutes.setText(text);
            alarm.findViewById(R.id.sleepSaveButton).performClick();
            assertTrue(text, Host.dialogTexts().contains("Please enter the number of minutes for the sleep timer."));
            Host.dialog().dismiss();
        }
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    // ---- J35 wake-up alarm ----

    @Test
    public void theWakeUpAlarmStartsTheAppPlayingTheRadio() {
        main = host.openMain();
        AlarmClockActivity alarm = openAlarm();
        alarm.findViewById(R.id.wakeupSwitch).performClick();
        host.run(300);
        // Next year, so March 15 at 07:30 is in the future whatever day the test runs on.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The month picker is 1-based: 3 comes back as Calendar.MARCH, whose value is 2.
        pick(alarm, year, 3, 15, 7, 30);
        alarm.findViewById(R.id.wakeupSaveButton).performClick();
        assertTrue(Host.dialogTexts().containsAll(List.of("Alarm", "Alarm set")));
        ShadowAlarmManager.ScheduledAlarm wake = shadowOf(alarmManager()).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(wake.triggerAtTime);
        assertEquals(List.of(year, Calendar.MARCH, 15, 7, 30), List.of(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmReciever.class.getName(), shadowOf(wake.operation).getSavedIntent().getComponent().getClassName());

        // It fires: the splash starts the app, and the player plays at once.
        shadowOf(alarmManager()).fireAlarm(wake);
        // A PhoneMainActivity that is not main proves the fired alarm started the app anew.
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneMainActivity && host.current() != main, 20000));
        PhoneMainActivity woken = (PhoneMainActivity) host.current();
        assertTrue(host.runUntil(() -> radioState() == 2, 10000));
        // The pause button shows only while the player is playing.
        assertEquals(View.VISIBLE, woken.findViewById(R.id.pauseImageButton).getVisibility());
    }

    // ---- J37 push notifications ----

    @Test
    public void aPushPostsTheNotificationThatOpensTheSplashOrTheRunningApp() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Title and body without imageUrl give the plain notification.
        service.onMessageReceived(message("title", "New show", "body", "Tonight at eight."));
        Notification plain = notifications.getNotification(0);
        assertEquals("New show", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight at eight.", plain.extras.getString(Notification.EXTRA_TEXT));
        // With no running task faked yet, the tap opens the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the app running, an image push opens the main screen.
        main = host.openMain();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashActivity.class);
        // A task whose base activity is the splash is what makes the service treat the app as
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        service.onMessageReceived(message("title", "Photos", "imageUrl", "http://www.appassets.example/images/cover.png"));
        Notification image = notifications.getNotification(0);
        // An imageUrl switches the notification to the custom image layout as its content view.
        assertEquals(R.layout.image_push_notification_layout, image.contentView.getLayoutId());
        assertEquals(PhoneMainActivity.class.getName(), shadowOf(image.contentIntent).getSavedIntent().getComponent().getClassName());
        // Gives work queued by the image push time to run before the next step.
        host.run(1000);

        // An empty image address posts nothing.
        manager.cancelAll();
        service.onMessageReceived(message("title", "Nothing", "imageUrl", ""));
        assertNull(notifications.getNotification(0));
    }

    // ---- helpers ----

    private AlarmClockActivity openAlarm() {
        // Opens the alarm screen from main's menu; main must already be open.
        main.openMenuEntry("Alarm");
        host.run(300);
        Activity alarm = host.current();
        assertTrue(alarm instanceof AlarmClockActivity);
        return (AlarmClockActivity) alarm;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Sets the wake-up pickers as a user's scrolling does. */
    private static void pick(Activity alarm, int year, int month, int day, int hour, int minute) {
        ((NumberPicker) alarm.findViewById(R.id.wakeYearPicker)).setValue(year);
        ((NumberPicker) alarm.findViewById(R.id.wakeMonthePicker)).setValue(month);
        ((NumberPicker) alarm.findViewById(R.id.wakeDayPicker)).setValue(day);
        ((NumberPicker) alarm.findViewById(R.id.wakeHourPicker)).setValue(hour);
        ((NumberPicker) alarm.findViewById(R.id.wakeMinutePicker)).setValue(minute);
    }

    /** The radio service's last state broadcast: 1 buffering, 2 playing, 3 stopped, 4 error. */
    private static int radioState() {
        // 0 is returned when the service has not broadcast a buffer state yet.
        int state = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Every broadcast is scanned in order and the last BROADCAST_BUFFER value wins, so the
            // result is the latest state.
            if (RadioService.BROADCAST_BUFFER.equals(sent.getAction())) state = sent.getIntExtra("buffering", 0);
        }
        return state;
    }

    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments pair up as key then value, so their count must be even; a repeated key keeps
        // its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }
}
