package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.VideoActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the VOD screens (programs, seasons, episodes): plays a video and counts an episode
 * view.
 */
public abstract class VodFragment extends Fragment {

    /**
     * YouTube videos open in the YouTube app or site, startTime in seconds.
     */
    public void playYouTubeVideo(String url, int startTime) {
        // openYouTubeURL takes milliseconds: a startTime of 90 becomes 90000.
        CommonCode.getInstance().openYouTubeURL(getActivity(), url, startTime * 1000);
    }

    /**
     * MP4 and M3U8 videos play in VideoActivity; contentType "video/mp4" or
     * "application/x-mpegurl".
     */
    public void playStandardVideo(String url, String name, String image, String contentType) {
        // Needs the fragment attached, since the intent is built from getActivity().
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("contentType", contentType);
        intent.putExtra("vod", true);
        intent.putExtra("name", name);
        // VideoActivity reads "image" without a null check.
        intent.putExtra("image", image != null ? image : "");
        startActivity(intent);
    }

    /**
     * Tells the server an episode was played; the reply is ignored.
     */
    public void updateEpisodeViews(final String episodeId, final String username) {
        String url = "https://www.radiohost.example/account/process_episode_view.php";
        // Fire and forget: both listeners are empty, so a failed count is neither retried nor
        // shown.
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("episode_id", episodeId);
                // The user id comes from the caller, unlike the poll vote, which reads it from a
                // resource.
                params.put("user_id", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }
}
