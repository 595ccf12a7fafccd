/*
 * Configures and loads WebViews through a builder-style object. The flag setters and the listener
 * setter return this for chaining and must be called before bindMe or a load, since those methods
 * only read the stored flags. bindMe finds the WebView and applies the settings.
 * loadURLWithWebView can show a progress dialog, calls the listener at the start, and closes the
 * dialog and calls the listener again once progress passes 60.
 */
package com.dorvanix.unicornradio.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;

public class WebViewHelper {
	private Context mContext;
	private SweetAlertDialog mDialog;
	private boolean isShowLoading = false;
	private boolean isLoadBasicSettings = false;
	private OnWebViewLoadListener mOnWebViewLoadListener;

	/**
	 * The context may be null; bindMe then takes it from the root view, so call bindMe before a
	 * load that shows the dialog.
	 */
	public WebViewHelper(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/*
	 * this method will load basic web view settings like java script enabled,
	 * zoom settings set to true etc
	 */
	public WebViewHelper loadBasicSettings() {
		// Only sets a flag; bindMe applies JavaScript, zoom controls and wide viewport when it is
		// set.
		isLoadBasicSettings = true;
		return this;
	}

	public WebViewHelper showLoadingAlert() {
		isShowLoading = true;
		return this;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public WebView bindMe(View rootView, int webViewId) {
		if (mContext == null) {
			mContext = rootView.getContext();
		}

		// The id must belong to a WebView, otherwise the cast throws.
		WebView view = (WebView) rootView.findViewById(webViewId);
		if (isLoadBasicSettings) {
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);
		}
		return view;
	}

	public WebViewHelper setOnWebViewListner(OnWebViewLoadListener mOnWebViewListner) {
		this.mOnWebViewLoadListener = mOnWebViewListner;
		return this;
	}

	private void startHud() {
		// A new dialog is made for each load; being cancelable, the user can close it with Back
		// before the page gets far.
		mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		mDialog.setTitleText(CommonCode.getString(R.string.loading));
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Progress callbacks keep arriving above 60 (e.g. 70, then 100), so this can run several times
	 * per load and call onLoadedSuccessfully each time; the null and isShowing checks and the
	 * reset stop a double dismiss.
	 */
	private void stopHud() {
		if (mOnWebViewLoadListener != null) {
			mOnWebViewLoadListener.onLoadedSuccessfully();
		}
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadURLWithWebView(WebView webView, String url) {
		// Setting any WebViewClient keeps link clicks inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());

		if (isShowLoading) {
			startHud();
		}

		if (mOnWebViewLoadListener != null) {
			mOnWebViewLoadListener.onLoadingStart();
		}
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100; passing 60 counts as loaded.
				if (progress > 60) {
					stopHud();
				}
			}
		});
		webView.loadUrl(url);
	}

	public void loadHTMLContentWithWebView(WebView webView, String strData) {
		// loadDataWithBaseURL takes the content as it is, so characters like '#' or '%' in strData
		// show as written.
		webView.loadDataWithBaseURL("", strData, "text/html", "UTF-8", "");
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface OnWebViewLoadListener {
		void onLoadingStart();

		void onLoadedSuccessfully();
	}

}
