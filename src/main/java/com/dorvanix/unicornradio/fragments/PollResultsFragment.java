/*
 * Shows the results of one poll chosen by the caller. onCreateView inflates the layout and calls
 * initViews, which binds the views, colours them for the current theme, shows the progress bar and
 * starts PollAsyncTask with the "poll_id" argument. The task downloads the account's whole results
 * list off the main thread and picks the entry for that id. Its onPostExecute then hides the
 * progress bar and fills the list, the question and the vote total from that entry. The fragment
 * must be created with a Bundle holding "poll_id", as PollsFragment does.
 */
package com.dorvanix.unicornradio.fragments;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PollResultAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see Fragment
 * <p>This Fragment handles with the Poll results<br>
 * For more information please look the layout:<br>
 * polls_result_layout
 * @see com.dorvanix.unicornradio.dataclass.Polls
 * @see PollsFragment
 * @see PollQueastionFragment
 * @see com.dorvanix.unicornradio.adapters.PollResultAdapter
 */
@SuppressWarnings("unused")
public class PollResultsFragment extends Fragment {
    ListView pollListView;
    TextView questionTextView , totalTextView  , numberTextView;
    ProgressBar progressBar;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.polls_result_layout,null);
        initViews(rootView);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On phones the first three items of the host's menu are hidden and disabled and the
        // fourth is shown; on tablets the menu stays as inflated. The menu must have at least four
        // items.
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
            // Color.parseColor throws IllegalArgumentException if the stored value is not a colour
            // string such as "#RRGGBB".
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        pollListView = (ListView) rootView.findViewById(R.id.pollListView);
        questionTextView = (TextView) rootView.findViewById(R.id.pollQuestionTextView);
        totalTextView = (TextView) rootView.findViewById(R.id.totalVotesTextView);
        numberTextView = (TextView) rootView.findViewById(R.id.totalVotesNumTextView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pollProgressBar);
        pollListView.setDividerHeight(0);
        // Stays visible until onPostExecute hides it, so it covers the whole download.
        progressBar.setVisibility(View.VISIBLE);
        // Light mode uses darker text and dark mode lighter text, so the labels contrast with the
        // background.
        if (Desing.isLightMode()){
            questionTextView.setTextColor(Color.DKGRAY);
            totalTextView.setTextColor(Color.BLACK);
            numberTextView.setTextColor(Color.DKGRAY);
        }else {
            questionTextView.setTextColor(Color.LTGRAY);
            totalTextView.setTextColor(Color.WHITE);
            numberTextView.setTextColor(Color.LTGRAY);
        }
        // Started last so the views that onPostExecute writes to are already bound; getArguments()
        // must be non-null and hold "poll_id".
        new PollAsyncTask().execute(getArguments().getString("poll_id"));
    }

    /**
     * This class will retrive the data in json format from the server.
     * @see AsyncTask
     * @see ProgressBar
     */
    private class PollAsyncTask extends AsyncTask<String,Void,JSONObject>{

        @Override
        protected JSONObject doInBackground(String... strings) {
            String poll_id = strings[0];
            // One results file per account, named by R.string.username, holds every poll; the
            // wanted poll is picked out below.
            String refershUrl = String.format("http://%s.radiohost.example/account/users.assets/%s/%s/json/polls-results.php", "www",
                    "v6.0", AppController.getInstance().getString(R.string.username));
            String json = ServerUtilities.getJsonParsing(refershUrl);
            JSONObject jsonObject = null;
            try {
                // A null or non-array response throws here and lands in the catch, which returns
                // null.
                JSONArray jsonArray = new JSONArray(json);
                // Linear scan returning the first entry whose "poll_id" matches. For example, with
                // ids "7", "9" and "12" and the argument "9", it returns at i = 1. An entry
                // without "poll_id" throws and ends the scan with null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("poll_id").equals(poll_id))
                        return jsonObject;
                }
                // no results for this poll
                jsonObject = null;
            }
            catch (Exception e){
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Views are touched only while the fragment is attached; a result that arrives after
            // the user has left is dropped.
            if (isAdded()) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.INVISIBLE);
                // Null means no match or a failure; the list then stays empty and only the
                // progress bar is hidden.
                if (jsonObject!=null) {
                    PollResultAdapter pollResultAdapter = new PollResultAdapter
                            (jsonObject);
                    pollListView.setAdapter(pollResultAdapter);
                    try {
                        questionTextView.setText(jsonObject.getString("poll_question"));
                        // The total is the adapter's sum field, taken from the same object. The ""
                        // prefix passes a String, since setText(int) would read the number as a
                        // resource id.
                        numberTextView.setText(""+pollResultAdapter.sum);
                    } catch (JSONException e) {
                        // A missing "poll_question" leaves the question and total unset, while the
                        // adapter is already attached.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
