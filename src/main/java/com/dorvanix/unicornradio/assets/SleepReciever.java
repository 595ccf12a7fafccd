/*
 * Handles the sleep-timer broadcast in two steps: it halts playback in both radio services, then
 * resets the timer state so the sleep switch reads off. RadioService is sent its SERVICE_STOP
 * action, while NewRadioService is stopped directly.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.AlarmClockActivity;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Alarm;

/**
 * Sleep timer set in AlarmClockActivity: stops the radio and clears the saved sleep time.
 */
public class SleepReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent through startService so that the running service receives the stop action as a
        // command.
        Intent stopIntent = new Intent(context, RadioService.class);
        stopIntent.setAction(RadioService.SERVICE_STOP);
        context.startService(stopIntent);
        context.stopService(new Intent(context, NewRadioService.class));

        // Zero time and a false switch are written to the preferences file named after
        // AlarmClockActivity, and commit writes them before the receiver returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("sleepLong", 0);
        editor.putBoolean("sleepSwitch", false);
        editor.commit();
        Alarm.setAlarmOn(Alarm.SleepKey, false);
    }
}
