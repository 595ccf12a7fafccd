/*
 * Shows one episode as a parallax header above a list of other episodes from the same season. The
 * episode comes as a JSON string in the "json" argument. initView builds the header and
 * initTopEpisode fills it from that JSON, then calls initMoreEpisode to request the rest of the
 * season. The header button plays the episode, and each row's play button reaches
 * onPlayButtonClicked through the adapter. Tapping a row writes that row's JSON into the same
 * "json" argument and runs initTopEpisode again, so the arguments bundle is the state shared by
 * every handler.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeFragment extends VodFragment implements View.OnClickListener, VodPlayInterface, AdapterView.OnItemClickListener {
    ParallaxListView episodeListView;
    TextView nameTextView;
    ImageView episodeImageView;
    TextView numberTextView;
    TextView episodeDescriptionTextView;
    TextView newTextView;
    ImageButton episodeImageButton;
    ImageView dividerImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout params on the XML root element are not applied.
        View view = inflater.inflate(R.layout.fragment_episode, null);
        initView(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown.
        // The menu built by the superclass must therefore hold at least four items.
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);

            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);

            menu.getItem(3).setVisible(true);
        }

    }

    private void initView(View view) {
        episodeListView = (ParallaxListView) view.findViewById(R.id.episodeList);
        // The list is passed as the parent so the header's layout params resolve against it, but
        // attachToRoot is false because setParallaxView attaches the header.
        View parallaxView = getActivity().getLayoutInflater().inflate(R.layout.top_episode_layout, episodeListView, false);
        nameTextView = (TextView) parallaxView.findViewById(R.id.episodeTextView);

        episodeImageView = (ImageView) parallaxView.findViewById(R.id.episodeImageView);
        episodeImageButton = (ImageButton) parallaxView.findViewById(R.id.episodeImageButton);
        numberTextView = (TextView) parallaxView.findViewById(R.id.numberTextView);
        newTextView = (TextView) parallaxView.findViewById(R.id.newTextView);
        episodeDescriptionTextView = (TextView) parallaxView.findViewById(R.id.descriptionTextView);
        dividerImageView = (ImageView) parallaxView.findViewById(R.id.dividerImageView);
        episodeListView.setParallaxView(parallaxView);
        // Zoom is off and the zoom factor is 1.0, so the header is not scaled; with a scroll
        // multiplier of 0.5 it only moves at a reduced rate as the list scrolls.
        episodeListView.getParameters().setZoomEnable(false);
        episodeListView.getParameters().setScrollMultiplier(0.5f);
        episodeListView.getParameters().setZoomFactor(1.0f);
        episodeImageButton.setOnClickListener(this);
        episodeListView.setOnItemClickListener(this);
        // This must run after every header view has been looked up, because it writes into all of
        // them.
        initTopEpisode();
    }

    private void initTopEpisode() {
        try {
            // A missing argument gives "", which JSONObject rejects. The exception is caught
            // below, so the header stays blank and the list is never requested.
            JSONObject episodeJsonObject = new JSONObject(getArguments().getString("json", ""));
            nameTextView.setText(episodeJsonObject.getString("episode_name"));
            // An empty image URL uses the bundled icon; otherwise Picasso loads the image and
            // shows the same icon while loading and on failure.
            if (episodeJsonObject.getString("episode_image").isEmpty())
                episodeImageView.setImageResource(R.mipmap.icon);
            else
                Picasso.with(getContext()).load(episodeJsonObject.getString("episode_image")).placeholder(R.mipmap.icon).
                            error(R.mipmap.icon).into(episodeImageView);
            // For example, an episode_number of "12" displays as "episode 12".
            numberTextView.setText(String.format("episode %s", episodeJsonObject.getString("episode_number")));
            // INVISIBLE hides the badge but keeps its space, so the header layout does not shift
            // between new and old episodes.
            if (episodeJsonObject.getBoolean("episode_new"))
                newTextView.setVisibility(View.VISIBLE);
            else
                newTextView.setVisibility(View.INVISIBLE);
            episodeDescriptionTextView.setText(episodeJsonObject.getString("episode_description"));
            if (Desing.isLightMode()) {
                nameTextView.setTextColor(Color.BLACK);
                numberTextView.setTextColor(Color.BLACK);
                episodeDescriptionTextView.setTextColor(Color.GRAY);
                dividerImageView.setImageResource(R.mipmap.light_devider);
            } else {
                nameTextView.setTextColor(Color.WHITE);
                numberTextView.setTextColor(Color.WHITE);
                episodeDescriptionTextView.setTextColor(Color.LTGRAY);
                dividerImageView.setImageResource(R.mipmap.dark_devider);
            }
            // This runs only after every key above was read, so a missing field also skips the
            // list request.
            initMoreEpisode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMoreEpisode() {
        try {
            JSONObject episodeJsonObject = new JSONObject(getArguments().getString("json", ""));

            // The URL path is filled with "www", "v6.0" and the username resource, and the season
            // and episode ids come from the same JSON. For example, season 4 and episode 17 give
            // "...episodes.php?season_id=4&episode_id=17".
            String url = String.format("http://%s.streamhost.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s", "www", "v6.0", getString(R.string.username), episodeJsonObject.getString("season_id"));
            url += "&episode_id=" + episodeJsonObject.getString("episode_id");
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The reply can come after the user has left the screen, with no context
                    // left for the toast or the adapter.
                    if (!isAdded())
                        return;
                    // An empty array shows the toast but still sets an adapter, which leaves an
                    // empty list below the header.
                    if (response.length() == 0) {
                        Toast.makeText(getContext(), R.string.text_no_more_episode_for_this_season, Toast.LENGTH_LONG).show();
                    }
                    // This fragment is passed as the play callback, so row play buttons call
                    // onPlayButtonClicked here. The final flag is true, where EpisodesFragment
                    // passes false.
                    episodeListView.setAdapter(new EpisodesAdapter(getActivity(), response, EpisodeFragment.this, true));

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request goes on the app-wide queue, and the listener above runs when Volley
            // delivers the reply.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        try {
            JSONObject episodeJsonObject = new JSONObject(getArguments().getString("json", ""));
            // YouTube episodes go to the YouTube player. Every other type streams through
            // playStandardVideo with the title "number. name"; a type containing "MP4" gets
            // "video/mp4", and anything else gets the HLS type "application/x-mpegurl".
            if (episodeJsonObject.getString("episode_type").equals("EPISODE_YOUTUBE"))
            {
                // The start time defaults to 0. A missing or non-numeric youtube_start_time is
                // caught here and keeps 0, while "90" starts at 90 seconds.
                int seconds = 0;
                try {
                    String startTime = episodeJsonObject.getString("youtube_start_time");
                    seconds = Integer.parseInt(startTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                playYouTubeVideo(episodeJsonObject.getString("episode_url"), seconds);

            } else {
                // M3U8 and MP4

                playStandardVideo(
                        episodeJsonObject.getString("episode_url"),
                        String.format("%s. %s", episodeJsonObject.getString("episode_number"), episodeJsonObject.getString("episode_name")),
                        episodeJsonObject.getString("episode_image_medium"),
                        episodeJsonObject.getString("episode_type").contains("MP4") ? "video/mp4" : "application/x-mpegurl"
                );
            }
            // The view update runs only after playback was started; a JSONException in either
            // branch skips it.
            updateEpisodeViews(
                    episodeJsonObject.getString("episode_id"
                    ), getString(R.string.username));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This uses the same dispatch as onClick, but with values the adapter takes from the tapped
     * row rather than the header JSON.
     */
    @Override
    public void onPlayButtonClicked(String id, String type, String url, String name, String image, int startTime) {
        if (type.equals("EPISODE_YOUTUBE"))
        {

            playYouTubeVideo(url, startTime);

        } else {
            // M3U8 and MP4
            playStandardVideo(url, name, image, type.contains("MP4") ? "video/mp4" : "application/x-mpegurl");
        }
        updateEpisodeViews(id, getString(R.string.username));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only non-null rows are handled; a null item leaves the screen unchanged.
        JSONObject episodeJsonObject = (JSONObject) parent.getItemAtPosition(position);
        if (episodeJsonObject != null) {
            // Overwriting the argument means later header clicks play the new episode.
            // initTopEpisode then refills the header and requests a new list for that episode.
            getArguments().putString("json", episodeJsonObject.toString());
            initTopEpisode();
        }
    }

}
