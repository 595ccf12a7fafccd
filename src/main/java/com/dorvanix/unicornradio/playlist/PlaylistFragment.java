/*
 * Shows the playlists that are cached in `SharedPreferences` and drives their playback through the
 * `PlaylistPlayerManager` singleton. `updateUI` parses the cached JSON into `PlaylistModel`s, puts
 * them in both the manager's `playlistModels` and the local `playlistArray`, and builds a
 * Playlist-mode adapter. Pull-to-refresh downloads fresh JSON in the background, stores it, stops
 * playback and rebuilds the list. Row button clicks come back through `PlaylistOnClick` and start
 * or toggle playback. The manager reports progress through `TrackPlayerInterface` callbacks that
 * show or hide a buffering dialog, show errors and refresh rows. `lastPosPlaying` links the two
 * sides by recording the last row played.
 */
package com.dorvanix.unicornradio.playlist;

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
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;
import com.dorvanix.unicornradio.test.Dev;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the row-click callback for its own adapter and as the player listener that `onResume`
 * hands to the manager.
 */
public class PlaylistFragment extends Fragment implements PlaylistOnClick, PlaylistPlayerManager.TrackPlayerInterface{
    private ListView lvPlaylist;

    private PlaylistAdapter mPlaylistAdapter;
    /**
     * Created with no data, this instance is used only to read and write the cached playlist JSON
     * in preferences.
     */
    PlaylistModel mPlaylistModel;
    /**
     * Kept in a field so that `onDestroyView` can remove exactly the listener that `onCreateView`
     * added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set View
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        initViews(rootView);
        setHasOptionsMenu(true);

        // The listener is registered with the activity's fragment manager, so it fires on every
        // back-stack change in the activity, not just those made by this fragment.
        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }


    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Finds the views, loads the cached playlists right away (no network call), applies the theme,
     * and wires pull-to-refresh.
     */
    private void initViews(View rootView) {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutPL);


        lvPlaylist = (ListView) rootView.findViewById(R.id.lvPlaylist);
        mPlaylistModel = new PlaylistModel();

        TextView tvPListTitle = (TextView) rootView.findViewById(R.id.tvPListTitle);

        //initArray
        updateUI();


        //check if tablet device - set the BG
        if(Desing.isTabletDevice() == false){
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }


