/*
 * Lists the RSS feeds configured for the app and opens the tapped one in an RssFragment. initView
 * fills the list at once from the feed array saved in preferences. A swipe runs RssAsyncTask,
 * which downloads the array again, saves it and rebuilds the list from the saved copy. The
 * rssArray field links these parts: row positions index into it, so the click handler must see the
 * same array the rows were built from.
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

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.RSS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssFeedsFragments extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout ;
    ListView rssListView ;
    /**
     * Feed entries in row order, each with rss_name and rss_url; replaced after each successful
     * refresh.
     */
    JSONArray rssArray ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, null);

        initView(rootView);
        setHasOptionsMenu(true);
        return  rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Same phone menu adjustment as on the recent songs screen, and it also needs at least
        // four menu items.
        if(!Desing.isTabletDevice()){
            //for bar menu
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
        rssListView = (ListView) rootView.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);

        // The list first shows the copy saved by an earlier download, so opening the screen needs
        // no network wait.
        rssArray = RSS.getJsonObject(RSS.getPreference());
        List<String> rss_names = new ArrayList<String>();
        try {

            if(!Desing.isTabletDevice()){
                rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
            }

            // A null or empty saved array only shows the alert and leaves the list without an
            // adapter; a swipe can still fetch the feeds.
            if(rssArray != null && rssArray.length() > 0) {

                for(int  i =0 ; i < rssArray.length() ; i++) {
                    JSONObject rssObject = rssArray.getJSONObject(i);
                    // getString throws on an entry without rss_name, which jumps to the catch
                    // before the adapter is set, so the list stays empty.
                    rss_names.add(rssObject.getString("rss_name"));
                }

                ArrayAdapter<String> arrayAdapter;

                if (Desing.isLightMode()) {
                   arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, rss_names);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, rss_names);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }

                rssListView.setAdapter(arrayAdapter);
            }else{

                new SweetAlertDialog(getActivity())
                        .setTitleText(getString(R.string.RSS))
                        .setContentText("No RSS avaliable")
                        .show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                try {
                    // The row position indexes rssArray directly, which holds because the rows are
                    // built one per entry, in order.
                    JSONObject rssObject = rssArray.getJSONObject(position) ;

                    // The chosen feed's name and URL go to RssFragment as its title and url
                    // arguments.
                    RssFragment rss = new RssFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", rssObject.getString("rss_name"));
                    bundle.putString("url", rssObject.getString("rss_url"));
                    rss.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Tablets replace the current content, while phones add the feed screen over
                    // this one. Both go on the MENU_STACK back stack, so Back returns to the list.
                    if (Desing.isTabletDevice()) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left,
                                R.anim.slide_in_right,
                                R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, rss)
                                .addToBackStack("MENU_STACK")
                                .commit();

                    } else {

                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_left,
                                R.anim.slide_in_right,
                                R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, rss)
                                .addToBackStack("MENU_STACK")
                                .commit();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rssListView.setScrollContainer(false);
                new RssAsyncTask().execute();
            }
        });
    }

    private class RssAsyncTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean  doInBackground(Void... voids) {

            String path = "www";
            String version = "v6.0";

            // The URL is built from the account name in resources and a fixed version segment. The
            // name comes from the application, as the screen may be left by now.
            String JSONResponse = String.format("http://%s.appassets.example/account/users.assets/%s/json/%s/rss.json", path, AppController.getInstance().getString(R.string.username), version);
            // The current time is appended so no two requests share a URL, and an HTTP cache keyed
            // on URLs cannot answer it.
            JSONResponse = ServerUtilities.getJsonParsing(JSONResponse + "?time=" + System.currentTimeMillis());

            // The response is stored before it is checked, so a failed download is passed to
            // saveInPrefrecenc as well.
            RSS.saveInPrefrecenc(JSONResponse);

            // Only a null response counts as failure; its content is not checked here.
            return JSONResponse != null  ? true : false ;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            super.onPostExecute(prepared);
            // The screen may have been left while the download ran; its view then reads the saved
            // feed list when it is made again.
            if (!isAdded()) {
                return;
            }

            if(prepared) {

                // The rows are rebuilt from the saved copy just written, which keeps rssArray and
                // the rows in step.
                rssArray = RSS.getJsonObject(RSS.getPreference());
                List<String> rss_names = new ArrayList<String>();
                // An entry without rss_name gets an empty row, so the rows keep lining up with
                // rssArray indexes.
                for(int  i =0 ; i < rssArray.length() ; i++) {
                    try {

                        rss_names.add(rssArray.getJSONObject(i).optString("rss_name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> arrayAdapter;

                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.light_textview, rss_names);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.dark_textview, rss_names);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }

                rssListView.setAdapter(arrayAdapter);

            }

            // Both outcomes restore scrolling and stop the spinner; a failed refresh keeps the old
            // rows.
            rssListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
