/*
 * Keeps the RSS feed JSON under RSSKey, in a private preferences file named after this class, and
 * reads it back as a JSONArray. Saving commits synchronously and replaces the earlier string.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class RSS {

    public static final String RSSKey = "RSSKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences rssPref = AppController.getInstance().getSharedPreferences(
                RSS.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rssPref.edit();
        editor.putString(RSSKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences rssPref = AppController.getInstance().getSharedPreferences(
                RSS.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null before the first save.
        return rssPref.getString(RSSKey, null);
    }

    /**
     * Returns null for null input, malformed text, or a JSON object instead of an array, so
     * callers must check the result.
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
