/*
 * Shows one YouTube video described by the "json" argument. initViews parses the id, title and
 * description into the views and loads the thumbnail with Picasso. onClick, bound to both the
 * thumbnail and the play icon, passes the watch URL to CommonCode.openYouTubeURL. videoId links
 * the two steps: it stays "" when parsing fails, and onClick then does nothing.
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
 * One video of the YouTube list ("json": youtube-url = video id, youtube-title, youtube-desc);
 * the picture opens the video in the YouTube app or site.
 */
public class FullYouTubeFragment extends Fragment implements View.OnClickListener {
    ImageView videoImageView;
    TextView titleTextView, descriptionTextView;
    /**
     * Empty until parsed; onClick tests it to decide whether a tap opens anything.
     */
    String videoId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_youtube_layout, null);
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
        videoImageView = (ImageView) rootView.findViewById(R.id.fullYouTubeImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.fullYouTubeTitleTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.fullYouTubeDescriptionTextView);
        // The play overlay and the thumbnail share this one listener, so either tap opens the same
        // video.
        rootView.findViewById(R.id.fullYouTubePlayImageView).setOnClickListener(this);
        videoImageView.setOnClickListener(this);

        // Added over the list on phones: own background and taps.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        titleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
        descriptionTextView.setTextColor(Desing.isLightMode() ? Color.DKGRAY : Color.LTGRAY);

        try {
            // A missing "json" argument gives "", which the JSONObject constructor rejects with a
            // JSONException, leaving every view blank.
            JSONObject youtubeJsonObject = new JSONObject(getArguments().getString("json", ""));
            // getString throws when a key is missing. videoId is assigned first, so a missing
            // title or description still leaves the video tappable, but the thumbnail load after
            // them is skipped.
            videoId = youtubeJsonObject.getString("youtube-url");
            titleTextView.setText(youtubeJsonObject.getString("youtube-title"));
            descriptionTextView.setText(youtubeJsonObject.getString("youtube-desc"));
            // Same thumbnail address as the list row (YouTubeAdapter).
            Picasso.with(getActivity()).load(String.format("https://i.ytimg.com/vi/%s/default.jpg", videoId)).into(videoImageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (!videoId.isEmpty()) {
            // The id is appended to the watch URL; 0 is the start offset, so the video plays from
            // its beginning.
            CommonCode.getInstance().openYouTubeURL(getActivity(), "https://www.youtube.com/watch?v=" + videoId, 0);
        }
    }
}
