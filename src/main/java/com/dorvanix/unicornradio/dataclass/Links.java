/*
 * Stores the links feed as a raw JSON array string in a preference file named "Links" and parses
 * it back; name and url are the fields of each link entry.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Links {

    public static final String name = "name";
    public static final String url = "url";
    public static final String LinksKey = "LinksKey";
    /**
     * Three %s slots, filled in elsewhere.
     */
    public static final String LinkssUrl = "http://%s.radiohost.example/account/users.assets/%s/json/%s/links.json";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences LinksPref = AppController.getInstance().getSharedPreferences(
                Links.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LinksPref.edit();
        editor.putString(LinksKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences LinksPref = AppController.getInstance().getSharedPreferences(
                Links.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null until saveInPrefrecenc has run at least once.
        return LinksPref.getString(LinksKey, null);
    }

    /**
     * Returns null when the text is not a valid JSON array.
     */
    public static JSONArray getJsonObject(String Json) {
        try {
            return new JSONArray(Json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
