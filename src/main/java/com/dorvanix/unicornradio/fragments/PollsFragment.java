/*
 * Lists polls by their question text and sends a tapped poll either to its question screen or to
 * its results. initViews builds the list from the polls stored through Polls. A pull-to-refresh
 * runs PollsAsyncTask, which downloads the polls JSON, stores it through Polls and rebuilds the
 * list from that stored copy. pollsArray is shared by both list builders and by onItemClick, and
 * rows are built in array order so that a row position indexes straight into it. On a tap the
 * local database decides the route: a poll already recorded there opens PollResultsFragment with
 * its id, and any other poll opens PollQueastionFragment with its full JSON.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @see Fragment
 * <p>This Fragment handles with the Polls list<br>
 * For more information please look the layout:<br>
 * refresh_list_layout
 * @see com.dorvanix.unicornradio.dataclass.Polls
 * @see PollQueastionFragment
 * @see PollResultsFragment
 * @see SwipeRefreshLayout
 * @see android.widget.ListView
 */
public class PollsFragment extends Fragment implements AdapterView.OnItemClickListener
        ,SwipeRefreshLayout.OnRefreshListener{
    ListView pollsListView;
    /**
     * Holds the same order as the list rows. It is replaced on each successful refresh and read by
     * position in onItemClick.
     */
    JSONArray pollsArray;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout,null);
        initViews(rootView);
        // Enables onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Same phone rule as the other screens: hide and disable menu items 0 to 2 and show item
        // 3, so the menu needs at least four items.
        if (!Desing.isTabletDevice()){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);

        }
    }

    /**
     * This will assgine the view from the layout to the objects.
     */
    public void initViews(View rootView){
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor
                    ("background_color");
            // parseColor throws if the stored design value is not a valid colour string.
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        pollsListView = (ListView) rootView.findViewById(R.id.refershListView);
        // Read from the stored preference, so the last downloaded polls show without a network
        // call; before any download the result can be null or empty.
        pollsArray = Polls.getJsonObject(Polls.getPreference());
        List<String> pollsNames = new ArrayList<String>();
        try{
            // A null or empty array goes to the dialog branch, and the list gets no adapter.
            if (pollsArray!=null && pollsArray.length()>0) {
                // Every object must have "question"; a missing key throws, is caught below, and
                // leaves the list without an adapter.
                for (int i = 0; i < pollsArray.length(); i++)
                    pollsNames.add(pollsArray.getJSONObject(i).getString("question"));
                ArrayAdapter<String> arrayAdapter;
                // Light and dark themes get their own row layout and divider image.
                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.light_textview, pollsNames);
                    pollsListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                }
                else {
                    arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.dark_textview, pollsNames);
                    pollsListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }
                pollsListView.setAdapter(arrayAdapter);
            }
            else
                new SweetAlertDialog(getActivity()).setTitleText
                        (getString(R.string.Polls)).
                        setContentText(String.format(getString(R.string.no_polls), getString(R.string.app_name))).show();
        }
        catch(JSONException e){
            // A parse failure is only logged, and the screen stays empty.
            e.printStackTrace();
        }
        // Also with no polls saved yet, so a pull can load them and their rows can be tapped.
        pollsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * This class will retrive the data in json format from the server.
     * @see AsyncTask
     * @see SwipeRefreshLayout
     */
    private class PollsAsyncTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            String refreshUrl = String.format(("http://%s.radiohost.example/account/users.assets/%s/json/%s/polls.json"),"www",AppController.getInstance().getString(R.string.username),"v6.0");
            // Appending the current milliseconds makes each request URL different, so no cache
            // between the app and the server answers with an older copy.
            refreshUrl+="?time="+System.currentTimeMillis();
            String json = ServerUtilities.getJsonParsing(refreshUrl);
            // Stored first, and onPostExecute rebuilds the list from the stored copy, so the
            // screen and the next initViews read the same data.
            Polls.saveInPrefrecenc(json);
            // True only when the download returned a body.
            return json!=null?true:false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the fragment was detached during the download, neither the list nor the spinner
            // is touched.
            if (isAdded()) {
                if (result) {
                    // Re-read from the preference written in doInBackground and assigned to the
                    // shared field, so onItemClick sees the new order.
                    pollsArray = Polls.getJsonObject(Polls.getPreference());
                    List<String> pollsNames = new ArrayList<String>();
                    for (int i = 0; i < pollsArray.length(); i++) {
                        try {
                            pollsNames.add(pollsArray.getJSONObject(i).getString("question"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same theme choice as initViews, repeated because a new adapter replaces the
                    // old one.
                    ArrayAdapter<String> arrayAdapter;
                    if (Desing.isLightMode()) {
                        arrayAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.light_textview, pollsNames);
                        pollsListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                    } else {
                        arrayAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.dark_textview, pollsNames);
                        pollsListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                    }
                    pollsListView.setAdapter(arrayAdapter);
                }
                // Runs whether or not the download succeeded, undoing onRefresh's change and
                // stopping the spinner; on failure the previous list stays.
                pollsListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The helper is a shared instance obtained with the application context, not the
            // activity.
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
            //opening the database in order it to query
            if (dbHelper.openDB()) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                //checking if the poll is already in the table
                if (dbHelper.isPollInTable(pollsArray.getJSONObject(position).getString("poll_id"))){
                    PollResultsFragment pollResultsFragment = new PollResultsFragment();
                    Bundle bundle = new Bundle();
                    // PollResultsFragment reads this key in its initViews.
                    bundle.putString("poll_id",pollsArray.getJSONObject(position).getString("poll_id"));
                    pollResultsFragment.setArguments(bundle);
                    // Tablets replace the content of mainFrameLayout, while phones add the new
                    // screen on top of this one. Both push onto "MENU_STACK", so Back returns to
                    // the list.
                    if (Desing.isTabletDevice())
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left
                                ,R.anim.slide_in_right,R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, pollResultsFragment,
                                        PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    else
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left
                                ,R.anim.slide_in_right,R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, pollResultsFragment,
                                        PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                }
                //if the poll is not in the table
                else {
                    // The whole poll object is passed as a string, so the question screen needs no
                    // download of its own.
                    String json = pollsArray.getJSONObject(position).toString();
                    PollQueastionFragment pollQueastionFragment = new PollQueastionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("json",json);
                    pollQueastionFragment.setArguments(bundle);
                    if (Desing.isTabletDevice())
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left
                                ,R.anim.slide_in_right,R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, pollQueastionFragment,
                                        PollQueastionFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    else
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left
                                ,R.anim.slide_in_right,R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, pollQueastionFragment,
                                        PollQueastionFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                }
                // Reached only after the id check and the commit call; commit schedules the
                // transaction rather than running it at once.
                dbHelper.closeDB();
            }
        }
        catch (JSONException e) {
            // A tapped object without "poll_id" ends here, logged, with no navigation.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Cleared while loading; PollsAsyncTask.onPostExecute sets it back.
        pollsListView.setScrollContainer(false);
        // A new task each time, because an AsyncTask instance can execute only once.
        new PollsAsyncTask().execute();
    }
}
