/*
 * Inflates the full-news layout, then initViews finds the four views and themes them from Desing.
 * The background is set on phones only, and the text is black or white according to light mode. It
 * then fills the views from the JSON string in the "json" argument. The fragment also opts into
 * the options menu so that handleOptionMenu can adjust the action bar. A parsing error is printed
 * and leaves any views not yet filled empty.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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
 * One news item from the "json" argument: image, title, date and the article's text.
 */
public class FullNewsFragment extends Fragment {
    ImageView newsImageView;
    TextView titleTextView, dateTextView, newsTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are ignored and the view is
        // not attached here; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.full_news_layout, null);
        initViews(rootView);
        // Without this call, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View rootView) {
        newsImageView = (ImageView) rootView.findViewById(R.id.fullNewsImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.fullNewsTitleTextView);
        dateTextView = (TextView) rootView.findViewById(R.id.fullNewsDateTextView);
        newsTextView = (TextView) rootView.findViewById(R.id.fullNewsTextView);

        // On phones this screen is added over the list, so it paints the background and takes the
        // taps itself.
        rootView.setClickable(true);
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // Black text on the light theme and white on the dark one; the date uses a grey with
        // matching contrast.
        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        titleTextView.setTextColor(textColor);
        dateTextView.setTextColor(Desing.isLightMode() ? Color.DKGRAY : Color.LTGRAY);
        newsTextView.setTextColor(textColor);

        try {
            // The arguments must be set before the view is created. A missing "json" key parses
            // "", which throws JSONException and is caught below.
            JSONObject newsJsonObject = new JSONObject(getArguments().getString("json", ""));
            // getString throws when title or news_date_time is missing, which skips every later
            // field, including the image.
            titleTextView.setText(newsJsonObject.getString("title"));
            dateTextView.setText(newsJsonObject.getString("news_date_time"));
            // The article's body (HTML); the summary where the backend sends none.
            newsTextView.setText(Html.fromHtml(newsJsonObject.optString("news_description", newsJsonObject.getString("news_summary"))));
            // An empty news_image hides the view so that no blank space is left, but a missing key
            // throws instead.
            if (newsJsonObject.getString("news_image").isEmpty()) {
                newsImageView.setVisibility(View.GONE);
            } else {
                // Picasso loads the image asynchronously and sets it on the view when it arrives.
                Picasso.with(getActivity()).load(newsJsonObject.getString("news_image")).into(newsImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
