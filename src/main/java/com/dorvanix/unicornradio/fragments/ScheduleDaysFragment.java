/*
 * Lets the user pick a schedule day. WeekAdapter fills the list, and onItemClick either pops the
 * back stack for row 0 or opens SchedulePagerFragment. The pager gets the chosen day's English
 * name as its "day" argument. The mapping relies on WeekAdapter listing Sunday to Saturday in rows
 * 1 to 7, the same order as DAYS.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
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

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.adapters.WeekAdapter;
import com.dorvanix.unicornradio.dataclass.Desing;

/**
 * Schedule day picker (WeekAdapter): row 0 goes back, rows 1 to 7 open that day's schedule.
 */
public class ScheduleDaysFragment extends Fragment implements AdapterView.OnItemClickListener {

    // English names: the schedule JSON key and the string resource name of each day.
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    ListView daysListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.schedule_days_layout, null);
        daysListView = (ListView) rootView.findViewById(R.id.scheduleDaysListView);
        daysListView.setAdapter(new WeekAdapter());
        daysListView.setOnItemClickListener(this);
        // Phones only; tablets keep the default background.
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 acts as a Back button and removes the top back stack entry.
        if (position == 0) {
            getFragmentManager().popBackStack();
        } else {
            SchedulePagerFragment schedulePagerFragment = new SchedulePagerFragment();
            Bundle bundle = new Bundle();
            // Position 1 gives DAYS[0], "Sunday"; position 7 gives "Saturday". A row past 7 would
            // fall outside the array.
            bundle.putString("day", DAYS[position - 1]);
            schedulePagerFragment.setArguments(bundle);
            // Replaced rather than added: the pager does not take the taps of the list below it.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, schedulePagerFragment, SchedulePagerFragment.class.getSimpleName())
                    .addToBackStack("MENU_STACK").commit();
        }
    }
}
