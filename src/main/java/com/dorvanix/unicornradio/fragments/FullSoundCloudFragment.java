/*
 * Shows one SoundCloud track. onCreateView inflates the layout and calls initViews, which sets the
 * title from the "title" argument and builds a small HTML page. That page's iframe points the
 * SoundCloud player at the "track" argument with auto play on, and is loaded into a WebView
 * prepared by WebViewHelper. onDestroyView blanks that same WebView, so it relies on initViews
 * having set the field first.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.WebViewHelper;

/**
 * Plays one SoundCloud track ("track" = track id) in the SoundCloud widget, under its "title".
 */
public class FullSoundCloudFragment extends Fragment {
    TextView titleTextView;
    /**
     * Set in initViews and read again in onDestroyView, which expects it to be non-null.
     */
    WebView soundCloudWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_soundcloud_layout, null);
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
        titleTextView = (TextView) rootView.findViewById(R.id.fullSoundCloudTitleTextView);
        soundCloudWebView = new WebViewHelper(getContext()).loadBasicSettings().bindMe(rootView, R.id.fullSoundCloudWebView);

        // Added over the list on phones: own background and taps.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        titleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
        // A missing "title" argument gives an empty title rather than null.
        titleTextView.setText(getArguments().getString("title", ""));

        // The "track" value is pasted straight after the encoded tracks path of the player's url
        // parameter; a missing value leaves the URL ending in "tracks/" with no id.
        String html = "<html><body style='margin:0'><iframe width='100%' height='400' scrolling='no' frameborder='no' "
                + "src='https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"
                + getArguments().getString("track", "") + "&auto_play=true'></iframe></body></html>";
        // Transparent so the fragment's own background shows around the 400-pixel-high iframe.
        soundCloudWebView.setBackgroundColor(Color.TRANSPARENT);
        // The base URL gives the inline page the widget's https origin instead of an empty one;
        // the final null means no history URL is recorded.
        soundCloudWebView.loadDataWithBaseURL("https://w.soundcloud.com", html, "text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        // Stops the widget's playback when the screen is left.
        soundCloudWebView.loadUrl("about:blank");
        super.onDestroyView();
    }
}
