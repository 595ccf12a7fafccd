/*
 * Shows the menu as a ListView with the menu background colour from Desing, no gaps between rows
 * and the list set as selected.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.dataclass.Desing;

public class MenuFragment extends Fragment {

    ListView menuListView;
    MenuAdapter menuAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_layout, null);
        menuListView = (ListView) rootView.findViewById(R.id.listView);
        initMenuListView();
        return rootView;
    }

    /**
     * Runs once per view creation, after menuListView is found; the adapter is whatever
     * menuAdapter holds at that moment.
     */
    public void initMenuListView(){
        menuListView.setAdapter(menuAdapter);
        menuListView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("menu_background_color")));
        menuListView.setDividerHeight(0);
        menuListView.setSelected(true);
    }
}
