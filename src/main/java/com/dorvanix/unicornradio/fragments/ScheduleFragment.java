/*
 * Shows one channel's schedule for one day as a list. The list is built from a JSON array passed
 * in the fragment arguments under "json". The "day" argument names a string resource, and
 * "channel" is used in the empty-list message. initViews runs from onCreateView, builds the
 * ScheduleAdapter, and shows either the list or a message when the list has no rows. Tapping a row
 * opens FullScheduleFragment with that row's JSON and the same day. The inner task downloads the
 * whole schedule, stores it through Schedule, and rebuilds the adapter from the stored copy using
 * the "day" and "position" arguments.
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
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ScheduleAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    ListView scheduleListView;
    TextView scheduleTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    ScheduleAdapter scheduleAdapter;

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
        // On phones the first three options-menu items are hidden and disabled and the fourth is
        // shown, so the menu must hold at least four items or getItem throws.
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
        // The "day" argument is a resource name, not display text: it is looked up as a string
        // resource in the app package, and a name with no matching string makes getString fail.
        String day = getString(getResources().getIdentifier(getArguments().getString("day"), "string", getActivity().getPackageName()));
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        scheduleListView = (ListView) rootView.findViewById(R.id.refershListView);
        scheduleTextView = (TextView) rootView.findViewById(R.id.scheduleTextView);
        try {
            // A missing "json" argument becomes an empty string, which fails to parse; the page
            // then shows as an empty schedule.
            scheduleAdapter = new ScheduleAdapter(new JSONArray(getArguments().getString("json", "")));
        } catch (JSONException e) {
            e.printStackTrace();
            scheduleAdapter = new ScheduleAdapter(new JSONArray());
        }
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        if (Desing.isLightMode())
            scheduleListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        else
            scheduleListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        // An empty adapter, including the fallback after a parse failure, shows the no-schedule
        // message filled with the channel name and the localized day, with its text colour
        // following light or dark mode.
        if (scheduleAdapter.getCount() == 0) {
            scheduleTextView.setVisibility(View.VISIBLE);
            scheduleTextView.setText(String.format(getString(R.string.no_schedule_channel), getArguments().getString("channel", ""), day));
            scheduleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);

        } else {
            scheduleTextView.setVisibility(View.INVISIBLE);
        }
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // The refresh gesture is switched off after the listener is set, so swiping never reaches
        // onRefresh.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is taken to be the JSON string of one entry; any other item type makes
        // this cast throw.
        String json = (String) scheduleAdapter.getItem(position);
        FullScheduleFragment fullScheduleFragment = new FullScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putString("day", getArguments().getString("day"));
        fullScheduleFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tablets replace the content of mainFrameLayout, while phones add the detail on top of
        // this page. Both go on the MENU_STACK back stack, so Back returns here.
        if (Desing.isTabletDevice()) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fullScheduleFragment, FullScheduleFragment.class.getSimpleName())
                    .addToBackStack("MENU_STACK").commit();
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fullScheduleFragment, FullScheduleFragment.class.getSimpleName())
                    .addToBackStack("MENU_STACK").commit();
        }

    }

    @Override
    public void onRefresh() {
    }

    /**
     * Fetches the full schedule off the main thread, stores it, and on success rebuilds this
     * page's list from the stored copy.
     */
    private class ScheduleAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String json = ServerUtilities.getJsonParsing(String.format("http://%s.radio-host.example/account/users.assets/%s/%s/json/schedule.php", "www", getString(R.string.username)));
            Schedule.saveInPrefrecenc(json);
            // The result is true only when the download returned text. The result is stored
            // through Schedule before this check, even when it is null.
            return json != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    // The stored schedule is narrowed to this fragment's day, then to the channel
                    // at the "position" argument (0 if absent), then to its channel_schedule
                    // array. If any step fails, the old adapter is kept and set again below.
                    scheduleAdapter = new ScheduleAdapter(Schedule.getJsonObject(Schedule.getPreference(), getArguments().getString("day"))
                            .getJSONObject(getArguments().getInt("position", 0))
                            .getJSONArray("channel_schedule"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scheduleListView.setAdapter(scheduleAdapter);
            }
            scheduleListView.setScrollContainer(true);
            // The refresh indicator is cleared whether or not the download succeeded.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
