/*
 * Each public method puts its fields into a parameter map that always includes user_id, taken from
 * the username string resource. It then hands the map to post, which queues a Volley POST on the
 * app's shared request queue. Results come back later through SongInterface.postResponse as the
 * trimmed reply text, or as "error" on failure. podcastPost passes no callback, so its outcome is
 * never reported.
 */
package com.dorvanix.unicornradio.dataclass;

import android.util.Log;
import android.util.Patterns;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import java.util.HashMap;
import java.util.Map;

/**
 * Song actions sent to the radio server: like, request and podcast play count.
 */
public class Song {

    /**
     * The three endpoints take form-encoded POST fields built by the methods below.
     */
    public static final String LikeSongUrl = "https://www.radiohost.example/account/process_like_song.php";
    public static final String RequestSongUrl = "https://www.radiohost.example/account/process_song_request.php";
    public static final String PodcastViewUrl = "https://www.radiohost.example/account/process_podcast_view.php";

    /**
     * One callback receives either the server reply or a local status word. requestSong may call
     * it before returning, when its checks fail and nothing is sent.
     */
    public interface SongInterface {
        void postResponse(String response);
    }

    /**
     * The reply is passed on as it is ("SUCCESS" for a first like, "UPDATED" for a repeated one),
     * or "error" when the request fails.
     */
    public void likeSong(String songTitle, String artistName, String artistJson, final SongInterface songInterface) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("song_title", songTitle);
        params.put("artist_name", artistName);
        params.put("artist_json", artistJson);
        params.put("user_id", AppController.getInstance().getString(R.string.username));
        post(LikeSongUrl, params, songInterface);
    }

    /**
     * Answers "empty" when a field is empty and "emailInvalid" for a bad email without sending;
     * otherwise the server reply ("SUCCESS") or "error".
     */
    public void requestSong(String fullName, String email, String artist, String title, final SongInterface songInterface) {
        // The checks use trimmed text, so a field of only spaces counts as empty. Because this
        // check runs first, a blank email gives "empty", not "emailInvalid".
        if (fullName.trim().isEmpty() || email.trim().isEmpty() || artist.trim().isEmpty() || title.trim().isEmpty()) {
            songInterface.postResponse("empty");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            songInterface.postResponse("emailInvalid");
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        // The name, artist and song are sent as typed, untrimmed. Only the email is trimmed before
        // it is matched and sent.
        params.put("name", fullName);
        params.put("email", email.trim());
        params.put("artist", artist);
        params.put("song", title);
        params.put("user_id", AppController.getInstance().getString(R.string.username));
        post(RequestSongUrl, params, songInterface);
    }

    /**
     * Counts one play of the podcast; the reply is ignored.
     */
    public void podcastPost(String songId) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("song_id", songId);
        params.put("user_id", AppController.getInstance().getString(R.string.username));
        // With a null callback, both listeners in post skip the call, so the reply or failure is
        // dropped.
        post(PodcastViewUrl, params, null);
    }

    private void post(String url, final Map<String, String> params, final SongInterface songInterface) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming lets a reply such as "SUCCESS\n" compare equal to "SUCCESS".
                        if (songInterface != null)
                            songInterface.postResponse(response.trim());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error message may be null, and String.valueOf logs it as the text
                        // null. Every Volley failure, network or HTTP status, reaches the caller
                        // as the one word "error".
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        if (songInterface != null)
                            songInterface.postResponse("error");
                    }
                }) {
            // Volley calls getParams to form-encode the POST body. params is final so that this
            // anonymous subclass can capture it.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The request is only queued here and runs asynchronously, so the callbacks fire after
        // this method has returned.
        AppController.getInstance().addToRequestQueue(postRequest);
    }
}
