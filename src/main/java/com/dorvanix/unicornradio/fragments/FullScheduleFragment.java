/*
 * Inflates the full-schedule layout, then initViews finds the views and themes them from Desing.
 * The background is set on phones only, and the text is black or white according to light mode. It
 * fills the views from the show JSON in the "json" argument and labels the time with the weekday
 * from "day". The fragment opts into the options menu so that handleOptionMenu can adjust the
 * action bar. A parsing error is printed, and any fields after the failing key stay empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One show from the "json" argument (title, desc, start_time, end_time, sch_image) on the
 * weekday given by "day".
 */
public class FullScheduleFragment extends Fragment {
    ImageView scheduleImageView;
    TextView titleTextView, timeTextView, descriptionTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are ignored; the fragment
        // manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.full_schedule_layout, null);
        initViews(rootView);
        // Needed so that onCreateOptionsMenu below runs for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View rootView) {
        scheduleImageView = (ImageView) rootView.findViewById(R.id.fullScheduleImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.fullScheduleTitleTextView);
        timeTextView = (TextView) rootView.findViewById(R.id.fullScheduleTimeTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.fullScheduleDescriptionTextView);

        // Added over the list on phones: own background and taps.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // The title and description are black on the light theme and white on the dark one, and
        // the time line is a grey to match.
        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        titleTextView.setTextColor(textColor);
        timeTextView.setTextColor(Desing.isLightMode() ? Color.DKGRAY : Color.LTGRAY);
        descriptionTextView.setTextColor(textColor);

        try {
            // A missing "json" argument parses "" and throws JSONException, so nothing is shown.
            JSONObject scheduleJsonObject = new JSONObject(getArguments().getString("json", ""));
            // The day is also the name of its string resource, as in ScheduleFragment.
            String day = getString(getResources().getIdentifier(getArguments().getString("day", "Sunday"), "string", getActivity().getPackageName()));
            titleTextView.setText(scheduleJsonObject.getString("title"));
            // For example, a day resolving to "Monday" with start_time "9:00 am" and end_time
            // "11:00 am" shows "Monday  9:00 AM - 11:00 AM", with two spaces after the day.
            timeTextView.setText(String.format("%s  %s - %s", day, scheduleJsonObject.getString("start_time").toUpperCase(),
                    scheduleJsonObject.getString("end_time").toUpperCase()));
            // The description is set as plain text, so any markup in desc shows literally.
            descriptionTextView.setText(scheduleJsonObject.getString("desc"));
            // An empty sch_image hides the view, and a missing key throws before the image step.
            if (scheduleJsonObject.getString("sch_image").isEmpty()) {
                scheduleImageView.setVisibility(View.GONE);
            } else {
                Picasso.with(getActivity()).load(scheduleJsonObject.getString("sch_image")).into(scheduleImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
