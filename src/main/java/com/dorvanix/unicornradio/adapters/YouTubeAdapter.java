/*
 * Lists YouTube videos from a JSON array that is read from the stored YouTube preference when the
 * adapter is created. A null array yields zero rows. Each row shows the entry's title and
 * description, plus a thumbnail loaded through Volley's NetworkImageView with the shared
 * ImageLoader from AppController. Text is black in light mode and white otherwise.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.YouTube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeAdapter extends BaseAdapter {

	/**
	 * Fixed at construction; showing newer preference data means creating a new adapter.
	 */
	JSONArray youtubeArray = YouTube.getJsonObject(YouTube.getPreference());
	boolean isLight = Desing.isLightMode();

	@Override
	public int getCount() {
		// The null guard matters because, with a count of 0, the list never calls getItem or
		// getView, which index the array without a check.
		return youtubeArray == null ? 0 : youtubeArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Gives the entry as its JSON text rather than a JSONObject, or null if the entry is not
		// an object.
		String youTubeString = null;
		try {
			youTubeString = youtubeArray.getJSONObject(position).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return youTubeString;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) AppController
					.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.youtube_row, null);
			viewHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.youTubeDescriptionTextView);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.youYubeTitleTextView);
			viewHolder.youTubeImageView = (NetworkImageView) convertView
					.findViewById(R.id.youYubeRowThumbnailView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws before the later steps run. For example, a missing title leaves a
		// recycled row with the previous row's description, image and colors.
		try {
			JSONObject youtube = youtubeArray.getJSONObject(position);

			viewHolder.titleTextView.setText(youtube.getString("youtube-title"));

			viewHolder.descriptionTextView.setText(youtube
					.getString("youtube-desc"));

			// The template has one %s slot, which is filled with the youtube-url value, so that
			// value must be a bare video id for the thumbnail address to be valid.
			String urlString = "https://i.ytimg.com/vi/%s/default.jpg";

			viewHolder.youTubeImageView.setImageUrl(String.format(urlString,
					youtube.get("youtube-url")), AppController
					.getInstance().getImageLoader());
			if (isLight) {
				viewHolder.titleTextView.setTextColor(Color.BLACK);
				viewHolder.descriptionTextView.setTextColor(Color.BLACK);

			} else {
				viewHolder.titleTextView.setTextColor(Color.WHITE);
				viewHolder.descriptionTextView.setTextColor(Color.WHITE);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		public NetworkImageView youTubeImageView;
		public TextView titleTextView, descriptionTextView;
	}
}
