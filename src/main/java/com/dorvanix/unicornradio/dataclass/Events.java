/*
 * Stores the whole events feed as one JSON array string in a private preference file named
 * "Events" and reads it back as a JSONArray; EventsKeys lists the field names EventData reads from
 * each element. The methods are instance methods, so callers create an Events object to use them.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Events {
    /**
     * Preference key for the stored feed; the class name separately names the preference file.
     */
    public static final String Events = "events";

    public static String EventModel = "event_model";

    /**
     * JSON field names inside each event object; description, latitude and longitude map to keys
     * spelled differently (event_description, event_lat, event_long).
     */
    public interface EventsKeys {
        String title = "title";
        String description = "event_description";
        String date_of_event = "date_of_event";
        String event_start_time = "event_start_time";
        String event_end_time = "event_end_time";
        String is_free = "is_free";
        String from_age = "from_age";
        String banner_image = "banner_image";

        String website_url = "website_url";
        String facebook_url = "facebook_url";
        String order_tickets_url = "order_tickets_url";
        String youtube_url = "youtube_url";
        String event_address = "event_address";
        String latitude = "event_lat";
        String longitude = "event_long";
    }


    public void saveInPreference(String jsonString) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(
                Events.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Events, jsonString);
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // getPreference sees it right away.
        editor.apply();
    }

    public String getPreference() {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(
                Events.class.getSimpleName(), Context.MODE_PRIVATE);
        return pref.getString(Events, null);
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a valid JSON array.
     */
    public JSONArray getJsonObject() {
        try {
            String eventsJson = getPreference();
            if (eventsJson != null) {
                return new JSONArray(eventsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
