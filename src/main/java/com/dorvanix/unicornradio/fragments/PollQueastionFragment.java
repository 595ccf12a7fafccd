/*
 * Shows one poll and records a vote. initViews builds a PollQuestionAdapter from the "json"
 * argument. onItemClick turns a tapped answer row into poll and option ids, and sendVote posts
 * them with the user name through the app's Volley queue. The isVoting flag is set before sending
 * and cleared in both response callbacks, and it blocks further votes while one is pending. A
 * "SUCCESS" reply stores the poll id in the local database, and openResults swaps this screen for
 * PollResultsFragment; any other reply or a network error only shows a toast.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.adapters.PollQuestionAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One poll ("json"): the question and its answers. A tapped answer is sent as the vote; once the
 * server accepts it the poll is remembered as answered and its results are shown.
 *
 * @see PollsFragment
 * @see PollResultsFragment
 */
public class PollQueastionFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView pollListView;
    PollQuestionAdapter pollQuestionAdapter;
    /**
     * Cleared only in the two Volley callbacks, before their isAdded checks, so it is reset even
     * after the fragment has gone.
     */
    boolean isVoting = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.poll_question_layout, null);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View rootView) {
        pollListView = (ListView) rootView.findViewById(R.id.pollQuestionListView);
        // Added over the polls list on phones: own background and taps.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // The divider image follows the light or dark design mode.
        if (Desing.isLightMode())
            pollListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        else
            pollListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        try {
            // On a JSONException the adapter stays null and no click listener is set, so the list
            // is empty and onItemClick never runs against a null adapter.
            pollQuestionAdapter = new PollQuestionAdapter(new JSONObject(getArguments().getString("json", "")));
            pollListView.setAdapter(pollQuestionAdapter);
            pollListView.setOnItemClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the question; one vote at a time.
        if (position == 0 || isVoting)
            return;
        // The answer row's values hold "poll_id" and "id"; a null row means nothing to send, and
        // isVoting stays false.
        ContentValues answer = pollQuestionAdapter.getItem(position);
        if (answer == null)
            return;
        // Set before the request is queued, so a second tap that arrives before the reply is
        // ignored.
        isVoting = true;
        sendVote(answer.getAsString("poll_id"), answer.getAsString("id"));
    }

    public void sendVote(final String pollId, final String optionId) {
        String url = "https://www.radiohost.example/account/process_poll.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so the flag resets even when the rest is skipped.
                        isVoting = false;
                        // Once detached, getActivity() would be null, so the local record and the
                        // results screen are both skipped.
                        if (!isAdded())
                            return;
                        // Only the text "SUCCESS" counts as accepted, after trimming surrounding
                        // whitespace: " SUCCESS\n" passes, "success" does not.
                        if (response.trim().equals("SUCCESS")) {
                            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                            // If the database cannot be opened, the poll is not stored, but the
                            // results still open.
                            if (dbHelper.openDB()) {
                                dbHelper.insertPollIdToPollsTable(pollId);
                                dbHelper.closeDB();
                            }
                            openResults(pollId);
                        } else {
                            Toast.makeText(getActivity(), R.string.screens_poll_vote_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isVoting = false;
                        if (isAdded())
                            Toast.makeText(getActivity(), R.string.screens_poll_vote_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the form body of the POST; user_id is the value of the
                // app's username string resource.
                Map<String, String> params = new HashMap<String, String>();
                params.put("poll_id", pollId);
                params.put("option_id", optionId);
                params.put("user_id", AppController.getInstance().getString(R.string.username));
                return params;
            }
        };
        // The request runs asynchronously, and Volley delivers both callbacks on the main thread,
        // which lets them touch the fragment and its views.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * The results take this question's place, so Back goes to the polls list.
     */
    private void openResults(String pollId) {
        PollResultsFragment pollResultsFragment = new PollResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("poll_id", pollId);
        pollResultsFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        // Popping first removes this question's entry, so Back from the results returns to the
        // polls list. The pop and the transaction below are queued in this order.
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        // On tablets the results replace what the frame holds; on phones they are added on top,
        // the same way this question screen is layered with its own background and taps.
        if (Desing.isTabletDevice())
            fragmentTransaction.replace(R.id.mainFrameLayout, pollResultsFragment, PollResultsFragment.class.getSimpleName());
        else
            fragmentTransaction.add(R.id.mainFrameLayout, pollResultsFragment, PollResultsFragment.class.getSimpleName());
        // The "MENU_STACK" name matches the back stack entries the other screens add.
        fragmentTransaction.addToBackStack("MENU_STACK").commit();
    }
}
