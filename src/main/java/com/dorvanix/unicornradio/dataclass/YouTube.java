/*
 * Keeps the YouTube list JSON under YouTubeKey, in a private preferences file named after this
 * class, and parses it into a JSONArray when needed. Saving commits synchronously and replaces the
 * earlier string.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class YouTube {

    public static final String YouTubeKey = "YouTubeKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences youTubePref = AppController.getInstance().getSharedPreferences(
                YouTube.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = youTubePref.edit();
        editor.putString(YouTubeKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences youTubePref = AppController.getInstance().getSharedPreferences(
                YouTube.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null until the first save.
        return youTubePref.getString(YouTubeKey, null);
    }

    /**
     * Gives null for null input, malformed text or non-array JSON, so callers test the result
     * before use.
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
