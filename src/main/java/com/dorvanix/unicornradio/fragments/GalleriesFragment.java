/*
 * Lists the saved galleries. onCreateView reads the stored gallery JSON through
 * Gallery.getPreference and Gallery.getJsonObject, then hands a non-empty array to
 * GalleriesAdapter. When nothing is stored, the list gets no adapter and a SweetAlert dialog says
 * there are no galleries.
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
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.adapters.GalleriesAdapter;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Gallery;

import org.json.JSONArray;

/**
 * The saved galleries (GalleriesAdapter); a tapped picture opens GalleryActivity.
 */
public class GalleriesFragment extends Fragment {
    ListView galleriesListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.galleries_layout, null);
        galleriesListView = (ListView) rootView.findViewById(R.id.galleriesListView);
        // Phones only; on tablets no background is set here, so what lies behind the fragment
        // shows through.
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        JSONArray galleriesJsonArray = Gallery.getJsonObject(Gallery.getPreference());
        // Null and an empty array both count as no galleries: the dialog shows and the list stays
        // empty with no adapter.
        if (galleriesJsonArray != null && galleriesJsonArray.length() > 0) {
            galleriesListView.setAdapter(new GalleriesAdapter(galleriesJsonArray, getActivity()));
        } else {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.Gallery))
                    .setContentText(getString(R.string.screens_no_galleries))
                    .show();
        }
        // Enables onCreateOptionsMenu, where CommonCode fills in the menu shared by the screens.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }
}
