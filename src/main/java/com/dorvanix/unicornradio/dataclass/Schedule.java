package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The week's schedule: an object keyed by English weekday name ("Sunday" ... "Saturday"), each an
 * array indexed like the stations of {channel_name, channel_schedule:[{title, desc, start_time,
 * end_time, sch_image, sch_thumb_150}]}.
 */
public class Schedule {

    public static final String ScheduleKey = "ScheduleKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences schedulePref = AppController.getInstance().getSharedPreferences(
                Schedule.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = schedulePref.edit();
        editor.putString(ScheduleKey, string);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences schedulePref = AppController.getInstance().getSharedPreferences(
                Schedule.class.getSimpleName(), Context.MODE_PRIVATE);
        // null when nothing has been saved yet.
        return schedulePref.getString(ScheduleKey, null);
    }

    /**
     * The channels of that day; null when the day has nothing or the JSON is unreadable.
     */
    public static JSONArray getJsonObject(String Json, String day) {
        // Null Json throws NullPointerException and text that is not an object throws
        // JSONException. Both are caught, logged and give null.
        try {
            // optJSONArray gives null for a missing day or a non-array value. An empty array is
            // treated the same as a missing day.
            JSONArray channels = new JSONObject(Json).optJSONArray(day);
            if (channels != null && channels.length() > 0)
                return channels;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
