/*
 * Lists an event's details as one information row followed by one row per link button from
 * urlDataList. Two view types keep the list from recycling the information row as a button row or
 * the reverse. The information row is filled once when inflated, and when the event has usable
 * coordinates it hands its MapView to the fragment and asks the fragment to load the map;
 * otherwise the map is hidden.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;

import java.util.ArrayList;

/**
 * Rows under the event header: row 0 is the event information with its map, rows 1..n are the
 * link buttons (EventDetailFragment reads list position 2 as button 0).
 */
public class EventDetailAdapter extends BaseAdapter {
    ArrayList<EventDetailFragment.URLData> urlDataList;
    LayoutInflater layoutInflater;
    EventData eventData;
    /**
     * Receives this adapter's MapView and is asked to load it; see initInfoRow.
     */
    EventDetailFragment eventDetailFragment;

    public EventDetailAdapter(ArrayList<EventDetailFragment.URLData> urlDataList, Context context, EventData eventData,
                              EventDetailFragment eventDetailFragment) {
        this.urlDataList = urlDataList;
        this.layoutInflater = LayoutInflater.from(context);
        this.eventData = eventData;
        this.eventDetailFragment = eventDetailFragment;
    }

    @Override
    public int getCount() {
        // Without event data there is neither an information row nor buttons.
        return eventData == null ? 0 : urlDataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the event itself and button rows are shifted by one: with three buttons
        // the count is 4 and position 2 returns urlDataList.get(1).
        return position == 0 ? eventData : urlDataList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returned types must stay in the range 0 to getViewTypeCount() minus one, which is why that
     * count is 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The information row is filled only when inflated; a reused one already shows this
            // same event.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.event_detail_info_entry, parent, false);
                initInfoRow(convertView);
            }
        } else {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.event_detail_button_entry, parent, false);
            }
            // Button rows are refilled on every bind because a reused row may have shown another
            // button.
            EventDetailFragment.URLData urlData = urlDataList.get(position - 1);
            convertView.findViewById(R.id.eventButtonLayout).setBackgroundResource(urlData.btnBackgroundImageId);
            ((ImageView) convertView.findViewById(R.id.eventButtonImageView)).setImageResource(urlData.btnImageId);
            ((TextView) convertView.findViewById(R.id.eventButtonTextView)).setText(urlData.btnText);
        }
        return convertView;
    }

    private void initInfoRow(View infoView) {
        TextView descriptionTextView = (TextView) infoView.findViewById(R.id.eventDescriptionTextView);
        TextView addressTextView = (TextView) infoView.findViewById(R.id.eventAddressTextView);
        TextView ageTextView = (TextView) infoView.findViewById(R.id.eventAgeTextView);
        MapView mapView = (MapView) infoView.findViewById(R.id.eventMapView);

        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        descriptionTextView.setTextColor(textColor);
        addressTextView.setTextColor(textColor);
        ageTextView.setTextColor(textColor);

        descriptionTextView.setText(eventData.description);
        addressTextView.setText(eventData.eventAddress);
        // Empty address or age lines are removed rather than left as blank space.
        addressTextView.setVisibility(eventData.eventAddress.isEmpty() ? View.GONE : View.VISIBLE);
        ageTextView.setText(eventData.fromAge);
        ageTextView.setVisibility(eventData.fromAge.isEmpty() ? View.GONE : View.VISIBLE);

        // The fragment drives the map's life cycle and puts the marker on it once it is ready.
        if (isNumber(eventData.latitude) && isNumber(eventData.longitude)) {
            // The field is set before loadMap so the fragment already holds this row's MapView
            // when loading starts.
            eventDetailFragment.mapView = mapView;
            eventDetailFragment.loadMap();
        } else {
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * True when Double.parseDouble accepts the text, e.g. "52.37" or "-0.12"; an empty string or
     * null throws and gives false.
     */
    private boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
