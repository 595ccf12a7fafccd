/*
 * Caches the SoundCloud list JSON under SoundCloudKey, in a private preferences file named after
 * this class, and parses it back into a JSONArray. Every save overwrites the previous string and
 * commits synchronously.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class SoundCloud {

    public static final String SoundCloudKey = "SoundCloudKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences soundCloudPref = AppController.getInstance().getSharedPreferences(
                SoundCloud.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = soundCloudPref.edit();
        editor.putString(SoundCloudKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences soundCloudPref = AppController.getInstance().getSharedPreferences(
                SoundCloud.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null before anything has been saved.
        return soundCloudPref.getString(SoundCloudKey, null);
    }

    /**
     * A null string, malformed JSON or a top-level object instead of an array is caught and
     * printed, and the method returns null. Callers must check for null before iterating.
     */
    public static JSONArray getJsonObject(String Json) {
        try {
            return new JSONArray(Json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
