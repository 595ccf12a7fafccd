/*
 * Persists on/off flags under caller-chosen keys in a private preferences file named after the
 * class; setAlarmOn writes synchronously and isAlarmOn reads back, giving false for any key never
 * set.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Alarm {
	public final static String AlarmKey = "AlarmKey";
	public final static String SleepKey = "AlarmKey";

	public static void setAlarmOn(String key, boolean iSon) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Alarm.class.getSimpleName(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean(key, iSon);
		prefsEditor.commit();
	}

	public static boolean isAlarmOn(String key) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Alarm.class.getSimpleName(),
						Context.MODE_PRIVATE);

		return preferences.getBoolean(key, false);
	}
}
