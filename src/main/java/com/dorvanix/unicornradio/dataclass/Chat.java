/*
 * Handles the chat feature's network and storage steps: it posts user and message form data
 * through the shared Volley queue held by AppController, keeps the chat user's name, image and id
 * in a private preference file named "Chat", and converts server timestamps from UTC to the
 * device's zone. The string constants are JSON keys, preference keys and URL format templates
 * filled in elsewhere. Both network methods return at once; sendChatMessage delivers its result
 * later through a ChatInterface callback, while postUserToServer reports nothing back.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Chat {
    public static final String date_time = "date_time";
    public static final String message_id = "message_id";
    public static final String name = "name";
    public static final String message = "message";
    public static final String profile_type = "profile_type";
    public static final String profile_id = "profile_id";
    public static final String profile_img = "profile_img";
    public static final String limit = "limit";
    public static final String PREFERENCE_FACEBOOK_IS_LOGGED_IN = "FACEBOOK_IS_LOGGED_IN";
    public static final String PREFERENCE_GOOGLE_IS_LOGGED_IN = "GOOGLE_IS_LOGGED_IN";
    public static final String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    public static final String CHAT_USERNAME = "CHAT_USERNAME";
    public static final String CHAT_USERNAME_IMG = "CHAT_USERNAME_IMG";
    /**
     * Format template with three %s slots; the two templates below take two each.
     */
    public static final String RecentChatMessagesUrl = "http://%s.radiohost.example/account/users.assets/%s/%s/json/next_chat_message.php";
    public static final String LastChantUrl = "http://%s.radiohost.example/account/users.assets/%s/json/last_chat_time.json";
    public static final String ChatUrl = "http://%s.radiohost.example/account/users.assets/%s/json/chat.json";

    /**
     * Callback through which sendChatMessage hands back either the server's response body or the
     * literal string "error".
     */
    public interface ChatInterface {
        void postResponse(String response);
    }

    /**
     * Sends the given map as a form-encoded POST and ignores the outcome: both listeners are
     * empty, so the caller gets no signal of success or failure.
     */
    public static void postUserToServer(final HashMap<String, String> post) {
        String url = "https://www.radiohost.example/account/process_chat_user.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the map's contents at send
                // time are what go out.
                return post;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Posts a chat message as form fields and reports through the callback: the raw response body
     * on success, or "error" on any Volley failure, such as a timeout or a non-2xx reply.
     */
    public static void sendChatMessage(final HashMap<String, String> post, final ChatInterface chatInterface) {
        String url = "https://www.radiohost.example/account/process_chat.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        chatInterface.postResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        // A fixed marker replaces the error details, which go only to the log.
                        chatInterface.postResponse("error");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return post;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Save user in preference
     */
    public static void saveUserInPreference(String UserName, String UserImg, String UserID) {
        // Writes to the preference file named Chat; getUserFromPreference reads the same file and
        // keys, so names and keys must stay in step between the two.
        SharedPreferences userPref = AppController.getInstance().getSharedPreferences(
                Chat.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putString(CHAT_USERNAME, UserName);
        editor.putString(CHAT_USERNAME_IMG, UserImg);
        editor.putString(PREFERENCE_USER_ID, UserID);
        // commit blocks until the values are written, so they are on disk when this method
        // returns.
        editor.commit();
    }

    /**
     * Get Users from Preference
     */
    public static String[] getUserFromPreference() {
        SharedPreferences userPref = AppController.getInstance().getSharedPreferences(
                Chat.class.getSimpleName(), Context.MODE_PRIVATE);
        String userName, userImg, userId;
        userName = userPref.getString(CHAT_USERNAME, "");
        userImg = userPref.getString(CHAT_USERNAME_IMG, "");
        userId = userPref.getString(PREFERENCE_USER_ID, "");
        // Order is fixed as name, image, id; each is an empty string when nothing was saved.
        return new String[]{userName, userImg, userId};
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC and prints it with the same pattern in the
     * device's default zone; for example 12:00:00 UTC becomes 14:00:00 on a device set to UTC+2,
     * with the date moving on when the shift crosses midnight. Returns null when the text does not
     * parse.
     */
    public static String convertFromGmtDateToLocale(String date) {
        String localDateString = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = null;
        try {
            myDate = df.parse(date);
            // The same formatter is reused, so only the zone changes between parsing and printing.
            df.setTimeZone(TimeZone.getDefault()); // here set default/required.
            localDateString = df.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localDateString;
    }

    /**
     * Returns true when the date falls on the current day or on any later day, comparing both at
     * local midnight in the default zone; a time earlier today still counts as today.
     */
    public static boolean isDateIsToday(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        Date today = cal.getTime();

        // The one Calendar is reused: today's midnight is already held in today, so the calendar
        // can be moved to the given date.
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        Date dateMidnight = cal.getTime();
        return (dateMidnight.before(today) ? false : true);
    }

}
