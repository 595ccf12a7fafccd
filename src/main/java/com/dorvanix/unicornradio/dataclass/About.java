/*
 * Keeps the about-page JSON as one raw string in a private preferences file named after the class,
 * and turns it back into a JSONObject on demand: saveInPrefrecenc stores it, getPreference reads
 * it and getJsonObject parses the result.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class About {

	/**
	 * Template with three %s placeholders, filled in order.
	 */
	public final static String AboutUrl = "http://%s.apphost.example/account/users.assets/%s/json/%s/about.json";
	public final static String page_title = "page_title";
	public final static String page_descrp = "page_descrp";
	public final static String AboutKey = "AboutKey";

	public static void saveInPrefrecenc(String jsonData) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(About.class.getSimpleName(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putString(AboutKey, jsonData);
		// commit writes synchronously, so a getPreference call right after sees the new text.
		prefsEditor.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(About.class.getSimpleName(),
						Context.MODE_PRIVATE);

		// Null until something has been saved.
		return preferences.getString(AboutKey, null);
	}

	public static JSONObject getJsonObject(String jsonData) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonData);

		} catch (JSONException e) {
			// Malformed text is logged and null is returned, so callers must check the result.
			e.printStackTrace();

		}

		return jsonObject;
	}

}
