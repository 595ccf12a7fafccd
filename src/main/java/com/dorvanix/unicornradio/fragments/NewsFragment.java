/*
 * Shows a pull-to-refresh list of news items and opens one item in a FullNewsFragment when it is
 * tapped. The list is filled by a NewsAdapter built from the activity. A swipe runs NewsAsyncTask,
 * which downloads the news JSON off the main thread, stores it through News, and then rebuilds the
 * adapter on the main thread. Scrolling is turned off while a refresh runs and turned back on when
 * it finishes, whatever the result.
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
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.NewsAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    NewsAdapter newsAdapter;
    ListView newsListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // inflated menu must have at least four items.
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

    public void initViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        newsListView = (ListView) rootView.findViewById(R.id.refershListView);
        newsAdapter = new NewsAdapter(getActivity());
        newsListView.setAdapter(newsAdapter);
        // The divider image follows the light or dark theme.
        if (Desing.isLightMode())
            newsListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        else
            newsListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));

        // Only phones get the configured background colour; Color.parseColor throws
        // IllegalArgumentException if the stored colour string is not a valid colour.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }

        newsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is checked right after it is created, so this notice appears whenever the
        // list opens with no stored items.
        if (newsAdapter.getCount() == 0)
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.News))
                    .setContentText(String.format(getString(R.string.no_news), getString(R.string.app_name))).show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is one news entry as a raw JSON string, and it is passed on unparsed
        // under the "json" key.
        String json = (String) newsAdapter.getItem(position);
        FullNewsFragment fullNewsFragment = new FullNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        fullNewsFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tablets replace the content of mainFrameLayout, while phones add the detail view on top
        // of the list. Both are put on the back stack, so Back returns to the list.
        if (Desing.isTabletDevice()) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, fullNewsFragment, FullNewsFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
        else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, fullNewsFragment, FullNewsFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
    }

    @Override
    public void onRefresh() {
        // Scrolling stays off until onPostExecute turns it back on.
        newsListView.setScrollContainer(false);
        new NewsAsyncTask().execute();
    }

    private class NewsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The request path is built from fixed parts and the app's username string resource;
            // the call runs on the background thread.
            String json = ServerUtilities.getJsonParsing(String.format("http://%s.radioapp.example/account/users.assets/%s/%s/json/news.php", "www", "v6.0", AppController.getInstance().getString(R.string.username)));
            // The result is handed to News before it is checked, so a null result is passed on as
            // well.
            News.saveInPrefrecenc(json);
            return json != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The task can outlive the fragment, and without this check getActivity() could be
            // null when the adapter is rebuilt.
            if (isAdded()) {
                if (result) {
                    // A fresh adapter is set only on success. On failure the old list stays, but
                    // the spinner is still stopped below.
                    newsAdapter = new NewsAdapter(getActivity());
                    newsListView.setAdapter(newsAdapter);
                }
                newsListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
