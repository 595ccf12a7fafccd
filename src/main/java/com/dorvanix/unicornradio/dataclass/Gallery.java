/*
 * Keeps the gallery feed as one JSON array string in preferences and parses it back on request.
 * The constants are the field names inside each gallery item, including two thumbnail sizes, plus
 * the storage key and a URL template with three %s slots.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Gallery {

    public static final String gallery_images = "images";
    public static final String gallery_image = "image";
    public static final String gallery_image_300 = "image_thumb_300";
    public static final String gallery_image_150 = "image_thumb_150";
    public static final String gallery_title = "title";
    public static final String gallery_description = "description";
    public static final String GalleyKey = "GalleyKey";
    public static final String GalleyUrl = "http://%s.radiohost.example/account/users.assets/%s/json/%s/gallery.json";

    /**
     * The preference file is named after YouTube's simple class name rather than Gallery's, so
     * GalleyKey sits in that file alongside anything else stored there; getPreference reads the
     * same file.
     */
    public static void saveInPrefrecenc(String string) {
        SharedPreferences galleryPref = AppController.getInstance().getSharedPreferences(
                YouTube.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = galleryPref.edit();
        editor.putString(GalleyKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences galleryPref = AppController.getInstance().getSharedPreferences(
                YouTube.class.getSimpleName(), Context.MODE_PRIVATE);
        return galleryPref.getString(GalleyKey, null);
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
