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
import android.widget.ExpandableListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventListAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is class is used to show Events List data.
 * This class extends Fragment and Events represnet class with help of this model we can get all the information for Event,
 * As our Events are grouped by each months we have another model class MonthEvents with the help of this class we can get data month wise.
 */
public class EventListFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    ExpandableListView eventsListView;
    Events eventsModel;
    ArrayList<MonthEvents> eventList = new ArrayList<MonthEvents>();
    JSONArray eventsJsonArray;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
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
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View rootView) {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        eventsListView = (ExpandableListView) rootView.findViewById(R.id.refershListView);

        eventsModel = new Events();
        updateUI();

        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        eventsListView.setGroupIndicator(null);
        eventsListView.setDivider(null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                eventsListView.setScrollContainer(false);
                new EventsAsyncTask().execute();
            }
        });

    }

    private void updateUI() {
        // The list is rebuilt from scratch each time, so a refresh never duplicates months.
        eventList.clear();
        if (eventsModel != null) {
            eventsJsonArray = eventsModel.getJsonObject();
            if (eventsJsonArray != null) {

                // Events are grouped by month number as a string key; each month gets one
                // MonthEvents bucket and keeps events in JSON order.
                HashMap<String, MonthEvents> monthDic = new HashMap<>();
                for (int i = 0; i < eventsJsonArray.length(); i++) {
                    try {
                        EventData eventData = new EventData(eventsJsonArray.getJSONObject(i));
                        MonthEvents monthEvent;
                        String key = Integer.toString(eventData.eventMonth);
                        if (monthDic.containsKey(key)) {
                            monthEvent = monthDic.get(key);

                        } else {
                            monthEvent = new MonthEvents();
                            monthEvent.monthOfEvent = eventData.eventMonth;

                            monthDic.put(key, monthEvent);
                        }
                        monthEvent.eventDataArrayList.add(eventData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Walks twelve months starting at the current one and wrapping after 12, e.g.
                // starting at 11 gives 11, 12, 1, 2 and so on up to 10, so upcoming months come
                // first. Months with no events are left out.
                int currentMonth = DateHelper.getMonth() + 1;
                for (int i = 0; i < 12; i++) {
                    // Only months 1 to 12 match the keys, so an eventMonth outside that range
                    // never appears in the list.
                    if (currentMonth > 12) {
                        currentMonth = 1;
                    }
                    String key = Integer.toString(currentMonth);
                    if (monthDic.containsKey(key)) {
                        MonthEvents monthEvent = monthDic.get(key);
                        eventList.add(monthEvent);
                    }

                    currentMonth = currentMonth + 1;
                }

            }
        }
        if (eventList.size() > 0) {
            eventsListView.setAdapter(new EventListAdapter(getActivity(), eventList));

            eventsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Group and child positions index eventList directly, which matches the
                    // adapter built from that same list.
                    onEventItemClick(eventList.get(groupPosition).eventDataArrayList.get(childPosition));
                    return false;
                }
            });
            // The first group, the nearest month with events, is opened by default; this is safe
            // because the list is non-empty here.
            eventsListView.expandGroup(0);
        } else {
            // With no events the list is emptied and an alert is shown; this also happens after a
            // refresh that returns an empty array.
            eventsListView.setAdapter((EventListAdapter) null);
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.Events))
                    .setContentText(String.format(getString(R.string.no_events), getString(R.string.app_name)))
                    .show();
        }
    }

    private void onEventItemClick(EventData eventData) {
        EventDetailFragment eventDetailFragment = new EventDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(Events.EventModel, eventData);
        eventDetailFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tablets replace the current fragment, while phones add the detail on top of the list;
        // both go on the same back stack so Back returns to the list.
        if (Desing.isTabletDevice()) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, eventDetailFragment, EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();

        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, eventDetailFragment, EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }
    }

    /**
     * This AsyncTask class is used to Fetch JSON array for events and updateUI method is called
     */
    private class EventsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // Network fetch runs off the main thread; a null reply means failure and keeps the
            // cached events untouched. The application context stays usable after the screen is
            // left, unlike getActivity().
            String json = ServerUtilities.getJsonWithAPI("events", AppController.getInstance());
            if (json != null) {
                result = true;
                // The reply is saved first, and updateUI then reads it back through
                // eventsModel.getJsonObject().
                eventsModel.saveInPreference(json);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean eventsSaved) {
            super.onPostExecute(eventsSaved);
            // The screen may have been left while the fetch ran; its view then reads the saved
            // events when it is made again.
            if (!isAdded()) {
                return;
            }

            if (eventsSaved) {
                updateUI();
            }

            // Scrolling and the refresh spinner are restored whether or not the fetch succeeded.
            eventsListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
