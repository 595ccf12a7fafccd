/*
 * Lists the station's SoundCloud tracks from JSON cached in preferences, fills in their thumbnails
 * in the background, and opens a track screen when a row is tapped. initViews builds the list from
 * the cache. A swipe-to-refresh downloads the JSON again, stores it through SoundCloud and
 * rebuilds the list from that store. Each list build starts SoundCloudThumnailAsyncTask, which
 * looks up artwork per track and hands the resulting URLs to the adapter. soundCloudArray is
 * shared by the adapter, the click handler and the refresh, and is replaced after each successful
 * refresh.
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

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.SoundCloudAdapter;
import com.dorvanix.unicornradio.assets.AlertDialogManager;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.SoundCloud;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    ListView soundCloudListView;
    /**
     * Holds the tracks in row order; a clicked row's position is used directly as the index, so
     * this must be the same array the current adapter was built from.
     */
    JSONArray soundCloudArray;
    SwipeRefreshLayout swipeRefreshLayout;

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
        soundCloudListView = (ListView) rootView.findViewById(R.id.refershListView);
        // May be null or empty when nothing is cached yet; the check below covers both cases.
        soundCloudArray = SoundCloud.getJsonObject(SoundCloud.getPreference());

        if (soundCloudArray == null || (soundCloudArray.length() <= 0)) {
            // With nothing cached, the message is shown through both SweetAlertDialog and
            // AlertDialogManager and no adapter is set, so the list stays blank until a refresh
            // succeeds.
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.SoundCloud))
                    .setContentText(String.format(getString(R.string.no_soundclous), getString(R.string.app_name)))
                    .show();
            AlertDialogManager alertDialogManager = new AlertDialogManager();
            alertDialogManager.showAlertDialog(getActivity(), getString(R.string.SoundCloud), String.format(getString(R.string.no_soundclous), getString(R.string.app_name)), true);
        } else {

            if (Desing.isLightMode()) {
                soundCloudListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
            } else {
                soundCloudListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
            }
            SoundCloudAdapter soundCloudAdapter = new SoundCloudAdapter(soundCloudArray, null, getActivity());
            soundCloudListView.setAdapter(soundCloudAdapter);
            // Started only after the adapter is set, because the task's onPostExecute reads the
            // adapter back from the list.
            new SoundCloudThumnailAsyncTask().execute(soundCloudArray);
        }
        // Listeners are set even when there is no data, so pulling to refresh can still fill the
        // list.
        soundCloudListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // getString throws JSONException when the track lacks a title or track id; the
            // exception is caught below and nothing opens.
            JSONObject jsonObject = soundCloudArray.getJSONObject(position);
            Bundle bundle = new Bundle();
            bundle.putString("title", jsonObject.getString("soundcloud-title"));
            bundle.putString("track", jsonObject.getString("soundcloud-track_id"));
            FullSoundCloudFragment fullSoundCloudFragment = new FullSoundCloudFragment();
            fullSoundCloudFragment.setArguments(bundle);


            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Tablets replace the list with the track screen, and phones add the track screen on
            // top with the list kept underneath; both push onto the MENU_STACK back stack, so back
            // returns to the list.
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fullSoundCloudFragment, FullSoundCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fullSoundCloudFragment, FullSoundCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Turned back on in SoundCloudAsyncTask.onPostExecute whatever the fetch result.
        soundCloudListView.setScrollContainer(false);
        new SoundCloudAsyncTask().execute();
    }

    private class SoundCloudThumnailAsyncTask extends AsyncTask<JSONArray, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(JSONArray... params) {
            ArrayList<String> soundcloundStrings = new ArrayList<>();
            // Adds one entry per track in track order: a null download, or missing artwork and
            // avatar, adds an empty string so positions stay aligned with the array. Example:
            // three tracks where only the second lacks both give [url1, "", url3].
            for (int i = 0; i < params[0].length(); i++) {
                try {
                    JSONObject soundcloudJsonObject = params[0].getJSONObject(i);
                    // Runs on a background thread, so a blocking network fetch for each track is
                    // allowed here.
                    String jsonUrl = String.format("https://api.soundcloud.com/tracks/%s?client_id=YOUR_SOUNDCLOUD_CLIENT_ID", soundcloudJsonObject.getString("soundcloud-track_id"));
                    String json = ServerUtilities.getJsonParsing(jsonUrl);
                    if (json == null) {
                        soundcloundStrings.add("");
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    // Prefer the track artwork, fall back to the uploader's avatar
                    if (!jsonObject.isNull("artwork_url"))
                        soundcloundStrings.add(jsonObject.getString("artwork_url"));
                    else if (jsonObject.has("user") && !jsonObject.isNull("user")) {
                        JSONObject user = jsonObject.getJSONObject("user");
                        if (!user.isNull("avatar_url"))
                            soundcloundStrings.add(user.getString("avatar_url"));
                        else soundcloundStrings.add("");
                    } else soundcloundStrings.add("");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return soundcloundStrings;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // Reads whatever adapter the list holds now, so the thumbnails land on the most
            // recently set adapter even if a refresh replaced it while this task ran.
            SoundCloudAdapter soundCloudAdapter = (SoundCloudAdapter) soundCloudListView.getAdapter();
            soundCloudAdapter.setSoundcloundThumbnails(strings);
            soundCloudAdapter.notifyDataSetChanged();
        }
    }

    private class SoundCloudAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The username resource, "www" and "v6.0" fill the three placeholders, and the
            // millisecond timestamp makes each request URL unique so an HTTP cache cannot serve an
            // older list.
            String url = String.format("http://%s.radio-app-host.example/account/users.assets/%s/json/%s/soundcloud.json", "www", AppController.getInstance().getString(R.string.username), "v6.0") + "?time=" + System.currentTimeMillis();
            String json = ServerUtilities.getJsonParsing(url);
            // Saved whether or not json is null; the returned flag only reports whether a body
            // came back.
            SoundCloud.saveInPrefrecenc(json);

            return json != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen may have been left while the fetch ran; its view then reads the saved
            // tracks when it is made again.
            if (!isAdded()) {
                return;
            }
            // On failure the old array and list stay as they were; in both cases the scrolling
            // flag is restored and the spinner stops.
            if (result) {
                soundCloudArray = SoundCloud.getJsonObject(SoundCloud.getPreference());


                if (Desing.isLightMode()) {
                    soundCloudListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    soundCloudListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }
                SoundCloudAdapter soundCloudAdapter = new SoundCloudAdapter(soundCloudArray, null, getActivity());
                soundCloudListView.setAdapter(soundCloudAdapter);
                new SoundCloudThumnailAsyncTask().execute(soundCloudArray);
            }
            soundCloudListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
