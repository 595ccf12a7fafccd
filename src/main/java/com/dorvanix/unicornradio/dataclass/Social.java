/*
 * Caches the social settings JSON under SocialKey, in a private preferences file named after this
 * class. Unlike the feed caches, it parses the text into a JSONObject, not an array. Saving
 * commits synchronously.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;
import org.json.JSONException;

public class Social {

    public static final String SocialKey = "SocialKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences socialPref = AppController.getInstance().getSharedPreferences(
                Social.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = socialPref.edit();
        editor.putString(SocialKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences socialPref = AppController.getInstance().getSharedPreferences(
                Social.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null until the first save.
        return socialPref.getString(SocialKey, null);
    }

    /**
     * An array, malformed text or a null string all fail here and give null, so callers check the
     * result before reading keys.
     */
    public static JSONObject getJsonObject(String Json) {
        try {
            return new JSONObject(Json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
