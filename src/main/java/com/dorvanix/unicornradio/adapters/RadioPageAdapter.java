/*
 * Pages through radio channels, one page per JSON array object. Each page is a freshly inflated
 * slider_entry showing "channel_name" in the current theme's colors. The view returned by
 * instantiateItem is itself the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioPageAdapter extends PagerAdapter implements View.OnClickListener{

	JSONArray stationJsonArray;
	Context context;
	LayoutInflater inflater;

	public RadioPageAdapter(JSONArray stationJsonArray, Context context) {
		super();
		this.stationJsonArray = stationJsonArray;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return stationJsonArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are not recycled: each one is inflated anew here and removed in destroyItem.
		View itemView = inflater.inflate(R.layout.slider_entry, null);
		TextView radioTextView = (TextView) itemView.findViewById(R.id.radioTextView);
		((ViewPager) container).addView(itemView, 0);
		try {
			radioTextView.setText(stationJsonArray.getJSONObject(position).getString("channel_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemView.setBackgroundColor(Color.TRANSPARENT);
		if (Desing.isLightMode()) {
			radioTextView.setTextColor(context.getResources().getColor(R.color.light_textview_selector)); 
		} else {
			radioTextView.setTextColor(context.getResources().getColor(R.color.dark_textview_selector)); 
		}
		// The tag gives the click handler the page position.
		radioTextView.setTag(position);
		radioTextView.setOnClickListener(this);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void onClick(View v) {
	}
}
