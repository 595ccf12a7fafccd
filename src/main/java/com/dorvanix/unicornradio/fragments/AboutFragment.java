/*
 * Builds an about screen from stored JSON settings. It inflates the layout, reads the design and
 * about JSON objects, and on phones applies the design background colour and banner image. It then
 * wraps the about text in an HTML body whose text colour follows the theme, and loads it into a
 * transparent WebView. A missing key stops the setup at that point, and the error is only printed.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment
{
    FadingImageView bannerImageView;
    WebView aboutWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so root layout attributes that need a parent are not applied.
        View rootView = inflater.inflate(R.layout.about_layout, null);
        initViews(rootView);
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones, items 0 to 2 are hidden and disabled and item 3 is shown; the menu must
        // already hold at least four items, or getItem throws.
        if (!Desing.isTabletDevice())
        {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    public void initViews(View rootView)
    {
        aboutWebView = (WebView) rootView.findViewById(R.id.aboutWebView);
        bannerImageView = (FadingImageView) rootView.findViewById(R.id.bannerImageView);
        String html;


        try
        {
            // Every getString below throws JSONException on a missing key, which skips all later
            // steps, including the WebView load.
            JSONObject desingJSONObject = Desing.getJsonObject(Desing.getPreference());
            JSONObject aboutJSONObject = About.getJsonObject(About.getPreference());

            if (!Desing.isTabletDevice())
            {
                rootView.setBackgroundColor(Color.parseColor(desingJSONObject.getString("background_color")));
                bannerImageView.setImageUrl(desingJSONObject.getString("logobanner"), AppController.getInstance().getImageLoader());
            }

            //Load the about page from preference into the web view

            aboutWebView.setBackgroundColor(Color.TRANSPARENT);
            // Only the exact value "light" gives black text; any other theme name, such as "dark",
            // gives white.
            if (desingJSONObject.getString("theme_name").equals("light"))
                html = "<html><body style='background-color: transparent' text=\"#000000\" face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" + aboutJSONObject.getString("page_descrp") + "</body></html>";
            else
                html = "<html><body style='background-color: transparent' text=\"#FFFFFF\" face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" + aboutJSONObject.getString("page_descrp") + "</body></html>";

            // Both branches load the same HTML; releases below Jelly Bean also get the transparent
            // background set again after loading and software rendering for this view.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN))
            {
                aboutWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                aboutWebView.setBackgroundColor(Color.TRANSPARENT);
                aboutWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            } else
            {
                // Given as a document, not as URL data, where a '#' or '%' in the HTML would cut
                // or garble the page.
                aboutWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
