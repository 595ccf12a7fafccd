package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.AlarmClockActivity;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.AppSetup;

/**
 * Wake-up alarm set in AlarmClockActivity. It clears the saved wake-up, turns the app's alarm
 * flag on and starts the app from the splash screen; with the flag on the splash skips its ad and
 * the radio player starts playing by itself (RadioPlayerFragment.playAlarmRadio).
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This prefs file is named after AlarmClockActivity, so these keys are the ones stored
        // under that screen's name.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("wakeupLong", 0);
        editor.putBoolean("wakeupSwitch", false);
        // commit writes synchronously, so the cleared wake-up is stored before the app is started.
        editor.commit();
        Alarm.setAlarmOn(Alarm.AlarmKey, false);

        // The flag is set before the splash is launched so that the splash sees it.
        AppSetup.setIsAlarmOn(true);

        Intent splashIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TASK drops
        // any running task so the app starts fresh at the splash.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(splashIntent);
    }
}
