/*
 * Caches the polls feed as a single JSON string under PollsKey, in a private preferences file
 * named after this class, and parses it into a JSONArray. Each save overwrites the previous string
 * and commits synchronously.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Polls {

    public static final String PollsKey = "PollsKey";

    public static void saveInPrefrecenc(String string) {
        SharedPreferences pollsPref = AppController.getInstance().getSharedPreferences(
                Polls.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pollsPref.edit();
        editor.putString(PollsKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences pollsPref = AppController.getInstance().getSharedPreferences(
                Polls.class.getSimpleName(), Context.MODE_PRIVATE);
        // Null when nothing has been saved yet.
        return pollsPref.getString(PollsKey, null);
    }

    /**
     * Null input and text that is not a JSON array both end as null, so callers check before
     * iterating.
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
