/*
 * Lists the episodes of the season named by the "season_id" argument, with pull-to-refresh.
 * onResume reattaches a cached adapter if one exists, and otherwise calls onRefresh. onRefresh
 * queues a request with this fragment as both success and error listener. A successful reply
 * builds and caches the adapter, while both outcomes stop the refresh spinner. Tapping a row opens
 * EpisodeFragment with that row's JSON, and a row's play button starts playback directly through
 * onPlayButtonClicked.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodesFragment extends VodFragment implements Response.Listener<JSONArray>, Response.ErrorListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, VodPlayInterface {
    SwipeRefreshLayout swipeRefreshLayout;
    ListView episodesListView;
    /**
     * The adapter lives on the fragment, not the view. When the view is rebuilt after returning
     * from the back stack, onResume reuses it instead of refetching.
     */
    EpisodesAdapter episodesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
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

    @Override
    public void onPause() {
        super.onPause();
        Log.d(SeasonsFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume has no adapter yet, so it triggers the initial load.
        if (episodesAdapter != null)
            episodesListView.setAdapter(episodesAdapter);
        else
            onRefresh();
        Log.d(SeasonsFragment.class.getSimpleName(), "onResume");
    }

    public void initViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        episodesListView = (ListView) rootView.findViewById(R.id.refershListView);
        // The list divider image follows the light or dark theme.
        if (Desing.isLightMode())
            episodesListView.setDivider(
                    getResources().

                            getDrawable(R.mipmap.light_devider)

            );
        else
            episodesListView.setDivider(
                    getResources().

                            getDrawable(R.mipmap.dark_devider)

            );

        // Only phones set this background. The value goes through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse, for example anything other than a
        // form like "#RRGGBB".
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }
        episodesListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResponse(JSONArray response) {
        // A new adapter replaces the old one and is cached for onResume. This also restores the
        // scroll container flag that onRefresh cleared.
        if (episodesListView != null) {
            episodesAdapter = new EpisodesAdapter(getContext(), response, this, false);
            episodesListView.setAdapter(episodesAdapter);
            episodesListView.setScrollContainer(true);
        }
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request keeps the previous adapter, if any, and only restores the flag and
        // stops the spinner.
        if (episodesListView != null)
            episodesListView.setScrollContainer(true);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's JSON goes over as a string in "json", and EpisodeFragment parses it again.
        JSONObject episodeJsonObject = (JSONObject) parent.getItemAtPosition(position);
        try {
            EpisodeFragment episodeFragment = new EpisodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("json", episodeJsonObject.toString());
            episodeFragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Both branches replace the main frame with the episode screen and set enter, exit,
            // pop-enter and pop-exit animations. Both also add the transaction to the back stack,
            // so Back returns here and onResume reattaches the cached adapter.
            if (Desing.isTabletDevice())
                fragmentTransaction.
                        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                        replace(R.id.mainFrameLayout, episodeFragment,
                                EpisodeFragment.class.getSimpleName()).
                        addToBackStack("MOSAIS_RADIO_STACK").
                        commit();
            else
                fragmentTransaction.
                        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                        replace(R.id.mainFrameLayout, episodeFragment,
                                EpisodeFragment.class.getSimpleName()).
                        addToBackStack("MOSAIS_RADIO_STACK").
                        commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        episodesListView.setScrollContainer(false);

        // Appending the current time in milliseconds gives each refresh a distinct URL, so a
        // cached reply for an earlier URL is not reused. A missing season_id argument sends an
        // empty value.
        JsonArrayRequest request = new JsonArrayRequest(
                String.format("http://%s.streamhost.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s&time=" + System.currentTimeMillis(), "www", "v6.0", getString(R.string.username), getArguments().getString("season_id", "")), this, this

        );

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Rows here play directly with the same YouTube or stream dispatch as EpisodeFragment, then
     * update the view count for the episode id and username.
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
}
