/*
 * Caches the app setup JSON in a private preferences file and answers queries about it; the JSON
 * is an array whose first object holds feature flags, ad settings, status-bar settings and menu
 * settings. The flag getters parse the stored text on first use and keep the answer in static
 * fields for the rest of the process, so saving a new setup later does not change them. The chat
 * rate and status color are read fresh on each call. saveMenuInPreferences turns the locationN
 * entries into four parallel JSON arrays in the same file, which getStringArray reads back.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetup {

	/**
	 * Template with three %s placeholders, filled in order.
	 */
	public final static String AppSetupUrl = "http://%s.apphost.example/account/users.assets/%s/json/%s/app-setup.json";

	public final static String AppSetupKey = "AppSetupKey";

	/**
	 * Names from here down are keys inside the setup object.
	 */
	public final static String about = "about";

	public final static String contact = "contact";

	public final static String rank_app = "rank_app";
	public final static String chat = "chat";
	public final static String app_adds = "ad_android";
	public final static String user_package = "user_package";
	public final static String minimum_app_version = "minimum_app_version";
	public final static String app_name = "app_name";

	public final static String social = "social";
	public final static String song_request = "song_request";
	public final static String last_songs = "last_songs";
	public final static String liked_song = "liked_song";
	public final static String polls = "polls";
	public final static String news = "news";
	public final static String youtube = "youtube";
	public final static String podcast = "podcast";
	public final static String alarm = "alarm";
	public final static String soundcloud = "soundcloud";
	public final static String live_studio = "live_studio";
	public final static String schedule = "schedule";
	public final static String links = "links";
	public final static String multi_channel = "multi_channel";

	public final static String admob_banner_android = "admob_banner_android";
	public final static String admob_interstial_android = "admob_interstial_android";
	public final static String google_analytics = "google_analytics";
	public final static String chat_request_rate = "chat_request_rate";

	public static final String status_title = "status_title";
	public static final String status_title_color = "status_title_color";
	public static final String mosiac = "mosiac";
	public static final String radio_tags = "radio_tags";
	public static final String auto_play = "auto_play";
	public static final String right_top_icon = "right_top_icon";
	public static final String channel_slider = "channel_slider";
	public static final String app_icon = "app_icon";

	/**
	 * The menu builder forms these names itself as "location" plus a counter, so entries past
	 * location16 are read too.
	 */
	public static final String location0 = "location0";
	public static final String location1 = "location1";
	public static final String location2 = "location2";
	public static final String location3 = "location3";
	public static final String location4 = "location4";
	public static final String location5 = "location5";
	public static final String location6 = "location6";
	public static final String location7 = "location7";
	public static final String location8 = "location8";
	public static final String location9 = "location9";
	public static final String location10 = "location10";
	public static final String location11 = "location11";
	public static final String location12 = "location12";
	public static final String location13 = "location13";
	public static final String location14 = "location14";
	public static final String location15 = "location15";
	public static final String location16 = "location16";

	/**
	 * Null means not yet computed; each getter fills its field once and nothing here clears it.
	 */
	private static Boolean isMosaic;
	private static Boolean isSlider;   //channel slider
	private static Boolean isAdMode;
	private static Boolean isAlarmOn;
	/**
	 * Stays null while the setup has no status_title, so getStatusText reparses on every call
	 * until one is found.
	 */
	private static String customTitle = null;

	public static boolean isMosaic() {
		if (isMosaic == null) {
			// When nothing is cached, j is null, and that too falls to false through the catch.
			JSONObject j = getJsonObject(getPreference());
			try {
				isMosaic = j.getString(mosiac).equals("Active");
			} catch (Exception e) {
				e.printStackTrace();
				isMosaic = false;
			}
		}
		return isMosaic;
	}

	public static boolean isAdMode() {
		if (isAdMode == null) {
			JSONObject j = getJsonObject(getPreference());
			try {
				// Only the exact, case-sensitive value "Show" turns ads on; "show" or a missing
				// key gives false.
				isAdMode = j.getString(app_adds).equals("Show");
			} catch (Exception e) {
				e.printStackTrace();
				isAdMode = false;
			}
		}
		return isAdMode;
	}

	public static boolean isSlider() {
		if (isSlider == null) {
			JSONObject j = getJsonObject(getPreference());
			try {
				// Follows the same lazy pattern as isMosaic: the exact value "Active" gives true,
				// and anything else or no cached setup gives false.
				isSlider = j.getString(channel_slider).equals("Active");
			} catch (Exception e) {
				e.printStackTrace();
				isSlider = false;
			}
		}
		return isSlider;
	}

	/**
	 * Kept only in memory, not in preferences, so it reads false again after the process restarts.
	 */
	public static void setIsAlarmOn(boolean isalarmon) {
		isAlarmOn = isalarmon;
	}

	public static boolean isAlarmOn() {
		if (isAlarmOn==null) return false;

		return isAlarmOn;
	}

	public static void saveInPrefrecenc(String jsonData) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(AppSetup.class.getSimpleName(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putString(AppSetupKey, jsonData);
		// The flag getters that already cached a value keep it after this save.
		prefsEditor.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(AppSetup.class.getSimpleName(),
						Context.MODE_PRIVATE);

		return preferences.getString(AppSetupKey, null);
	}

	public static JSONObject getJsonObject(String jsonData) {
		JSONObject json = null;
		try {
			// The stored setup is a JSON array and only its first element is used. An empty array,
			// missing text or malformed text is caught and gives null.
			JSONArray jsonArray = new JSONArray(jsonData);

			json = jsonArray.getJSONObject(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * No cached setup, a missing key or a value that is not a whole number gives 5.
	 */
	public static int getChatRequestRate() {
		JSONObject json = AppSetup.getJsonObject(AppSetup.getPreference());
		int timeout_value;
		try {
			// Parsed fresh on each call. For example, "10" gives 10, while "2.5" fails parseInt
			// and gives 5.
			timeout_value = Integer.parseInt(json.getString(AppSetup.chat_request_rate));
		} catch (Exception e) {
			e.printStackTrace();
			timeout_value = 5;
		} // default is 5
		return timeout_value;
	}


	/**
	 * The four arrays share indexes: entry i of Menu, Light, Dark and Custom all describe the same
	 * menu item. On a phone, index 0 is the player, so location0 lands at index 1; on a tablet it
	 * lands at index 0.
	 */
	public static void saveMenuInPreferences(JSONObject json) {
		JSONArray menu_array = null;
		JSONArray menu_array_light = null;
		JSONArray menu_array_dark = null;
		JSONArray custom_item = null;

		try {
			menu_array = new JSONArray();
			menu_array_light = new JSONArray();
			menu_array_dark = new JSONArray();
			custom_item = new JSONArray();

			//add first icon as Radio Player if not Tablet
			if (!Desing.isTabletDevice()) {
				menu_array.put("Radio_Player");
				menu_array_light.put("light_menu_play");
				menu_array_dark.put("dark_menu_play");
				custom_item.put(false);
			}

			int counter = 0;

			// Stops at the first missing number, so location0, location1 and location3 yield only
			// two items.
			while (json.has("location" + counter)) {

				// A value containing custom_tab is itself a key to a nested object, whose title
				// and icon are used.
				if (json.getString("location" + counter).contains("custom_tab")) {
					JSONObject jcustom = json.getJSONObject(json.getString("location" + counter));
					menu_array.put(jcustom.getString("title"));
					menu_array_light.put("light_" + jcustom.getString("icon").replace(" ", "_").toLowerCase());
					menu_array_dark.put("dark_" + jcustom.getString("icon").replace(" ", "_").toLowerCase());
					custom_item.put(true);
				} else {
					// Spaces become underscores; for example, "Live Studio" gives Live_Studio,
					// light_live_studio and dark_live_studio.
					menu_array.put(json.getString("location" + counter).replace(" ", "_"));
					menu_array_light.put("light_" + json.getString("location" + counter).replace(" ", "_").toLowerCase());
					menu_array_dark.put("dark_" + json.getString("location" + counter).replace(" ", "_").toLowerCase());
					custom_item.put(false);
				}
				counter++;
			}

			//extra MediaFire tab for this user
			if (AppController.getInstance().getString(R.string.username).equals("41")) {
				menu_array.put("MediaFire");
				menu_array_light.put("light_mediafire");
				menu_array_dark.put("dark_mediafire");
				custom_item.put(false);
			}

			//Save
			SharedPreferences preferences = AppController.getInstance().
					getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putString("Menu", menu_array.toString());
			prefsEditor.putString("Light", menu_array_light.toString());
			prefsEditor.putString("Dark", menu_array_dark.toString());
			prefsEditor.putString("Custom", custom_item.toString());
			prefsEditor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getStringArray(String key) {
		SharedPreferences preferences = AppController.getInstance().
				getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);

		// Returns the saved array text for "Menu", "Light", "Dark" or "Custom", or null before any
		// menu has been saved.
		return preferences.getString(key, null);
	}

	//get status status_title
	public static boolean haveStatusText() {
		return getStatusText() != null;
	}

	public static String getStatusText() {
		if (customTitle != null)
			return customTitle;

		JSONObject jall = AppSetup.getJsonObject(AppSetup.getPreference());

		if (jall!=null) {
			try {
				if (jall.has(status_title)) {
					customTitle = jall.getString(status_title);
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
				// A read failure stores an empty title, which haveStatusText still counts as
				// present.
				customTitle ="";
			}
		}

		return customTitle;
		}

		public static int getStatusColor() {
			JSONObject jall = AppSetup.getJsonObject(AppSetup.getPreference());
			int color = Color.BLACK;

			if (jall==null) return color;

			try {
			if (jall.has(status_title_color)) {
				String colorCode = jall.getString(status_title_color)  ;
				// parseColor accepts forms such as "#FF0000"; a bad code throws, is caught, and
				// black is kept.
				color = Color.parseColor(colorCode);
			}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			return color;
	}
	
}
