/*
 * Stores the playlist JSON text under PlaylistKey, in a private preferences file named after this
 * class, and turns it back into a JSONArray on demand. saveInPreference replaces the whole string
 * each time and commits synchronously.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Playlist {

    public static final String PlaylistKey = "PlaylistKey";

    public static void saveInPreference(String string) {
        SharedPreferences playlistPref = AppController.getInstance().getSharedPreferences(
                Playlist.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playlistPref.edit();
        editor.putString(PlaylistKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences playlistPref = AppController.getInstance().getSharedPreferences(
                Playlist.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null until something has been saved.
        return playlistPref.getString(PlaylistKey, null);
    }

    /**
     * A null input throws NullPointerException inside the parser and bad or non-array JSON throws
     * JSONException; both are printed and give null.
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
