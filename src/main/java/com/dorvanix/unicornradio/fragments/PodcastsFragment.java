/*
 * Lists the podcasts saved as a JSON array in preferences and opens a player screen for the one
 * that is tapped. The tapped item's JSON object is passed as the "json" argument to
 * PodcastPlayerFragment2. Pull-to-refresh fetches the list again in the background, saves it,
 * reads it back and rebuilds the adapter. When no saved list exists or it is empty, a dialog
 * appears in place of the list.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PodcastAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Playlist;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class PodcastsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    ListView playlistListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same array backs the adapter, so a list position in onItemClick indexes straight into
     * it; a refresh replaces both together.
     */
    JSONArray playlistArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown;
        // the menu needs at least four items.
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

    public void initViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        playlistListView = (ListView) rootView.findViewById(R.id.refershListView);
        ArrayList<HashMap<String, String>> listItem = new ArrayList<>();
        // Only the saved copy is read here; a network fetch happens only on refresh.
        playlistArray = Playlist.getJsonObject(Playlist.getPreference());
        if (playlistArray != null && playlistArray.length() > 0) {
            PodcastAdapter podcastAdapter = new PodcastAdapter(playlistArray, getActivity());
            if (Desing.isLightMode()) {
                playlistListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
            } else {
                playlistListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
            }
            playlistListView.setAdapter(podcastAdapter);
        } else {
            // With nothing to show, the dialog names the app in its message and no adapter is set.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity());
            sweetAlertDialog.setTitleText(getString(R.string.Podcast))
                    .setContentText(String.format(getString(R.string.no_playlist), getString(R.string.app_name))).show();
        }
        if (!Desing.isTabletDevice()) {
            String bc = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(bc));
        }
        // The listeners are set even when the list is empty, so a pull can still load podcasts.
        playlistListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // Only the tapped object is passed, as a string, and the player parses it again.
            bundle.putString("json", playlistArray.getJSONObject(position).toString());
            Fragment fragment = new PodcastPlayerFragment2();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Tablets replace the frame's content, while phones add the player on top of the list;
            // both go on the "MENU_STACK" back stack, so Back returns to the list.
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left ,R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left ,R.anim.slide_in_right, R.anim.slide_out_right)
                        .add(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Scroll-container mode is turned off during the fetch and turned back on in
        // onPostExecute.
        playlistListView.setScrollContainer(false);
        PlaylistAsyncTask playlistAsyncTask = new PlaylistAsyncTask();
        playlistAsyncTask.execute();
    }


    /**
     * Runs the fetch off the main thread; onPostExecute then updates the list on the main thread.
     */
    private class PlaylistAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The time query parameter changes on every request, so an HTTP cache cannot return an
            // older copy. The username comes from the application, as the screen may be left by now.
            String url = String.format("http://%s.radio-host.example/account/users.assets/%s/json/%s/podcast.json", "www", AppController.getInstance().getString(R.string.username),
                    "v6.0")+"?time="+System.currentTimeMillis();
            String results = ServerUtilities.getJsonParsing(url);
            Playlist.saveInPreference(results);
            // Success means only that the response was non-null.
            return results != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen may have been left while the fetch ran; its view then reads the saved
            // podcasts when it is made again.
            if (!isAdded()) {
                return;
            }
            // On failure the old list stays, while the spinner is still stopped below.
            if (aBoolean) {
                playlistArray = Playlist.getJsonObject(Playlist.getPreference());
                PodcastAdapter podcastAdapter = new PodcastAdapter(playlistArray, getActivity());
                if (Desing.isLightMode()) {
                    playlistListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    playlistListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }
                playlistListView.setAdapter(podcastAdapter);
            }
            // Both run after any result, so the refresh indicator never stays on once the screen
            // is still added.
            playlistListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