        /* DEVELOPER MODE CODE */
        if(Dev.isDeveloperMode){
            // In developer mode a tap on the title calls the manager's `dummySeek`.
            tvPListTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistPlayerManager.getInstance().dummySeek();
                }
            });

            // Developer mode forces the dark theme before the theme checks below run.
            Desing.isLightMode = false;
             if(Desing.isLightMode()){
                rootView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }
            else{
                rootView.setBackgroundColor(Color.parseColor("#111111"));
            }
        }


        //set Dev-ider
        if(Desing.isLightMode()){
            lvPlaylist.setDivider(CommonCode.getDrawable(R.mipmap.light_devider, getActivity()));

            //TitleTxt
            tvPListTitle.setTextColor(Color.BLACK);
        }
        else {
            lvPlaylist.setDivider( CommonCode.getDrawable(R.mipmap.dark_devider, getActivity()));

            //TitleTxt
            tvPListTitle.setTextColor(Color.WHITE);
        }


        // While a refresh runs, the list's scroll-container flag is turned off; `onPostExecute`
        // turns it back on whatever the outcome.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lvPlaylist.setScrollContainer(false);
                new PlaylistAsyncTask().execute();
            }
        });

    }


    /**
     * Does the network fetch off the main thread. On success it replaces the cached JSON, and
     * `onPostExecute` rebuilds the list on the main thread.
     */
    private class PlaylistAsyncTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A null response counts as a failure and leaves the previously cached JSON in place.
            String resp = ServerUtilities.getJsonWithAPI("playlist", getActivity());

            boolean isSuccess = true;

            if(resp != null){
                mPlaylistModel.saveInPreference(resp);
            }
            else {
                isSuccess = false;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On failure the list is left unchanged, and only the refresh spinner and scroll flag
            // are reset.
            super.onPostExecute(isSuccess);

            if(isSuccess){
                //stop Everthing
                PlaylistPlayerManager.getInstance().stopAllAndReset();

                //call Insert Again
                updateUI();
            }

            // This runs on both success and failure, so the refresh indicator never stays
            // spinning.
            lvPlaylist.setScrollContainer(true);

            swipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Index in `playlistArray` of the row last started or toggled, or -1 when none.
     * `twoInOneOptionWithShuffle` compares a tapped row with it to choose between toggling and
     * starting.
     */
    int lastPosPlaying = -1;
    /**
     * Rebuilds both playlist lists from the cached JSON and installs a new adapter. If the JSON is
     * missing, unparsable or yields no playlists, it shows a "no playlist found" alert instead.
     */
    private void updateUI() {
        // A new list replaces the manager's old one, so models from an earlier load are no longer
        // in it.
        PlaylistPlayerManager.getInstance().playlistModels = new ArrayList<>();

        //get Json And setAdapter
        if(mPlaylistModel != null){
            JSONArray playlistJsonArray = mPlaylistModel.getJsonObject();

            if(playlistJsonArray != null){
                // An element that fails to parse is logged and skipped, and the loop goes on with
                // the next one.
                for (int i=0; i < playlistJsonArray.length(); i++) {
                    try {
                        PlaylistModel playlistModel = new PlaylistModel(playlistJsonArray.getJSONObject(i));

                        // A freshly parsed playlist that the manager says is playing keeps its
                        // playing state. It is also passed to `replaceThisInstanceWithThis`, and
                        // its index becomes `lastPosPlaying`.
                        if(PlaylistPlayerManager.getInstance().isItPlaylistPlaying(playlistModel) == true){
                            playlistModel.isPlaying = true;
                            PlaylistPlayerManager.getInstance().replaceThisInstanceWithThis(playlistModel);
                            lastPosPlaying = i;
                        }

                        PlaylistPlayerManager.getInstance().playlistModels.add(playlistModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //set Locally
        playlistArray.clear();

        // `playlistArray` mirrors the manager's list element by element, so both refer to the same
        // model objects.
        for (PlaylistModel models : PlaylistPlayerManager.getInstance().playlistModels) {
            playlistArray.add(models);
        }

        //setAdapterOk
        if(playlistArray.size() > 0){
            // The adapter gets its own list, but its elements are the same objects as in
            // `playlistArray`, so `isPlaying` changes made here show up after
            // `notifyDataSetChanged`.
            mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(playlistArray), getContext(), PlaylistAdapter.AdapterPLMode.Playlist, this);
            lvPlaylist.setAdapter(mPlaylistAdapter);

            // Row positions match `playlistArray` indexes because both lists were filled in the
            // same order.
            lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openPlaylistDetail(playlistArray.get(position));
                }
            });
        }
        else {
            // On an empty result `mPlaylistAdapter` is not replaced, and it stays null if no
            // playlist has ever loaded.
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(getString(R.string.no_playlist_found))
                    .show();
        }
    }

    /**
     * Copies the models in order into a new `ArrayList<Object>`, which is the element type the
     * adapter's constructor takes.
     */
    private ArrayList<Object> convertArrayToObjects(ArrayList<PlaylistModel> playlistArray){
        ArrayList<Object> objects = new ArrayList<>();

        for (PlaylistModel playlistModel : playlistArray) {
            objects.add(playlistModel);
        }

        return objects;
    }

    private void openPlaylistDetail(PlaylistModel playlistModel) {
        // The detail fragment is created without arguments, so the chosen playlist is passed to it
        // through the manager's `currentPlaylistModel`, set before the transaction.
        PlaylistPlayerManager.getInstance().currentPlaylistModel = playlistModel;
        PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //tablet replaces the current screen, phone adds on top
        if(Desing.isTabletDevice()){
            // Both branches use the same animations and back-stack name, and differ only in
            // `replace` versus `add`. With `add`, this fragment stays in the container under the
            // detail, which is why the back-stack listener calls `onResume` by hand.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, playlistDetailFragment, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
        else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, playlistDetailFragment, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
    }


    /**
     * Holds the playlists in display order; row positions from the adapter index into it.
     */
    ArrayList<PlaylistModel> playlistArray = new ArrayList<>();

    @Override
    public void onDownloadClick(int position) {
        //not implemnetation in PlayList
    }

    @Override
    public void onMainPlayPauseClick(int position) {
        //not implemnetation in PlayList
    }

    @Override
    public void onPlayPauseClick(int positionNew) {
        twoInOneOptionWithShuffle(positionNew, false);
    }


    @Override
    public void onShuffleCumBuyClick(int positionNew) {
        twoInOneOptionWithShuffle(positionNew, true);
    }

    /**
     * Returns false and shows an alert when the playlist has no tracks, so empty playlists never
     * reach the player.
     */
    private boolean isPlaylistPlayable(int positionNew){

        PlaylistModel playlistModel = playlistArray.get(positionNew);

        boolean isPlayable = true;

        if(playlistModel.arrayTracks.size() <= 0){
            //alert Not tracks Found
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(CommonCode.getString(R.string.no_playlist_songs))
                    .show();

           isPlayable = false;
        }

        return isPlayable;
    }

    /**
     * Tapping play on the row in `lastPosPlaying` without shuffle toggles it between pause and
     * play. Otherwise every playlist and song is marked stopped and the tapped playlist is
     * started, with or without shuffle. For example, with `lastPosPlaying` 2, play on row 2
     * toggles it; play on row 5, or shuffle on row 2, starts that row, and row 5 becomes
     * `lastPosPlaying`.
     */
    private void twoInOneOptionWithShuffle(int positionNew, boolean isShuffle){

        if(isPlaylistPlayable(positionNew) == true){
            // Shuffle always takes the start branch, so pressing shuffle on the current playlist
            // restarts it shuffled instead of pausing it.
            if(isShuffle == false && positionNew == lastPosPlaying){
                PlaylistModel playlistModelNow = playlistArray.get(lastPosPlaying);
                playlistModelNow.isPlaying = !playlistModelNow.isPlaying;

                PlaylistPlayerManager.getInstance().playPausePlaylist(playlistModelNow, false);
            }
            else{
                // With nothing played yet (-1), the old index is set to the new one so that the
                // `get` on the next line cannot be called with -1.
                if(lastPosPlaying < 0){
                    lastPosPlaying = positionNew;
                }

                PlaylistModel playlistModelNow = playlistArray.get(positionNew);
                PlaylistModel playlistModelOld = playlistArray.get(lastPosPlaying);


                //stopOther AnimateOthers
                for (PlaylistModel modelPL : playlistArray) {
                    // Every playlist and its songs are cleared first so that at most one row shows
                    // as playing after the loop.
                    modelPL.isPlaying = false;

                    for (SongModel model : modelPL.arrayTracks) { model.isPlaying = false; } //turn off all songs
                }

                playlistModelOld.isPlaying = false;
                playlistModelNow.isPlaying = true;

                PlaylistPlayerManager.getInstance().playPlaylistWith(playlistModelNow, isShuffle);
            }

            // Refreshes the rows and records this row, so the next tap on it takes the toggle
            // branch.
            mPlaylistAdapter.notifyDataSetChanged();
            lastPosPlaying = positionNew;
        }
    }



    /**
     * Builds the back-stack listener. It calls `onResume` on the fragment in the main frame when
     * that fragment is a `PlaylistFragment`, so playing state re-syncs after a detail screen is
     * popped off the stack.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getActivity() != null) {
                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
                    // `getActivity()` is checked first because the listener can fire while this
                    // fragment is detached.
                    if (currentFragment != null && currentFragment instanceof PlaylistFragment) {
                        currentFragment.onResume();
                    }
                }
            }
        };
    }



    @Override
    public void onResume() {
        super.onResume();

        //sync again with CurrentPlayer
        PlaylistPlayerManager.getInstance().synClass(this);

        // The adapter is null until a load finds at least one playlist, so there are no rows to
        // update before then.
        if(mPlaylistAdapter != null){


            for (PlaylistModel pl : playlistArray) {
                // A row shows as playing only if the manager matches it as the current playlist
                // and also reports that the current playlist is playing; a paused current playlist
                // shows as stopped.
                pl.isPlaying = PlaylistPlayerManager.getInstance().isItPlaylistPlaying(pl) && PlaylistPlayerManager.getInstance().isCurrentPlaylistPlaying();
            }

            mPlaylistAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPreparing() {
        // Any earlier dialog is dismissed first, so at most one buffering dialog exists at a time.
        hideHUD();

        //show Loading
        if(getActivity() != null && getActivity().hasWindowFocus() == true){
            // Shown only while the activity window has focus. It cannot be cancelled and stays
            // until `onStartPlaying` or `onPlayerError` calls `hideHUD`.
            progressHud = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            progressHud.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressHud.setTitleText(getString(R.string.buffring));
            progressHud.setCancelable(false);
            progressHud.show();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view made in onCreateView added this listener; a new view adds a new one.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }


    @Override
    public void onStartPlaying() {
        hideHUD();
    }

    private SweetAlertDialog progressHud;
    /**
     * Dismisses the buffering dialog if one is showing and clears the field, so calling it twice
     * is harmless.
     */
    private void hideHUD(){
        //hide Old Hud
        if(progressHud != null){
            progressHud.dismiss();
            progressHud = null;
        }
    }


    @Override
    public void onRefreshUI() {
        mPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetAll() {
        // After a player reset `lastPosPlaying` goes back to -1, so the next tap starts a playlist
        // instead of toggling one.
        mPlaylistAdapter.notifyDataSetChanged();

        //reset
        lastPosPlaying = -1;
    }


    @Override
    public void onPlayerError(String errorType) {
        // The buffering dialog is closed before the error alert so the two are never shown
        // together.
        hideHUD();


        //show errorr
        if (getActivity() != null) {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(errorType)
                    .show();
        }


        // Redraws the rows so their icons and colours reflect whatever `isPlaying` values the
        // models now hold.
        onRefreshUI();
    }

}
