/*
 * Shows a list of link names read from a JSON array kept in preferences, and opens a WebFragment
 * with the tapped entry's name and url. The list is built once from the saved data when the view
 * is created, and again after a swipe-to-refresh whose background task downloads, saves and checks
 * a fresh copy. The click listener reads the shared linksArray field by list position, so the
 * adapter rows and that array must stay in the same order. Tablet and phone layouts differ in
 * background colour, visible menu items and how the web page is shown.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Links;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFragment extends Fragment {
    ListView linksListView;
    JSONArray linksArray;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, null);
        initView(rootView);
        // Without this flag the fragment's onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // menu must already hold at least four items here or getItem throws.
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

    public void initView(View rootView) {
        linksListView = (ListView) rootView.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        // Starts from the last saved copy, so links appear without waiting for the network.
        linksArray = Links.getJsonObject(Links.getPreference());
        List<String> linksNames = new ArrayList<String>();
        try {
            if (!Desing.isTabletDevice()) {
                rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
            }
            // A null or empty array sets no adapter and instead shows a dialog whose text has the
            // app name formatted into it.
            if (linksArray != null && linksArray.length() > 0) {
                for (int i = 0; i < linksArray.length(); i++) {
                    // An entry without a "name" throws JSONException, which jumps past the adapter
                    // setup; the listeners below are still attached because they sit outside the
                    // try.
                    linksNames.add(linksArray.getJSONObject(i).getString("name"));
                }
                ArrayAdapter<String> arrayAdapter;
                // The theme picks both the row layout and the divider, so a new theme must set
                // both.
                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.light_textview, linksNames);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.dark_textview, linksNames);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }
                linksListView.setAdapter(arrayAdapter);
            } else {
                new SweetAlertDialog(getActivity())
                        .setTitleText(getString(R.string.Links))
                        .setContentText(String.format(getString(R.string.no_links), getString(R.string.app_name)))
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tapped position is used directly as the index into linksArray, whose names were
        // added to the adapter in array order.
        linksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject jsonObject = linksArray.getJSONObject(position);
                    WebFragment webFragment = new WebFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", jsonObject.getString("name"));
                    bundle.putString("url", jsonObject.getString("url"));
                    webFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Tablets replace the container's content, while phones add the web page on
                    // top of the list; both go on the "MENU_STACK" back stack so Back returns to
                    // the links.
                    if (Desing.isTabletDevice()) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
                    } else {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left, R.anim.slide_in_right,
                                R.anim.slide_out_right).add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolling is turned off while the refresh runs and turned back on in
                // onPostExecute, whatever the result.
                linksListView.setScrollContainer(false);
                new LinksAsyncTask().execute();
            }
        });
    }

    /**
     * Runs the download off the main thread and reports whether the saved response can be read as
     * links.
     */
    private class LinksAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // the time parameter keeps the request from being served from a cache
            String json = ServerUtilities.getJsonParsing(String.format("https://%s.appserver" +
                            ".example/account/users.assets/%s/json/%s/links.json",
                    "www", AppController.getInstance().getString(R.string.username), "v6.0") + "?time=" +
                    System.currentTimeMillis());
            // The response is stored before it is checked, so the saved preference is whatever
            // came back on this attempt.
            Links.saveInPrefrecenc(json);
            // Null means the fetch returned nothing, and other text than a JSON array holds no
            // links; the saved preference is only re-read and redrawn on true.
            return json != null && Links.getJsonObject(json) != null;
        }

        @Override
        protected void onPostExecute(Boolean linksSaved) {
            super.onPostExecute(linksSaved);
            // The fragment may have been detached while the task ran, and getActivity or
            // getResources would then fail, so nothing is touched unless it is still added.
            if (isAdded()) {
                if (linksSaved) {
                    // Re-reads from preferences rather than reusing the downloaded string, so the
                    // list and the click handler share the same saved source.
                    linksArray = Links.getJsonObject(Links.getPreference());
                    List<String> linksNames = new ArrayList<String>();
                    for (int i = 0; i < linksArray.length(); i++) {
                        try {
                            linksNames.add(linksArray.getJSONObject(i).getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayAdapter<String> arrayAdapter;
                    if (Desing.isLightMode()) {
                        arrayAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.light_textview, linksNames);
                        linksListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                    } else {
                        arrayAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.dark_textview, linksNames);
                        linksListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                    }
                    linksListView.setAdapter(arrayAdapter);
                }
                // These two lines run on failure too, so the spinner always stops and scrolling
                // comes back even when the list was not redrawn.
                linksListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
