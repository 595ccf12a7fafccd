/*
 * Keeps the station's contact data as one raw JSON string in a private preference file named
 * "Contact" and parses it back into a JSONObject on request. The constants are JSON field names,
 * the storage key and URL templates; contact_lat and contact_lng map to the short keys "lat" and
 * "lng".
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

    public static final String email = "email";
    public static final String phone = "phone";
    public static final String real_address = "real_address";
    public static final String extra_details = "extra_details";
    public static final String sms_number = "sms_number";
    public static final String website = "website";
    public static final String video_address = "video_address";
    public static final String contact_lat = "lat";
    public static final String contact_lng = "lng";
    public static final String inbox_tab = "inbox-tab";
    public static final String ContactKey = "ContactKey";
    public static final String ContactUrl = "http://%s.radiohost.example/account/users.assets/%s/json/%s/contact.json";
    public static final String InboxUrl = "http://%s.radiohost.example/account/process-inbox.php";

    /**
     * Overwrites the whole stored string under ContactKey; commit writes it before returning.
     */
    public static void saveInPrefrecenc(String string) {
        SharedPreferences contactPref = AppController.getInstance().getSharedPreferences(
                Contact.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = contactPref.edit();
        editor.putString(ContactKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences contactPref = AppController.getInstance().getSharedPreferences(
                Contact.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return contactPref.getString(ContactKey, null);
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON, so callers must check the
     * result.
     */
    public static JSONObject getJsonObject(String Json) {
        try {
            return new JSONObject(Json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
