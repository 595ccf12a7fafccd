/*
 * Pages through the channels scheduled for one day, one ScheduleFragment per channel, with a title
 * showing the current channel's name and left and right arrow buttons. initView reads the day's
 * array of channels from the stored schedule, opens the current station's page, and wires the
 * pager and arrows. scheduleJsonArray is shared by the page adapter, the title and the arrow
 * logic, so it must be loaded before the adapter is created. After setup, each page change,
 * whether by swipe or by arrow, goes through onPageSelected, which sets the title and which arrows
 * show. onHiddenChanged and hideFragment hide the whole view, or restore it with arrows that match
 * the current page.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;

import org.json.JSONArray;
import org.json.JSONException;

public class SchedulePagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager scheduleViewPager;
    /**
     * Holds the channels for the selected day, each object carrying channel_name and
     * channel_schedule. It stays null when Schedule.getJsonObject returns null for the day.
     */
    private JSONArray scheduleJsonArray;
    private TextView channelTextView;
    private ImageButton leftImageButton, rightImageButton;
    /**
     * Created only when the day has a schedule, so it stays null on the no-schedule path.
     */
    private SchedulePageAdapter schedulePageAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_pager_layout, null);
        initView(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same menu rule as the single schedule page: on phones only the fourth item stays
        // visible, so at least four items are needed.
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.w("SchedulePagerFragment", "onHiddenChanged" + (hidden ? " true" : " false"));
        if (hidden) {
            scheduleViewPager.setVisibility(View.GONE);
            leftImageButton.setVisibility(View.GONE);
            rightImageButton.setVisibility(View.GONE);
            channelTextView.setVisibility(View.GONE);
        } else {
            // The arrows follow the page. For example, with 3 channels, page 0 shows only right,
            // page 1 shows both, and page 2 shows only left.
            int position = scheduleViewPager.getCurrentItem();
            scheduleViewPager.setVisibility(View.VISIBLE);
            channelTextView.setVisibility(View.VISIBLE);
            if (position == 0) {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            } else if (position > 0 && position < schedulePageAdapter.getCount() - 1) {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            } else {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initView(View view) {
        channelTextView = (TextView) view.findViewById(R.id.channelTextView);
        leftImageButton = (ImageButton) view.findViewById(R.id.leftImageButton);
        rightImageButton = (ImageButton) view.findViewById(R.id.rightImageButton);
        scheduleViewPager = (ViewPager) view.findViewById(R.id.schedulePager);
        if (Desing.isLightMode()) {
            channelTextView.setTextColor(Color.BLACK);
        } else {
            channelTextView.setTextColor(Color.WHITE);
        }
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // The current station's index is used directly as the starting page number.
        int currentChannel = Channel.getCurrentStation();
        // The arguments must be set before the view is created; a missing day falls back to
        // Sunday.
        String day = getArguments().getString("day", "Sunday");
        try {
            scheduleJsonArray = Schedule.getJsonObject(Schedule.getPreference(), day);
            // No channels for this day: the arrows and title are cleared, and a dialog names the
            // localized day and the app. No adapter or listeners are set up.
            if (scheduleJsonArray==null) {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
                channelTextView.setText("");
                new SweetAlertDialog(getActivity()).setTitleText(getString(R.string.Schedule))
                        .setContentText(String.format(getString(R.string.no_event_start), getString(getResources().getIdentifier(day, "string", getActivity().getPackageName())), getString(R.string.app_name))).show();
            } else {
                schedulePageAdapter = new SchedulePageAdapter(getChildFragmentManager());
                scheduleViewPager.setAdapter(schedulePageAdapter);
                scheduleViewPager.setCurrentItem(currentChannel);
                // The pager keeps to its pages: a station past the day's channels opens the last.
                currentChannel = scheduleViewPager.getCurrentItem();
                // The listener is added after the jump to the starting page, so onPageSelected is
                // called by hand below to set the title and arrows for that page.
                scheduleViewPager.addOnPageChangeListener(this);
                leftImageButton.setOnClickListener(this);
                rightImageButton.setOnClickListener(this);
                onPageSelected(currentChannel);
                if (currentChannel == 0) {
                    leftImageButton.setVisibility(View.INVISIBLE);
                } else if (currentChannel == schedulePageAdapter.getCount() - 1) {
                    rightImageButton.setVisibility(View.INVISIBLE);
                }
                // A single channel hides both arrows. This step is needed because onPageSelected
                // at page 0 shows the right arrow whenever the array is non-empty, including at
                // length 1.
                if (scheduleJsonArray.length() == 1) {
                    leftImageButton.setVisibility(View.INVISIBLE);
                    rightImageButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The title comes from the channel object at this page; a missing channel_name throws
            // and leaves the title and arrows unchanged.
            channelTextView.setText(scheduleJsonArray.getJSONObject(position).getString("channel_name"));
            if (position == 0) {
                leftImageButton.setVisibility(View.INVISIBLE);
                if (scheduleJsonArray.length() > 0) {
                    rightImageButton.setVisibility(View.VISIBLE);
                } else {
                    rightImageButton.setVisibility(View.INVISIBLE);
                }
            } else if (position == schedulePageAdapter.getCount() - 1) {
                rightImageButton.setVisibility(View.INVISIBLE);
                if (scheduleJsonArray.length() > 0) {
                    leftImageButton.setVisibility(View.VISIBLE);
                } else {
                    leftImageButton.setVisibility(View.INVISIBLE);
                }
            } else {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The arrows move one page with animation and stop at 0 and at count-1. The pager then
        // calls onPageSelected, which updates the arrows.
        int position = scheduleViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.leftImageButton:
                if (position > 0)
                    scheduleViewPager.setCurrentItem(--position, true);
                break;
            case R.id.rightImageButton:
                if (position < schedulePageAdapter.getCount() - 1)
                    scheduleViewPager.setCurrentItem(++position, true);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Same visibility rules as onHiddenChanged, callable directly rather than through the
     * fragment's hidden state. Showing at any page past 0 reads the adapter's count.
     */
    public void hideFragment(boolean hide) {
        if (hide) {
            scheduleViewPager.setVisibility(View.GONE);
            leftImageButton.setVisibility(View.GONE);
            rightImageButton.setVisibility(View.GONE);
            channelTextView.setVisibility(View.GONE);
        } else {
            int position = scheduleViewPager.getCurrentItem();
            scheduleViewPager.setVisibility(View.VISIBLE);
            channelTextView.setVisibility(View.VISIBLE);
            if (position == 0) {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            } else if (position > 0 && position < schedulePageAdapter.getCount() - 1) {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            } else {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the child fragment manager because the pages live inside this fragment. Offscreen pages
     * are destroyed with their state saved and rebuilt through getItem.
     */
    private class SchedulePageAdapter extends FragmentStatePagerAdapter {

        public SchedulePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public ScheduleFragment getItem(int position) {
            ScheduleFragment scheduleFragment = new ScheduleFragment();
            Bundle bundle = new Bundle();
            try {
                // Each page gets its channel's schedule as JSON text plus the day, channel name
                // and index that ScheduleFragment reads. If a JSON lookup fails, the bundle holds
                // only the entries put before the failure.
                bundle.putString("json", scheduleJsonArray.getJSONObject(position).getJSONArray("channel_schedule").toString());
                bundle.putString("day", getArguments().getString("day"));
                bundle.putString("channel", scheduleJsonArray.getJSONObject(position).getString("channel_name"));
                bundle.putInt("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            scheduleFragment.setArguments(bundle);
            return scheduleFragment;
        }

        @Override
        public int getCount() {
            // Read from scheduleJsonArray on every call, so it must not be called before initView
            // has loaded the array.
            return scheduleJsonArray.length();
        }
    }
}
