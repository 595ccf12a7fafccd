/*
 * Binds a JSON array of SoundCloud entries and a parallel list of thumbnail URLs to list rows. The
 * row count comes from the JSON array, and the thumbnail list is matched to it by position.
 * getView reuses rows through a ViewHolder stored in the view's tag. It fills the title and
 * description from each entry, loads the thumbnail with Picasso, and colors the text for light or
 * dark mode. The thumbnail list may be null, in which case every row shows the launcher icon.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	JSONArray soundcloudJsonArray;
	ArrayList<String> soundcloundThumbnails;

	/**
	 * The inflater is fetched once from the given context and reused by every getView call; both
	 * lists are kept by reference.
	 */
	public SoundCloudAdapter(JSONArray soundcloudJsonArray,
			ArrayList<String> soundcloundThumbnails, Context context) {
		super();
		this.context = context;
		this.soundcloudJsonArray = soundcloudJsonArray;
		this.soundcloundThumbnails = soundcloundThumbnails;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Swaps the URL list only; rows already on screen keep their image until they are bound again.
	 */
	public void setSoundcloundThumbnails(ArrayList<String> soundcloundThumbnails) {
		this.soundcloundThumbnails = soundcloundThumbnails;
	}

	public int getCount() {
		return soundcloudJsonArray.length();
	}

	/**
	 * Returns null, after printing the stack trace, when the entry at position is not a JSON
	 * object.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = soundcloudJsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// A null root means the row layout's own root layout params are not applied here.
			convertView = inflater.inflate(R.layout.soundclound_entry, null);
			viewHolder = new ViewHolder();
			viewHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.soundcloudDescriptionTextView);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.soundcloudTitleTextView);

			viewHolder.thumbnailImageView = (ImageView) convertView
					.findViewById(R.id.soundcloudImageView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject soundcloudJsonObject = getItem(position);

		// If the description key is missing, the JSONException skips the title, thumbnail and
		// color steps too, so a recycled row keeps the previous row's content.
		try {
			viewHolder.descriptionTextView.setText(soundcloudJsonObject
					.getString("soundcloud-description"));
			viewHolder.titleTextView.setText(soundcloudJsonObject
					.getString("soundcloud-title"));
			// The thumbnail list must be at least as long as the JSON array, since get(position)
			// is not bounds checked. An empty URL skips loading and shows the launcher icon, as
			// the layout does, instead of the image the recycled row last showed.
			if (soundcloundThumbnails != null
					&& !soundcloundThumbnails.get(position).isEmpty()) {
				Picasso.with(context)
						.load(soundcloundThumbnails.get(position))
						.into(viewHolder.thumbnailImageView);
			} else {
				// Cancelling matters on a recycled view: without it, a still-pending load for an
				// earlier row could land after the icon is set and replace it.
				Picasso.with(context).cancelRequest(viewHolder.thumbnailImageView);
				viewHolder.thumbnailImageView.setImageResource(R.mipmap.ic_launcher);
			}

			// Colors are set on every bind because a recycled view carries whatever colors it had
			// before.
			if (Desing.isLightMode()) {
				viewHolder.titleTextView.setTextColor(Color.BLACK);
				viewHolder.descriptionTextView.setTextColor(Color.DKGRAY);
			} else {
				viewHolder.titleTextView.setTextColor(Color.WHITE);
				viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView titleTextView;
		TextView descriptionTextView;
		ImageView thumbnailImageView;
	}
}
