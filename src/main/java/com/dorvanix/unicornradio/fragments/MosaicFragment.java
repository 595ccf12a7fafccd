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
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.adapters.MosaicAdapter;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;

/**
 * Grid of the stations, two per row (MosaicAdapter); a tap opens the player on that station.
 */
public class MosaicFragment extends Fragment {
    ListView mosaicListView;
    MosaicAdapter mosaicAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mosaic_layout, null);
        mosaicListView = (ListView) rootView.findViewById(R.id.mosaicListView);
        JSONArray stationsJsonArray = Channel.getJsonObject(Channel.getPreference());
        // A missing list becomes an empty one, so getCount in onResume gives 0 rather than
        // failing.
        mosaicAdapter = new MosaicAdapter(getActivity(), stationsJsonArray != null ? stationsJsonArray : new JSONArray());
        mosaicListView.setAdapter(mosaicAdapter);
        // Unlike most screens here, this one sets the design background on tablets too.
        rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume. While the alarm flag stays on, each return to this screen opens
        // station 0 again.
        super.onResume();
        // An alarm or auto play needs the player; on phones it does not exist before the first
        // tap, so the first station is opened (MosaicAdapter takes a null view as station 0).
        if (!Desing.isTabletDevice() && AppSetup.isAlarmOn() && mosaicAdapter.getCount() > 0) {
            mosaicAdapter.onClick(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }
}
