/*
 * Lists radio channels from a JSON array, showing each object's "channel_name" in a slider_entry
 * row. The theme is read on every bind, so rows pick up a mode change the next time they are
 * bound. The row background is forced transparent each time.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioAdapter extends BaseAdapter {

	JSONArray radioJsonArray;
	LayoutInflater inflater;
	Context context;

	public RadioAdapter(JSONArray jsonArray, Context context) {
		super();
		this.radioJsonArray = jsonArray;
		this.context = context;
		// The inflater is taken once from the context given at construction.
		this.inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return radioJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = radioJsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView radioTextView;

		if (convertView == null) {
			view = inflater.inflate(R.layout.slider_entry, null);
			radioTextView = (TextView) view.findViewById(R.id.radioTextView);
			// The tag holds the TextView itself rather than a holder, since it is the only view a
			// row needs.
			view.setTag(radioTextView);
		} else {
			radioTextView = (TextView) view.getTag();
		}
		JSONObject currentJsonObject = getItem(position);
		// A missing channel_name is logged and the recycled text stays.
		try {
			radioTextView.setText(currentJsonObject.getString("channel_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		view.setBackgroundColor(Color.TRANSPARENT);
		if (Desing.isLightMode()) {
			radioTextView.setTextColor(context.getResources().getColor(R.color.light_textview_selector)); 
		} else {
			radioTextView.setTextColor(context.getResources().getColor(R.color.dark_textview_selector)); 
		}
		return view;
	}
}
