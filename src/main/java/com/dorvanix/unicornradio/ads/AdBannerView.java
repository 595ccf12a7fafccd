/*
 * Shows one banner ad slot whose content the app's ad server decides per request. requestAd
 * fetches a JSON config. In onResponse, a banner_url of "admob" builds an AdMob smart banner in
 * the frame. Any other non-empty value loads banner_image into an image view with Picasso. An
 * empty value hides the slot. Network errors, Picasso errors and AdMob load failures all hide the
 * whole view. Tapping an image banner opens its banner_url, posts a click record, and calls the
 * listener's onBannerClicked.
 */
package com.dorvanix.unicornradio.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley response and error listener, click listener for the image, and Picasso
 * load callback.
 */
public class AdBannerView extends LinearLayout implements Response.ErrorListener,
		Response.Listener<JSONObject>, View.OnClickListener, Callback {

	private static final String admob = "admob";
	private static final String banner_image = "banner_image";
	private static final String banner_url = "banner_url";
	private String unitId;
	/**
	 * Slots are host prefix, version path segment and the account name from R.string.username.
	 * requestAd appends "&time=" plus the current milliseconds, so each request URL differs and is
	 * not matched against an earlier cached response.
	 */
	private static final String AD_URL = "https://%s.streamhost.example/account/users.assets/%s/%s/json/ads.php?type=320x50";

	/**
	 * Created lazily on the first "admob" response and reused afterwards.
	 */
	AdView adView;
	ImageView adSimpleDraweeView;
	FrameLayout adFrameLayout;
	/**
	 * Device Id para admob
	 */
	private static final String device_id = "13906656B90601EFFFED5D3F406184EE";
	private static final String unit_id = "YOUR_ADMOB_UNIT_ID";
	private BannerListener listener;

	public AdBannerView(Context context) {
		super(context);
		init();
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates the layout directly into this view. It then looks up the frame inside the inner
	 * layout that holds both ad kinds, and routes image taps to onClick.
	 */
	private void init() {

		LinearLayout linearLayout = (LinearLayout) inflate(getContext(),
				R.layout.banner_ad_layout, this);

		adFrameLayout = (FrameLayout) linearLayout
				.findViewById(R.id.bannerAdLinearLayout).findViewById(
						R.id.bannerAdFramelayout);

		adSimpleDraweeView = (ImageView) adFrameLayout
				.findViewById(R.id.bannerAdSimpleDraweeView);
		adSimpleDraweeView.setOnClickListener(this);
		adFrameLayout.setBackgroundColor(Color.TRANSPARENT);

	}

	public void requestAd(String unitId) {

		this.unitId = unitId;
		requestAd();
	}

	/**
	 * Does nothing until requestAd(String) has stored a unit id.
	 */
	public void requestAd() {

		if (unitId != null) {

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					String.format(AD_URL, "www", "v6.0",
							getResources().getString(R.string.username))
							+ "&time=" + System.currentTimeMillis(), null, this,
					this);
			AppController.getInstance().addToRequestQueue(jsonObjectRequest);
		}
	}

	public void onDestroy() {
		if (adView != null)
			adView.destroy();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		setVisibility(View.GONE);
	}

	/**
	 * The comparison with "admob" is exact and case-sensitive. A response without banner_url
	 * throws, and the exception is only printed, so visibility stays as it was.
	 */
	@Override
	public void onResponse(JSONObject banner) {

		try {
			String url = banner.getString(banner_url);

			if (url.equals(admob)) {
				startAdMobBanner();
			} else {
				if (!url.isEmpty()) {
					startAdImageBanner(banner);
				} else {
					setVisibility(View.GONE);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call builds and loads the AdView. Later calls just switch back from the image
	 * to it without reloading. Load success and failure toggle the whole banner's visibility.
	 */
	private void startAdMobBanner() {

		if (adView == null) {
			adView = new AdView(getContext());
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(device_id)
					.addTestDevice("5C8936DB80D98D49543C88F6E80F28BB")
					.addTestDevice("30599AB676A31277DCE1D1AD34D11BDA").build();

			adView.setAdUnitId(unitId);

			adView.setAdSize(AdSize.SMART_BANNER);

			adView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			adFrameLayout.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

				}
			});

			adView.loadAd(adRequest);
		}

		adView.setVisibility(View.VISIBLE);
		adSimpleDraweeView.setVisibility(View.GONE);
	}

	/**
	 * The banner JSON is stored as the image's tag so onClick can read banner_url and banner_id.
	 * The whole view becomes visible only in onSuccess.
	 */
	private void startAdImageBanner(JSONObject banner) throws JSONException {

		if (adView != null)
			adView.setVisibility(GONE);
		adSimpleDraweeView.setTag(banner);

		Picasso.with(getContext()).load(banner.getString(banner_image))
				.into(adSimpleDraweeView, this);

		adSimpleDraweeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess() {
		adSimpleDraweeView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onError() {
		setVisibility(View.GONE);
	}

	/**
	 * Acts only on a view tagged by startAdImageBanner. It opens banner_url, queues a POST whose
	 * response is ignored, then notifies the listener. A missing banner_url throws before the POST
	 * and the listener call.
	 */
	@Override
	public void onClick(View view) {

		if (view.getTag() != null) {
			final JSONObject jsonObject = (JSONObject) view.getTag();

			try {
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

				if (listener != null) {
					listener.onBannerClicked();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Of these callbacks, the banner view itself invokes only onBannerClicked.
	 */
	public interface BannerListener {
		/**
		 * En el caso de Admob :)
		 */
		void onBannerLoad();

		/**
		 * Cuando un AdBanner no puede cargar ninguna imágen.
		 */
		void onBannerFail();

		/**
		 * Cuando se da click en un advertising
		 */
		void onBannerClicked();
	}
}
