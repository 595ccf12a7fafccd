/*
 * Shows one RSS feed. initViews styles the header from the "title" argument, then either reuses
 * the adapter kept in the field or starts RssAsyncTask on the "url" argument. The task parses the
 * feed off the main thread with RSSParser. onPostExecute then hides the progress bar and builds an
 * RSSAdapter, or shows a toast when the result is null. onItemClick reads RSSItem entries from
 * that adapter and opens their links through CommonCode.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RSSAdapter;
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;

/**
 * One RSS feed ("title", "url"): downloaded and parsed in the background, shown with RSSAdapter;
 * a tapped entry opens its link in the web screen.
 */
public class RssFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView rssListView;
    ProgressBar progressBar;
    TextView titleTextView;
    /**
     * Kept across onCreateView calls on the same fragment instance, so a re-created view reuses
     * the parsed feed instead of downloading it again.
     */
    RSSAdapter rssAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rss_layout, null);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View rootView) {
        rssListView = (ListView) rootView.findViewById(R.id.rssListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.rssProgressBar);
        titleTextView = (TextView) rootView.findViewById(R.id.rssTitleTextView);

        // Added over the feed list on phones: own background and taps.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        if (Desing.isLightMode()) {
            titleTextView.setTextColor(Color.BLACK);
            rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            titleTextView.setTextColor(Color.WHITE);
            rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }
        titleTextView.setText(getArguments().getString("title", ""));
        rssListView.setOnItemClickListener(this);

        // A failed download leaves this null, so the next creation of the view tries again.
        if (rssAdapter != null) {
            rssListView.setAdapter(rssAdapter);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            new RssAsyncTask().execute(getArguments().getString("url", ""));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the feed picture.
        if (position > 0) {
            RSSItem rssItem = (RSSItem) rssAdapter.getItem(position);
            // Entries with an empty link are ignored; the entry's title becomes the web screen's
            // title.
            if (!rssItem.getLink().isEmpty()) {
                CommonCode.getInstance().openWebFragmentWith(getFragmentManager(), rssItem.getTitle(), rssItem.getLink());
            }
        }
    }

    /**
     * As an inner class it refers to the fragment, which may be detached by the time the download
     * finishes.
     */
    private class RssAsyncTask extends AsyncTask<String, Void, RSSFeed> {
        @Override
        protected RSSFeed doInBackground(String... params) {
            // Runs on a background thread; a null result is treated as a failure in onPostExecute.
            return new RSSParser().getRSSFeed(params[0]);
        }

        @Override
        protected void onPostExecute(RSSFeed rssFeed) {
            super.onPostExecute(rssFeed);
            // After a detach, getActivity() would be null, so neither the views nor the toast are
            // touched.
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                if (rssFeed == null) {
                    Toast.makeText(getActivity(), R.string.screens_rss_failed, Toast.LENGTH_LONG).show();
                } else {
                    // Stored in the field so later view recreations skip the download.
                    rssAdapter = new RSSAdapter(rssFeed, getActivity());
                    rssListView.setAdapter(rssAdapter);
                }
            }
        }
    }
}
