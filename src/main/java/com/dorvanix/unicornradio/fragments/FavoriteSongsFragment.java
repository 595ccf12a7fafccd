/*
 * Reads the favorite songs saved in the local database on a background task and lists them;
 * tapping a row opens a full-screen activity with that song's name and stored JSON. initViews
 * shows the progress bar and starts the task. The task's onPostExecute hides the bar, then either
 * sets a new adapter or shows a toast when the table is empty. On phones the options menu hides
 * the first three items and shows the fourth.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.FavoriteSongsAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

/**
 * This is class is used to show Listview data for Favorite Songs stored in the database.
 */
public class FavoriteSongsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created only once a non-empty list arrives; onItemClick reads rows through it by position.
     */
    FavoriteSongsAdapter favoriteSongsAdapter;
    ProgressBar progressBar;
    ListView favoritesListView;

    /**
     * Overrided method of Fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_listview_layout, null);

        initViews(rootView);
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Override method of Fragment and it will be called before showing the menu or pressing menu button.
     * We handle Menu items visibility.
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On phones the menu must hold at least four items: indexes 0 to 2 are hidden and disabled
        // and index 3 is shown. Tablets keep the menu as inflated.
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
        favoritesListView = (ListView) rootView.findViewById(R.id.menulistView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.menulistViewProgressBar);
        favoritesListView.setOnItemClickListener(this);

        // The divider drawable follows the light or dark theme.
        if (Desing.isLightMode()) {
            favoritesListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            favoritesListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // The bar stays visible until onPostExecute hides it on the main thread.
        progressBar.setVisibility(View.VISIBLE);
        new FavoriteAsyncTask().execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header view is added to this list, so position maps straight to the adapter row. Each
        // row is a ContentValues holding the "song_name" and "song_json" keys.
        ContentValues contentValues = favoriteSongsAdapter.getItem(position);

        String artistAndTitle = contentValues.getAsString("song_name");
        String json = contentValues.getAsString("song_json");

        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
        intent.putExtra("song", artistAndTitle);
        intent.putExtra("json", json);

        startActivity(intent);
    }


    /**
     * This AsyncTask class is used to Fetch favorite song data from Database
     */
    private class FavoriteAsyncTask extends AsyncTask<Void, Void, List<ContentValues>> {

        @Override
        protected List<ContentValues> doInBackground(Void... params) {
            // Stays null when the fragment is detached or openDB fails; onPostExecute then only
            // hides the progress bar.
            List<ContentValues> list = null;
            if (isAdded()) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                // The database is closed right after the read, and only when it opened.
                if (databaseHelper.openDB()) {
                    list = databaseHelper.getAllSongsFromTable();
                    databaseHelper.closeDB();
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ContentValues> list) {
            super.onPostExecute(list);

            // UI work is skipped if the fragment was detached while the query ran, since
            // getActivity and getString need an attached fragment.
            if (isAdded()) {
                progressBar.setVisibility(View.INVISIBLE);

                if (list != null) {
                    // A non-null empty list means no favorites are stored, which gets a toast
                    // instead of an adapter.
                    if (list.size() == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.favorite_no_like), Toast.LENGTH_LONG).show();
                    } else {
                        favoriteSongsAdapter = new FavoriteSongsAdapter(list, getActivity());
                        favoritesListView.setAdapter(favoriteSongsAdapter);
                    }
                }
            }
        }
    }
}
