/*
 * Shows a full-screen interstitial ad, either from AdMob or as an image with a close button, based
 * on a JSON config from the app's ad server. requestAd stores the unit id and fetches the config.
 * A banner_url of "admob" creates and loads a new InterstitialAd, which shows itself once loaded.
 * Any other non-empty value loads banner_image with Picasso and reveals the overlay only when the
 * load succeeds. An empty value, a failed request, a failed AdMob load or a Picasso error each
 * report onInterstitialFail. Closing either kind reports onInterstitialClose.
 */
package com.dorvanix.unicornradio.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own Volley response and error, Picasso callback, and clicks on both the image and
 * the close button.
 */
public class InterstitialAdView extends FrameLayout implements
		Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener, Callback {

	private static final String admob = "admob";

	private static final String banner_image = "banner_image";

	/**
	 * Uses the same slot scheme as the banner URL, asking for the interstitial type instead.
	 */
	private static final String AD_URL = "https://%s.streamhost.example/account/users.assets/%s/%s/json/ads.php?type=interstitial";

	/**
	 * Device Id para admob
	 */

	private static final String device_id = "13906656B90601EFFFED5D3F406184EE";
	private static final String unit_id = "YOUR_ADMOB_UNIT_ID";
	private static final String banner_url = "banner_url";

	ImageButton closeButton;
	ImageView interstitialSimpleDraweeView;
	private String unitId;

	InterstitialAd interstitialAd;

	private InterstitialListener listener;

	public InterstitialAdView(Context context) {
		super(context);
		init();

	}

	public InterstitialAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InterstitialAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this view; both the close button and the image report clicks to
	 * onClick, which tells them apart by view id.
	 */
	private void init() {

		FrameLayout framelayout = (FrameLayout) inflate(getContext(),
				R.layout.interstitial_ad_layout, this).findViewById(
				R.id.interstitialFrameLayout);

		closeButton = (ImageButton) framelayout
				.findViewById(R.id.closeImageButton);

		interstitialSimpleDraweeView = (ImageView) framelayout
				.findViewById(R.id.interstitialAdSimpleDraweeView);

		closeButton.setOnClickListener(this);
		interstitialSimpleDraweeView.setOnClickListener(this);
	}

	public void setInterstitalListener(InterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the banner, this sends the request even when unitId is null; the id is used only on
	 * the AdMob path.
	 */
	public void requestAd(String unitId) {

		this.unitId = unitId;

		JsonObjectRequest request = new JsonObjectRequest(
				String.format(AD_URL, "www", "v6.0",
						getResources().getString(R.string.username))
						+ "&time="
						+ System.currentTimeMillis(),
				null, this, this);
		AppController.getInstance().addToRequestQueue(request);
	}

	/**
	 * An exact "admob" match selects AdMob, and a missing banner_url key is only printed, so no
	 * listener callback fires.
	 */
	@Override
	public void onResponse(JSONObject response) {

		try {
			String url = response.getString(banner_url);

			if (url.equals(admob)) {
				startInterstitialAd();
			} else {
				if (!url.isEmpty()) {
					startImageInterstitalAd(response);
				} else {
					if (listener != null)
						listener.onInterstitialFail();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new InterstitialAd is created on each call and shown once loaded. This view's own
	 * visibility is not changed on this path, and AdMob's close and failure events are forwarded
	 * to the listener.
	 */
	private void startInterstitialAd() {
		interstitialAd = new InterstitialAd(getContext());
		interstitialAd.setAdUnitId(unitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				if (listener != null)
					listener.onInterstitialFail();

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (listener != null) {
					listener.onInterstitialClose();
				}
			}
		});

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(device_id)
				.addTestDevice("5C8936DB80D98D49543C88F6E80F28BB")
				.addTestDevice("30599AB676A31277DCE1D1AD34D11BDA").build();

		interstitialAd.loadAd(adRequest);

	}

	/**
	 * The JSON is stored as the image's tag so onClick can read it. Visibility waits for onSuccess
	 * or onError.
	 */
	private void startImageInterstitalAd(JSONObject banner) throws JSONException {

		interstitialSimpleDraweeView.setTag(banner);
		Picasso.with(getContext()).load(banner.getString(banner_image))
				.into(interstitialSimpleDraweeView, this);

	}

	@Override
	public void onSuccess() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onError() {
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onInterstitialFail();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (listener != null) {
			listener.onInterstitialFail();
		}

	}

	/**
	 * Image taps report onInterstitialClicked before opening banner_url and posting banner_id with
	 * the account name. Close taps hide the overlay and report the close.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.interstitialAdSimpleDraweeView:
			final JSONObject jsonObject = (JSONObject) v.getTag();
			try {
				if (listener != null)
					listener.onInterstitialClicked();

				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse(jsonObject.getString(banner_url)));
				getContext().startActivity(intent);
				String clickURL = "https://%s.streamhost.example/account/process_banner.php";
				String url = String.format(clickURL, "www");
				StringRequest request = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError err) {
							}
						}) {

					// Sends banner_id and the account name. If banner_id is missing, it falls back
					// to the superclass params instead.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {

						Map<String, String> params;

						try {
							params = new HashMap<String, String>();
							params.put("banner_id",
									jsonObject.getString("banner_id"));
							params.put("user_id", getResources().getString(
									R.string.username));
						} catch (JSONException e) {
							e.printStackTrace();

							params = super.getParams();
						}
						return params;
					}
				};

				AppController.getInstance().addToRequestQueue(request);

				// Both the try and catch paths break; otherwise an image tap would fall through
				// into the close case and hide the overlay.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		case R.id.closeImageButton:
			setVisibility(View.GONE);
			if (listener != null) {
				listener.onInterstitialClose();
			}
			break;

		default:
			break;
		}
	}

	private void postClick() {

	}

	/**
	 * Of these callbacks, the interstitial view calls Fail, Clicked and Close; onInterstitialLoad
	 * is not invoked in this class.
	 */
	public interface InterstitialListener {

		/**
		 * En el caso de Admob :)
		 */
		void onInterstitialLoad();

		/**
		 * Cuando un AdBanner no puede cargar ninguna imágen.
		 */
		void onInterstitialFail();

		/**
		 * Cuando se da click en un advertising
		 */
		void onInterstitialClicked();

		/**
		 * Cuando se cierra el intersticial.
		 */
		void onInterstitialClose();

	}
}
