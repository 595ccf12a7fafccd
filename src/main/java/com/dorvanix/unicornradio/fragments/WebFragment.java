/*
 * Shows web content passed in through fragment arguments, either a URL or a raw HTML string, in a
 * WebView set up by WebViewHelper, and hands the options menu to CommonCode.
 */
package com.dorvanix.unicornradio.fragments;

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
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.helper.WebViewHelper;

public class WebFragment extends Fragment {

    WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_layout, null);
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
        // Arguments are required: getArguments returns null when none were set, and the bundle
        // calls below then throw NullPointerException.
        Bundle bundle = getArguments();
        WebViewHelper webViewHelper = new WebViewHelper(getContext());
        // The helper calls chain, so the loading alert and basic settings are applied before the
        // WebView is bound from the layout.
        webView = webViewHelper.showLoadingAlert().loadBasicSettings().bindMe(rootView, R.id.webView);
        // Type "0" loads a URL, anything else loads inline HTML
        if (bundle.getString("type", "0").equalsIgnoreCase("0")) {
            String url = bundle.getString("url");
            Logy.debugLog(url);
            // A missing url, or missing html_data in the other branch, shows a generic error toast
            // and leaves the WebView empty.
            if (url != null) {
                webViewHelper.loadURLWithWebView(webView, url);
            } else {
                Toasty.someThingWentWrong(getContext());
            }
        } else {
            String htmlData = bundle.getString("html_data");
            Logy.debugLog(htmlData);
            if (htmlData != null) {
                webViewHelper.loadHTMLContentWithWebView(webView, htmlData);
            } else {
                Toasty.someThingWentWrong(getContext());
            }
        }

    }
}
