/*
 * Shows a pull-to-refresh list of YouTube entries held by a YouTubeAdapter. initViews binds the
 * list and refresh layout and registers this fragment as their click and refresh listener. A swipe
 * starts YouTubeAsyncTask, which downloads the JSON off the main thread, hands it to
 * YouTube.saveInPrefrecenc and, if anything came back, sets a new adapter on the list. Tapping a
 * row opens FullYouTubeFragment with that row's string as its "json" argument; tablets replace the
 * current screen, phones stack the new fragment on top of it.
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

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.YouTubeAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.YouTube;

public class YouTubeFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	YouTubeAdapter youTubeAdapter;
	ListView youtubeListView;
	SwipeRefreshLayout swipeRefreshLayout;

	public YouTubeFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.refresh_list_layout, null);
		initViews(rootView);
		// Without this call the host never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// getItem works by position, so the menu must already hold at least four items when this
		// runs; on phones the first three are hidden and disabled and the fourth is shown.
		super.onCreateOptionsMenu(menu, inflater);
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

	/**
	 * Must run before any click or refresh, because onItemClick and onRefresh use the fields set
	 * here.
	 */
	public void initViews(View rootView) {
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
		youtubeListView = (ListView) rootView.findViewById(R.id.refershListView);
		youTubeAdapter = new YouTubeAdapter();
		youtubeListView.setAdapter(youTubeAdapter);
		if (Desing.isLightMode()) {
			youtubeListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
		} else {
			youtubeListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
		}
		youtubeListView.setOnItemClickListener(this);

		swipeRefreshLayout.setOnRefreshListener(this);

		if (!Desing.isTabletDevice()) {
			rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
		}

		// Checked right after the adapter is built, so the notice reflects only what the adapter
		// holds at creation, before any refresh.
		if (youTubeAdapter.getCount() == 0) {
			new SweetAlertDialog(getActivity()).setTitleText(getString(R.string.Youtube))
					.setContentText(String.format(getString(R.string.no_youtube), getString(R.string.app_name))).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs the adapter to return a String for each position; any other item type
		// throws ClassCastException here.
		String json = (String) youTubeAdapter.getItem(position);

		FullYouTubeFragment fullYouTubeFragment = new FullYouTubeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("json", json);
		fullYouTubeFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Tablets replace this fragment, while phones add over it so this list stays underneath;
		// either way the entry goes on the "MENU_STACK" back stack, so Back returns to the list.
		if (Desing.isTabletDevice())
			fragmentTransaction
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
							R.anim.slide_out_right)
					.replace(R.id.mainFrameLayout, fullYouTubeFragment, FullYouTubeFragment.class.getSimpleName())
					.addToBackStack("MENU_STACK").commit();
		else {
			fragmentTransaction
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
							R.anim.slide_out_right)
					.add(R.id.mainFrameLayout, fullYouTubeFragment, FullYouTubeFragment.class.getSimpleName())
					.addToBackStack("MENU_STACK").commit();
		}

	}

	@Override
	public void onRefresh() {
		// Turned back on in onPostExecute, which runs after success and after failure alike.
		youtubeListView.setScrollContainer(false);
		new YouTubeAsyncTask().execute();
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, so only
	 * onPostExecute touches the views.
	 */
	private class YouTubeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// The time query parameter changes on every call so a cached copy of the JSON is not
			// returned. The username comes from the application, as the screen may be left by now.
			String json = ServerUtilities.getJsonParsing(String.format(
					"http://%s.radiohost.example/account/users.assets/%s/json/%s/youtube.json", "www",
					AppController.getInstance().getString(R.string.username), "v6.0") + "?time="
					+ System.currentTimeMillis());
			YouTube.saveInPrefrecenc(json);
			// True only when the download returned a non-null string.
			return json != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the old adapter and its rows stay in place.
			if (result) {
				youTubeAdapter = new YouTubeAdapter();
				youtubeListView.setAdapter(youTubeAdapter);

			}
			youtubeListView.setScrollContainer(true);
			// Stops the spinner that the swipe gesture started.
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
