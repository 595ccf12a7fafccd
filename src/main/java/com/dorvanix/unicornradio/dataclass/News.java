/*
 * Caches the news feed as one raw JSON string under NewsKey, in a private preferences file named
 * after this class, and parses it back into a JSONArray. The save uses commit, so the write
 * finishes before the method returns.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class News {

    public static final String NewsKey = "NewsKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences newsPref = AppController.getInstance().getSharedPreferences(
                News.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = newsPref.edit();
        editor.putString(NewsKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences newsPref = AppController.getInstance().getSharedPreferences(
                News.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null until the first save.
        return newsPref.getString(NewsKey, null);
    }

    /**
     * Null, malformed text, or JSON that is not an array all end in a caught exception and give
     * null, so callers must check the result.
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
