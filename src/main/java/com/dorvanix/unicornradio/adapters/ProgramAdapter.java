/*
 * Fills an adapter view with programs from a JSON array, one object per row carrying image URLs,
 * name, a "new" flag and promo details. Each row's play button holds its position as a tag.
 * onClick reads that position, collects the program's promo fields and passes them to the
 * VodPlayInterface given at construction. Row size is fixed when a view is inflated, from the
 * width and height passed in.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAdapter extends BaseAdapter implements View.OnClickListener{
	JSONArray programsJsonArray;
	LayoutInflater layoutInflater;
	int width;
	int height;
	VodPlayInterface vodPlayInterface;

	public ProgramAdapter(Context context, JSONArray programsJsonArray, VodPlayInterface vodPlayInterface, int width, int height) {
		super();
		this.programsJsonArray = programsJsonArray;
		this.layoutInflater = LayoutInflater.from(context);
		// Stored as half the given width, so each entry is half as wide as the size passed in.
		this.width = width/2;
		this.height = height;
		this.vodPlayInterface = vodPlayInterface;

	}

	@Override
	public int getCount() {
		return programsJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = programsJsonArray.getJSONObject(position);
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
		ViewHolder viewHolder;
		if (convertView == null) {			
			convertView = layoutInflater.inflate(R.layout.program_entry, null);
			//Fix tablet entry size
			if(!Desing.isTabletDevice()){
				// On phones the inner layout is width wide and width/0.72 tall; a passed width of
				// 1080 becomes 540, giving 540 by 750. On tablets the whole row is half the given
				// height. Sizing happens only at inflation, so recycled views keep it.
				convertView.findViewById(R.id.programEntryLayout).setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width/0.72)));
			}else{
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, (int)(height*0.5)));
			}
			viewHolder = new ViewHolder();
			viewHolder.programImageView = (ImageView) convertView.findViewById(R.id.programImageView);
			viewHolder.programTextView = (TextView) convertView.findViewById(R.id.programTextView);
			viewHolder.newTextView = (TextView) convertView.findViewById(R.id.newTextView);
			viewHolder.programPlayImageView = (ImageView) convertView.findViewById(R.id.programPlayImageView);
			convertView.setTag(viewHolder);	
		}else {
			viewHolder = (ViewHolder) convertView.getTag();	
		}
		// The play button plays the program's promo (onClick reads the position from its tag).
		viewHolder.programPlayImageView.setTag(position);
		// The tag and listener are set on every bind because a recycled view may still hold
		// another row's position.
		viewHolder.programPlayImageView.setOnClickListener(this);
		JSONObject programJsonObject = getItem(position);
		try {
			// An empty program_image shows the app icon. Otherwise the small image URL is loaded
			// asynchronously, with the icon shown while loading and on failure.
			if(programJsonObject.getString("program_image").isEmpty()){
				viewHolder.programImageView.setImageResource(R.mipmap.icon);
			}else{
				Picasso
				.with(viewHolder.programImageView.getContext())
				.load(programJsonObject.getString("program_image_small"))
				.placeholder(R.mipmap.icon)
				.error(R.mipmap.icon)
				.into(viewHolder.programImageView);
			}
			viewHolder.programTextView.setText(programJsonObject.getString("program_name"));
			// Selecting the view lets a marquee-styled name scroll.
			viewHolder.programTextView.setSelected(true);
			if(programJsonObject.getBoolean("program_new")){
				viewHolder.newTextView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the badge's space in the layout.
				viewHolder.newTextView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// Catching Exception also covers a null item. A failure leaves the fields not yet
			// bound as the recycled view had them.
			e.printStackTrace();
		}
		
		return convertView;
	}
	  public static class ViewHolder {
	        ImageView programImageView;
	        TextView  programTextView;
	        TextView newTextView;
	        ImageView programPlayImageView;
	    }

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		int seconds = 0;
		try {
			// The start time has its own try, so a missing or non-numeric value plays from 0
			// instead of cancelling the call.
			try {
				seconds = Integer.parseInt(getItem(position).getString("youtube_start_time"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If any of these keys is missing, a JSONException is raised and the callback is
			// skipped.
			vodPlayInterface.onPlayButtonClicked(getItem(position).getString("program_id"), getItem(position).getString("program_promo_type"), getItem(position).getString("program_promo"), getItem(position).getString("program_name"), getItem(position).getString("program_image_small"), seconds);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

}
